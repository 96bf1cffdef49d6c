/*
 * Shows the details of one registered service order. It reads the service number from the
 * launching intent and fetches that order's detail, then fills text fields and up to three photo
 * slots from the reply. findViews must run before initData, because it sets the API client and the
 * service number that the request uses. The asynchronous callback checks the envelope code,
 * converts its result into a ComplaintDetailBean, and attaches a click listener to each filled
 * photo that opens GalleryActivity for that path.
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

public class ComplaintOrderRegisteredDetailActivity extends BaseActivity {

    /**
     * Photo slots filled by position in getApplyPics(): index 0, 1 and 2 only.
     */
    private SimpleDraweeView iv_img1;
    private SimpleDraweeView iv_img2;
    private SimpleDraweeView iv_img3;
    private TextView tv_registered_OrderID;
    private TextView tv_createTime;
    private TextView tv_neighborhood_name;
    private TextView tv_service_status;
    private TextView tv_time;
    private TextView tv_status01;
    private TextView et_service_desp;
    /**
     * Created in findViews and used by the request in initData.
     */
    private ApiServices apiServices;
    /**
     * Null if the launching intent carries no "serviceId" extra; it is sent to the endpoint as
     * given.
     */
    private String serviceId;

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void findViews() {
        setContentView(R.layout.activity_property_complaint_registered);
        TAG = ComplaintOrderRegisteredDetailActivity.class.getSimpleName();
        tv_registered_OrderID = (TextView) findViewById(R.id.tv_registered_OrderID);
        tv_createTime = (TextView) findViewById(R.id.tv_createTime);
        tv_neighborhood_name = (TextView) findViewById(R.id.tv_neighborhood_name);
        et_service_desp = (TextView) findViewById(R.id.et_service_desp);
        tv_service_status = (TextView) findViewById(R.id.tv_service_status);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_status01 = (TextView) findViewById(R.id.tv_status01);

        iv_img1 = (SimpleDraweeView) findViewById(R.id.frsco_img1);
        iv_img2 = (SimpleDraweeView) findViewById(R.id.frsco_img2);
        iv_img3 = (SimpleDraweeView) findViewById(R.id.frsco_img3);

        apiServices = Utils.getApiServices("https://api.example:8080/services/v2/");
        Intent intent=getIntent();
        if(intent!=null){
            //服务单号
            serviceId=intent.getStringExtra("serviceId");
        }
    }

    @Override
    protected void initData() {
        // The reply arrives later through the callback; until then the views show their layout
        // defaults.
        getComplaintDetailByServiceID(this,serviceId);
    }

    @Override
    protected void initView() {
        tv_titlebar_context.setText("详情");
    }

    @Override
    protected void setListeners() {

    }

    /**
     * 根据服务单号查询 物业服务 投诉报修单据详情
     *
     * @param context
     */
    private void getComplaintDetailByServiceID(final Context context, String serviceNo) {
        Call<ReturnReslut> call = apiServices.getComplaintDetailByID(serviceNo);
        call.enqueue(new Callback<ReturnReslut>() {
            @Override
            public void onResponse(Call<ReturnReslut> call, Response<ReturnReslut> response) {
                // A null body, which Retrofit gives for non-2xx replies, is routed to Utils with
                // the raw HTTP status code.
                if (response.body() != null){
                    int code = response.body().getCode();
                    // Only codes 1 and 0 are handled; other codes leave the screen unchanged.
                    if (code == 1) {
                        //因object不能直接转化为Bean对象
                        String jsonStr = JSONObject.toJSONString(response.body().getResult());
                        // The untyped result is round-tripped through JSON text to reach the bean
                        // type; a null bean leaves all views untouched.
                        ComplaintDetailBean orderDetail = JSON.parseObject(jsonStr,ComplaintDetailBean.class);
                        if(orderDetail!=null){
                            String[]  pics=orderDetail.getApplyPics();
                            if(pics.length>0){
                                // Empty entries keep their slot: for ["a", "", "b"] slot one shows
                                // a, slot two stays blank and slot three shows b; any fourth entry
                                // is skipped.
                                for(int i=0;i<pics.length;i++){
	                                String picPath=pics[i];
	                                if(!TextUtils.isEmpty(picPath)){
	                                    if(i==0){
	                                        // Fresco loads the path as a URI, and the listener
	                                        // stores the same path for the gallery.
	                                        iv_img1.setImageURI(picPath);
	                                        iv_img1.setOnClickListener(new ImageOnClickListener(picPath));//为图片添加点击监听事件
	                                    }else if(i==1){
	                                        iv_img2.setImageURI(picPath);
	                                        iv_img2.setOnClickListener(new ImageOnClickListener(picPath));//为图片添加点击监听事件
	                                    }else if(i==2){
	                                        iv_img3.setImageURI(picPath);
	                                        iv_img3.setOnClickListener(new ImageOnClickListener(picPath));//为图片添加点击监听事件
	                                    }
                                    }
                                }
                            }
                            tv_registered_OrderID.setText(orderDetail.getId());
                            tv_neighborhood_name.setText(orderDetail.getProjectName());
                            // The same getTime() value feeds both time fields, formatted by
                            // Utils.longToDate.
                            tv_createTime.setText(Utils.longToDate(orderDetail.getTime()));
                            et_service_desp.setText(orderDetail.getDesc());
                            // A fixed registered-status label for this screen; the bean's own
                            // fields are not consulted for status.
                            tv_service_status.setText("已登记");
                            tv_time.setText(Utils.longToDate(orderDetail.getTime()));
                            tv_status01.setText("已登记");
                        }
                    } else if (code == 0) {
                        // With no message, a generic unknown-reason toast is shown; otherwise the
                        // message follows a prefix.
                        if (TextUtils.isEmpty(response.body().getMsg())) {
                            Toast.makeText(context, "失败原因未知", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(context, "失败原因 " + response.body().getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }else {
                    int code = response.raw().code();//错误码
                    Utils.showWebErrorTipInActivity(ComplaintOrderRegisteredDetailActivity.this,code);
                }
            }

            @Override
            public void onFailure(Call<ReturnReslut> call, Throwable t) {
                // Any failure reaching the server ends here with a long toast; the cause is not
                // shown.
                Toast.makeText(context, "网络连接失败,访问服务器失败 ", Toast.LENGTH_LONG).show();
            }
        });
    }

    //图片点击事件
    private class ImageOnClickListener implements View.OnClickListener {

        /**
         * The no-argument form keeps the default empty path.
         */
        public ImageOnClickListener(){}

        String imagPath="";
        public ImageOnClickListener(String imgPath) {
            this.imagPath=imgPath;
        }

        /**
         * Starts GalleryActivity with the constant "ID" extra 3 and this listener's stored path.
         */
        @Override
        public void onClick(View view) {
            //点击事件逻辑处理
            Intent intent=new Intent(ComplaintOrderRegisteredDetailActivity.this,GalleryActivity.class);
            intent.putExtra("ID",3);
            intent.putExtra("path",imagPath);
            startActivity(intent);
        }
    }
}
