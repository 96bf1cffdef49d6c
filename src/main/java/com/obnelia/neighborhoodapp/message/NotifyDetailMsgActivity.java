/*
 * Shows one notice's detail as HTML in a WebView. findViews reads the notice id and project name
 * passed by MessageFragment. initData fetches the notice by that id and, when it arrives, strips
 * the outer quotes, fills in the project name and loads the markup. initData and initView both
 * give the WebView JavaScript, a WebChromeClient and a WebViewClient that keeps links inside the
 * view; initView does this in a posted Runnable and also sets up the title bar.
 */
package com.obnelia.neighborhoodapp.message;

import android.content.Intent;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.obnelia.neighborhoodapp.R;
import com.obnelia.neighborhoodapp.base.BaseActivity;
import com.obnelia.neighborhoodapp.beans.ReturnReslut;
import com.obnelia.neighborhoodapp.utils.ApiServices;
import com.obnelia.neighborhoodapp.utils.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NotifyDetailMsgActivity extends BaseActivity{
    /**
     * Notice id from the "id" extra, sent to getNotifyDetail.
     */
    private String id;
    private String content;
    private Intent intent;
    private WebView webView;
    /**
     * Replaces the "${projectName }" placeholder, space included, in the fetched HTML.
     */
    private String projectName;
    private TextView tv_content_show;
    @Override
    protected void findViews() {
        setContentView(R.layout.activity_msgcontent);
        TAG = NotifyDetailMsgActivity.class.getSimpleName();
        tv_content_show = (TextView) findViewById(R.id.contentShow);
        intent = getIntent();
        // Without an intent, id and projectName both stay null.
        if(intent != null){
            id = intent.getStringExtra("id");
            projectName = intent.getStringExtra("projectName");
        }
        webView = (WebView) findViewById(R.id.msgwebview);
    }

    @Override
    protected void initData() {
        ApiServices apiServices = Utils.getApiServices("https://api.neighborhood.example:8080/services/v2/");
        // Runs asynchronously; the callbacks fire after initData has returned.
        apiServices.getNotifyDetail(id).enqueue(new Callback<ReturnReslut>() {
            @Override
            public void onResponse(Call<ReturnReslut> call, Response<ReturnReslut> response) {
                if (response.body() != null) {
                    int code = response.body().getCode();
                    if (code == 1) {
                        // The result is turned back into JSON text; for a string result this adds
                        // surrounding double quotes, which are cut off below.
                        String jsonString = JSONObject.toJSONString(response.body().getResult());
                        // Html.fromHtml turns entities and tags into plain text, for example
                        // &lt;p&gt; becomes <p>, so escaped markup becomes HTML the WebView can
                        // render.
                        String html = Html.fromHtml(jsonString).toString();
                        // A length over 2 ensures some text remains after the first and last
                        // characters are removed; a quoted value of 4 characters leaves 2.
                        if (!TextUtils.isEmpty(html)&&html.length()>2) {
                            html = html.substring(1, html.length() - 1);
                            html = html.replace("${projectName }", projectName);
                            // With a null base URL, relative links in the markup have nothing to
                            // resolve against.
                            webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
                            webView.getSettings().setJavaScriptEnabled(true);
                            webView.setWebChromeClient(new WebChromeClient());//支持alert
                            webView.setWebViewClient(new WebViewClient() {
                                @Override
                                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                                }

                                @Override
                                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                    view.loadUrl(url);
                                    return true;
                                }
                            });//重写该方法，否则会跳出默认浏览器打开网页
                        }
                    } else if (code == 0) {
                        // Code 0 shows the server's message, or a generic one when that is empty;
                        // other codes show nothing.
                        if (TextUtils.isEmpty(response.body().getMsg())) {
                            Toast.makeText(NotifyDetailMsgActivity.this, "失败原因未知", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(NotifyDetailMsgActivity.this, "失败原因 " + response.body().getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    // No body: the HTTP status from the raw response picks the error tip.
                    int errorCode = response.raw().code();
                    Utils.showWebErrorTipInActivity(NotifyDetailMsgActivity.this, errorCode);
                }
            }

            @Override
            public void onFailure(Call<ReturnReslut> call, Throwable t) {
                Toast.makeText(NotifyDetailMsgActivity.this, "网络连接失败,访问服务器失败 ", Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    protected void initView() {

        // The BaseActivity title bar's right and search buttons are hidden, so only the title text
        // shows.
        imgBtn_titlebar_right.setVisibility(View.INVISIBLE);
        imgBtn_titlebar_search.setVisibility(View.INVISIBLE);
        tv_titlebar_context.setText("物业公告详情");
        // Posting defers the WebView setup to a later pass of the current thread's message queue,
        // after initView returns.
        new Handler().post(new Runnable(){
            @Override
            public void run() {
                webView.setWebChromeClient(new WebChromeClient());//支持alert
                webView.getSettings().setJavaScriptEnabled(true);
                webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        view.loadUrl(url);
                        return true;
                    }
                });//重写该方法，否则会跳出默认浏览器打开网页
            }
        });
    }

    @Override
    protected void setListeners() {

    }

    @Override
    public void onClick(View view) {

    }
}
