/*
 * Shows a complaint that has already been evaluated, loaded from the server by the service id in
 * the launching intent. findViews binds the text fields and three image slots and reads that id,
 * then initData sends the request. The callback fills the fields, loads up to three photos, and
 * makes each loaded photo open in GalleryActivity. Server errors and network failures show a toast
 * or an error tip instead.
 */
package com.obnelia.neighborhoodapp.mine;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.facebook.drawee.view.SimpleDraweeView;
import com.obnelia.neighborhoodapp.R;
import com.obnelia.neighborhoodapp.base.BaseActivity;
import com.obnelia.neighborhoodapp.beans.ComplaintDetailBean;
import com.obnelia.neighborhoodapp.beans.ReturnReslut;
import com.obnelia.neighborhoodapp.services.GalleryActivity;
import com.obnelia.neighborhoodapp.utils.ApiServices;
import com.obnelia.neighborhoodapp.utils.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ComplaintOrderEvaluatedDetailActivity extends BaseActivity {
    private ApiServices apiServices;
    private String serviceId;
    private TextView tv_registered_OrderID;//报实单号
    private TextView tv_createTime;//报事时间
    private TextView tv_neighborhood_name;//小区名称
    private TextView tv_service_status;//服务状态
    private TextView et_service_desp;//投诉描述
    private TextView tv_statifis;//满意度
    private TextView tv_elvate_desp;//评价内容
    private TextView tv_evaluate_time;
    /**
     * tv_time and tv_status01 receive the same creation time and "已评价" text as tv_createTime and
     * tv_service_status.
     */
    private TextView tv_time;
    private TextView tv_status01;
    /**
     * Three fixed photo slots; a photo at index 3 or later is not shown.
     */
    private SimpleDraweeView iv_img1, iv_img2, iv_img3;//图片


    @Override
    protected void findViews() {
        setContentView(R.layout.activity_property_complaint_evaluated);
        TAG = ComplaintOrderEvaluatedDetailActivity.class.getSimpleName();

        tv_registered_OrderID = (TextView) findViewById(R.id.tv_registered_OrderID);
        tv_createTime = (TextView) findViewById(R.id.tv_createTime);
        tv_neighborhood_name = (TextView) findViewById(R.id.tv_neighborhood_name);
        et_service_desp = (TextView) findViewById(R.id.et_service_desp);
        tv_service_status = (TextView) findViewById(R.id.tv_service_status);
        tv_statifis = (TextView) findViewById(R.id.tv_statifis);
        tv_elvate_desp = (TextView) findViewById(R.id.tv_elvate_desp);
        tv_evaluate_time = (TextView) findViewById(R.id.tv_evaluate_time);
        tv_time= (TextView) findViewById(R.id.tv_time);
        tv_status01= (TextView) findViewById(R.id.tv_status01);

        iv_img1 = (SimpleDraweeView) findViewById(R.id.frsco_img1);
        iv_img2 = (SimpleDraweeView) findViewById(R.id.frsco_img2);
        iv_img3 = (SimpleDraweeView) findViewById(R.id.frsco_img3);
        apiServices = Utils.getApiServices("https://api.example:8080/services/v2/");
        Intent intent = this.getIntent();
        if (intent != null) {
            // The key is "serviceId"; without it serviceId stays null and is sent unchanged in the
            // detail request.
            serviceId = intent.getStringExtra("serviceId");
        }
    }

    @Override
    protected void initData() {
        // The detail request runs once here, and the fields are filled later in its callback.
        getComplaintDetailByServiceID(ComplaintOrderEvaluatedDetailActivity.this, serviceId);
    }

    @Override
    protected void initView() {
        tv_titlebar_context.setText("详情");


    }

    @Override
    protected void setListeners() {

    }

    @Override
    public void onClick(View v) {
    }

    private void getComplaintDetailByServiceID(final Context context, String serviceNo) {
        Call<ReturnReslut> call=apiServices.getComplaintDetailByID(serviceNo);
        call.enqueue(new Callback<ReturnReslut>() {
            @Override
            public void onResponse(Call<ReturnReslut> call, Response<ReturnReslut> response) {

                if (response.body() != null) {
                    int code = response.body().getCode();
                    if (code == 1) {
                        // The generic result object is serialized to JSON with fastjson and parsed
                        // back as ComplaintDetailBean to obtain typed fields.
                        String jsonStr = JSONObject.toJSONString(response.body().getResult());
                        ComplaintDetailBean orderDetail = JSON.parseObject(jsonStr, ComplaintDetailBean.class);
                        if (orderDetail != null) {
                            String[] pics = orderDetail.getApplyPics();
                            // Index i selects slot i+1; empty paths are skipped, leaving that slot
                            // blank and without a click listener. Example: ["a", "", "c"] fills
                            // slots 1 and 3 only.
                            if (pics.length > 0) {
                                for (int i = 0; i < pics.length; i++) {
                                    String picPath = pics[i];
                                    if (!TextUtils.isEmpty(picPath)) {
                                        if (i == 0) {
                                            iv_img1.setImageURI(picPath);
                                            iv_img1.setOnClickListener(new ImageOnClickListener(picPath));
                                        } else if (i == 1) {
                                            iv_img2.setImageURI(picPath);
                                            iv_img2.setOnClickListener(new ImageOnClickListener(picPath));
                                        } else if (i == 2) {
                                            iv_img3.setImageURI(picPath);
                                            iv_img3.setOnClickListener(new ImageOnClickListener(picPath));
                                        }
                                    }


                                }

                            }

                            tv_registered_OrderID.setText(orderDetail.getId());
                            tv_neighborhood_name.setText(orderDetail.getProjectName());
                            // longToDate formats the stored time value; the time row below shows
                            // the same value.
                            tv_createTime.setText(Utils.longToDate(orderDetail.getTime()));
                            et_service_desp.setText(orderDetail.getDesc());
                            tv_service_status.setText("已评价");

                            tv_time.setText(Utils.longToDate(orderDetail.getTime()));
                            tv_status01.setText("已评价");
                            // The satisfaction string must hold a whole number, since
                            // Integer.valueOf throws NumberFormatException otherwise;
                            // getSatisfactionText maps that number to its label.
                            tv_statifis.setText(Utils.getSatisfactionText(Integer.valueOf(orderDetail.getSatisfaction())));
                            tv_elvate_desp.setText(orderDetail.getAssessDesc());
                        }

                    } else if (code == 0) {
                        //失败
                        if (TextUtils.isEmpty(response.body().getMsg())) {
                            Toast.makeText(context, "失败原因未知", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(context, "失败原因 " + response.body().getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }

                } else {
                    // A null body comes from a non-2xx reply, so its raw HTTP status goes to the
                    // shared error tip.
                    int code=response.raw().code();
                    Utils.showWebErrorTipInActivity(ComplaintOrderEvaluatedDetailActivity.this,code);
                }

            }

            @Override
            public void onFailure(Call<ReturnReslut> call, Throwable t) {
                // onFailure covers requests that got no HTTP response, such as connection errors.
                Toast.makeText(context, "网络连接失败,访问服务器失败 ", Toast.LENGTH_LONG).show();
            }
        });
    }

    private class ImageOnClickListener implements View.OnClickListener {
        /**
         * Stays "" when the no-argument constructor is used.
         */
        String imagPath = "";

        public ImageOnClickListener() {
            super();
        }

        public ImageOnClickListener(String path) {
            imagPath = path;
        }

        @Override
        public void onClick(View v) {
            Intent intent=new Intent(ComplaintOrderEvaluatedDetailActivity.this,GalleryActivity.class);
            // Each slot sends the fixed ID 3 along with its own photo path, whichever slot was
            // tapped.
            intent.putExtra("ID",3);
            intent.putExtra("path",imagPath);
            startActivity(intent);
        }
    }
}
