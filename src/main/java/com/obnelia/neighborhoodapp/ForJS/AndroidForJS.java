/*
 * Exposes methods that a WebView page can call through the JavaScript bridge, and each of them
 * acts on the FragmentActivity given at construction. The page can show a short toast, add two
 * ints, fetch a fixed JSON array of three sample records as text, or open the dialer on a built-in
 * or supplied number. exitAppToLoad signs the user out: it blanks the stored cookie preference,
 * starts LoadingPageActivity and finishes the host activity.
 */
package com.obnelia.neighborhoodapp.ForJS;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.obnelia.neighborhoodapp.login.LoadingPageActivity;
import com.obnelia.neighborhoodapp.utils.SharedPreferencesUtil;

//本类主要用于与js交互的方法存放，方便查阅

public class AndroidForJS {
    /**
     * Host activity, used as the Context for toasts and intents and finished by exitAppToLoad.
     */
    private FragmentActivity mContext;

    public AndroidForJS(FragmentActivity mContext) {
        this.mContext = mContext;
    }

    /**
     * JS调用本地方法:显示提示
     */
    @JavascriptInterface
    public void showToast(String toast) {
        Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
    }

    /**
     * JS调用本地方法:求和
     */
    @JavascriptInterface
    public int sum(int a, int b) {
        // Plain int addition wraps on overflow, e.g. Integer.MAX_VALUE + 1 returns
        // Integer.MIN_VALUE to the page.
        return a+b;
    }

    /**
     * JS获取示例JSON数据
     */
    @JavascriptInterface
    public String jsontohtml(){
        // Three records are built, and only the third carries a phone key, so the page cannot
        // assume every record has the same keys.
        JSONArray jsonArray = new JSONArray();
        try{
            JSONObject p1 = new JSONObject();
            p1.put("name", "aaron");
            p1.put("age",25);
            p1.put("address","中国上海");
            jsonArray.add(p1);
            JSONObject p2 = new JSONObject();
            p2.put("name", "jacky");
            p2.put("age",22);
            p2.put("address","中国北京");
            jsonArray.add(p2);
            JSONObject p3 = new JSONObject();
            p3.put("name", "vans");
            p3.put("age",26);
            p3.put("address","中国深圳");
            p3.put("phone","13888888888");
            jsonArray.add(p3);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonArray.toString();

    }

    @JavascriptInterface
    public void startFunction() {
        Toast.makeText(mContext,"js调用了java函数",Toast.LENGTH_SHORT).show();
        // ACTION_DIAL only opens the dialer with the number filled in and places no call; NEW_TASK
        // lets the dialer start as its own task.
        Intent intent = new Intent( Intent.ACTION_DIAL, Uri.parse("tel:13000000000"));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }
    @JavascriptInterface
    public void startFunction(String phoneNumber) {
        // The number is appended to the tel: URI as given, so a null argument becomes the text
        // "tel:null".
        Intent intent = new Intent( Intent.ACTION_DIAL, Uri.parse("tel:"+phoneNumber));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    @JavascriptInterface
    public void exitAppToLoad(){
        //清空cookie
        SharedPreferencesUtil.saveStringData(mContext,"COOKIEVALUE","");
        // The cookie is blanked before leaving, so the stored value is already empty when the
        // loading page starts; CLEAR_TOP removes activities above an existing LoadingPageActivity,
        // and finish() closes this host as well.
        Intent intent = new Intent(mContext, LoadingPageActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mContext.startActivity(intent);
        mContext.finish();
    }
}
