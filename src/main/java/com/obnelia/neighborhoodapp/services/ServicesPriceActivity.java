/*
 * Charge-standard screen: reads the current project id from preferences, fetches its charge info,
 * and renders whatever shape the result has into one TextView. Code 1 goes to showCharge, code 0
 * shows the server message, and any null body shows the HTTP-status tip.
 */
package com.obnelia.neighborhoodapp.services;

import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.obnelia.neighborhoodapp.R;
import com.obnelia.neighborhoodapp.beans.ReturnReslut;
import com.obnelia.neighborhoodapp.base.BaseActivity;
import com.obnelia.neighborhoodapp.utils.SharedPreferencesUtil;
import com.obnelia.neighborhoodapp.utils.Urls;
import com.obnelia.neighborhoodapp.utils.Utils;

import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 收费标准：显示当前小区的收费标准
 */
public class ServicesPriceActivity extends BaseActivity {
    private TextView tv_servicesPrice;

    @Override
    protected void findViews() {
        setContentView(R.layout.activity_servicesprice);
        TAG = ServicesPriceActivity.class.getSimpleName();
        tv_servicesPrice = (TextView) findViewById(R.id.tv_servicesPrice);
    }

    @Override
    protected void initData() {
        // An empty id is sent when no project id has been saved.
        String projectId = SharedPreferencesUtil.getStringData(this, "CURRENTPROJECTID", "");
        Utils.getApiServices(Urls.ENDPOINT).getChargeInfo(projectId).enqueue(new Callback<ReturnReslut>() {
            @Override
            public void onResponse(Call<ReturnReslut> call, Response<ReturnReslut> response) {
                if (response.body() != null) {
                    int code = response.body().getCode();
                    if (code == 1) {
                        showCharge(response.body().getResult());
                    } else if (code == 0) {
                        if (TextUtils.isEmpty(response.body().getMsg())) {
                            Toast.makeText(ServicesPriceActivity.this, "失败原因未知", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(ServicesPriceActivity.this, "失败原因 " + response.body().getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    // Unlike the login screen, a null body is treated as an error here even when
                    // the status is a success.
                    int code = response.raw().code();
                    Utils.showWebErrorTip(ServicesPriceActivity.this, code);
                }
            }

            @Override
            public void onFailure(Call<ReturnReslut> call, Throwable t) {
                Toast.makeText(ServicesPriceActivity.this, "网络连接失败,访问服务器失败 ", Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    protected void initView() {
        tv_titlebar_context.setText("收费标准");
    }

    @Override
    protected void setListeners() {

    }

    @Override
    public void onClick(View v) {

    }

    /**
     * 字符串原样显示(HTML 按 HTML 显示); JSON 对象/数组按 "名称: 价格" 逐行显示
     */
    private void showCharge(Object result) {
        if (result == null) {
            tv_servicesPrice.setText("暂无收费标准");
        } else if (result instanceof String) {
            String text = (String) result;
            // Text counts as HTML only if it holds both '<' and '>'; a plain "a < b" line is shown
            // as is.
            if (text.contains("<") && text.contains(">")) {
                tv_servicesPrice.setText(Html.fromHtml(text));
            } else {
                tv_servicesPrice.setText(text);
            }
        } else if (result instanceof JSONArray) {
            StringBuilder sb = new StringBuilder();
            // Each array item becomes one line: an object with a "name" key gives "name: price",
            // any other object gives one line per key, anything else its string form. For
            // [{"name":"Water","price":"3"}, {"Gas":5}, "Note"] the text is "Water: 3", "Gas: 5"
            // and "Note" on three lines.
            for (Object item : (JSONArray) result) {
                if (item instanceof JSONObject && ((JSONObject) item).containsKey("name")) {
                    JSONObject charge = (JSONObject) item;
                    sb.append(charge.getString("name")).append(": ").append(charge.getString("price")).append("\n");
                } else if (item instanceof JSONObject) {
                    appendEntries(sb, (JSONObject) item);
                } else {
                    sb.append(item).append("\n");
                }
            }
            // trim drops the final newline; an empty array leaves the view empty rather than
            // showing the no-charge text, and the same holds for an empty object below.
            tv_servicesPrice.setText(sb.toString().trim());
        } else if (result instanceof JSONObject) {
            StringBuilder sb = new StringBuilder();
            appendEntries(sb, (JSONObject) result);
            tv_servicesPrice.setText(sb.toString().trim());
        } else {
            // Numbers, booleans and any other type are shown through String.valueOf.
            tv_servicesPrice.setText(String.valueOf(result));
        }
    }

    private void appendEntries(StringBuilder sb, JSONObject json) {
        for (Map.Entry<String, Object> entry : json.entrySet()) {
            // Nested values are appended by their toString, so a nested object shows as JSON text.
            sb.append(entry.getKey()).append(": ").append(entry.getValue()).append("\n");
        }
    }
}
