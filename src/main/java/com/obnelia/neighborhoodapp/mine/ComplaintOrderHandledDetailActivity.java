/*
 * Shows the details of one handled service order. The service number comes in through the
 * launching intent and is sent to the detail endpoint; on success, the returned fields and up to
 * three photos fill the screen. findViews binds the views, creates the API client and reads the
 * service number, and initData then starts the asynchronous request, so findViews must run first.
 * The Retrofit callback checks the envelope code, turns the loose result into a
 * ComplaintDetailBean and writes it into the widgets. Tapping a loaded photo opens GalleryActivity
 * with that photo's path.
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

public class ComplaintOrderHandledDetailActivity extends BaseActivity {

    /**
     * Three fixed photo slots; the detail's photos are placed in them by array index 0, 1 and 2.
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
     * Assigned in findViews; initData dereferences it, so it is null until findViews has run.
     */
    private ApiServices apiServices;
    /**
     * Taken from the "serviceId" intent extra; stays null when the extra is absent, and is passed
     * to the request unchanged.
     */
    private String serviceId;

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void findViews() {
        setContentView(R.layout.activity_property_complaint_handled);
        TAG = ComplaintOrderHandledDetailActivity.class.getSimpleName();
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
        // Starts one asynchronous request; the views keep their layout defaults until the callback
        // fills them.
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
                // Retrofit leaves body() null for non-2xx responses, so that case takes the else
                // branch and hands the raw HTTP status to Utils for the error tip.
                if (response.body() != null){
                    int code = response.body().getCode();
                    // Code 1 is success and code 0 is a reported failure; any other code falls
                    // through with no visible change.
                    if (code == 1) {
                        //因object不能直接转化为Bean对象
                        String jsonStr = JSONObject.toJSONString(response.body().getResult());
                        // getResult() is an untyped object, so it is serialized back to JSON text
                        // and parsed into the bean; a null parse skips every widget update.
                        ComplaintDetailBean orderDetail = JSON.parseObject(jsonStr,ComplaintDetailBean.class);
                        if(orderDetail!=null){
                            String[]  pics=orderDetail.getApplyPics();
                            if(pics.length>0){
                                // Slots follow the array index, not the count of non-empty paths:
                                // for ["", "a", "b", "c"] slot one stays blank, slots two and
                                // three get a and b, and c is ignored.
                                for(int i=0;i<pics.length;i++){
	                                String picPath=pics[i];
	                                if(!TextUtils.isEmpty(picPath)){
	                                    if(i==0){
	                                        // The path is handed to Fresco as a URI string, and
	                                        // the new listener keeps the same path for the
	                                        // gallery.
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
                            // The creation time and the status time below both come from the same
                            // getTime() long, formatted by Utils.longToDate.
                            tv_createTime.setText(Utils.longToDate(orderDetail.getTime()));
                            et_service_desp.setText(orderDetail.getDesc());
                            // This status label is fixed text for the handled screen, not read
                            // from the bean.
                            tv_service_status.setText("已处理");
                            tv_time.setText(Utils.longToDate(orderDetail.getTime()));
                            tv_status01.setText("已处理");
                        }
                    } else if (code == 0) {
                        // An empty message shows a generic unknown-reason toast; otherwise the
                        // server message is shown after a prefix.
                        if (TextUtils.isEmpty(response.body().getMsg())) {
                            Toast.makeText(context, "失败原因未知", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(ComplaintOrderHandledDetailActivity.this, "失败原因 " + response.body().getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }else {
                    int code = response.raw().code();//错误码
                    Utils.showWebErrorTipInActivity(ComplaintOrderHandledDetailActivity.this,code);
                }
            }

            @Override
            public void onFailure(Call<ReturnReslut> call, Throwable t) {
                // Any transport failure shows the same long toast; the Throwable is not inspected.
                Toast.makeText(context, "网络连接失败,访问服务器失败 ", Toast.LENGTH_LONG).show();
            }
        });
    }

    //图片点击事件
    private class ImageOnClickListener implements View.OnClickListener {

        /**
         * With this constructor the path stays "", so a click would start the gallery with an
         * empty path.
         */
        public ImageOnClickListener(){}

        String imagPath="";
        public ImageOnClickListener(String imgPath) {
            this.imagPath=imgPath;
        }

        /**
         * Each tap starts GalleryActivity with the fixed "ID" extra 3 and the path captured when
         * the listener was created.
         */
        @Override
        public void onClick(View view) {
            //点击事件逻辑处理
            Intent intent=new Intent(ComplaintOrderHandledDetailActivity.this,GalleryActivity.class);
            intent.putExtra("ID",3);
            intent.putExtra("path",imagPath);
            startActivity(intent);
        }
    }

}
