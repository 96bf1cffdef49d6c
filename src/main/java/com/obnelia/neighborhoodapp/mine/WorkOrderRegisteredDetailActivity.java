/*
 * Shows the details of one registered work order. findViews binds the views, builds the API client
 * and reads the order's serviceId from the launching intent, and initData passes that id to
 * getWorkOrderDetailByServiceID. The Retrofit callback fills the text fields and loads up to three
 * apply pictures into Fresco views. Each loaded picture gets its own ImageOnClickListener, which
 * opens it in GalleryActivity. A failure code, a missing body or a network failure is shown as a
 * toast or through Utils.showWebErrorTipInActivity.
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
import com.obnelia.neighborhoodapp.beans.RecordsBean;
import com.obnelia.neighborhoodapp.beans.ReturnReslut;
import com.obnelia.neighborhoodapp.beans.ServiceOrderDetailBean;
import com.obnelia.neighborhoodapp.services.GalleryActivity;
import com.obnelia.neighborhoodapp.utils.ApiServices;
import com.obnelia.neighborhoodapp.utils.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WorkOrderRegisteredDetailActivity extends BaseActivity {


    /**
     * These stay empty until the detail response arrives; tv_time and tv_status01 repeat the
     * creation time and the status for a second section of the layout.
     */
    private TextView tv_registered_OrderID, tv_createTime, tv_neighborhood_name,
            tv_addr_detail,tv_service_type,et_service_desp,tv_service_status,
            tv_time,tv_status01;

    /**
     * These slots take the first, second and third apply picture, in that order.
     */
    private SimpleDraweeView iv_img1,iv_img2,iv_img3;
    private ApiServices apiServices;
    /**
     * Set only from the launching intent's "serviceId" extra; it stays null if there is no intent.
     */
    private String serviceId;
    @Override
    protected void findViews() {
        setContentView(R.layout.activity_property_registered);
        TAG = WorkOrderRegisteredDetailActivity.class.getSimpleName();
        tv_registered_OrderID = (TextView) findViewById(R.id.tv_registered_OrderID);
        tv_createTime =  (TextView) findViewById(R.id.tv_createTime);
        tv_neighborhood_name =  (TextView) findViewById(R.id.tv_neighborhood_name);
        tv_addr_detail =  (TextView) findViewById(R.id.tv_neighborhood_addr);

        tv_service_type =  (TextView) findViewById(R.id.tv_service_type);
        et_service_desp = (TextView) findViewById(R.id.et_service_desp);
        tv_service_status =  (TextView) findViewById(R.id.tv_service_status);

        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_status01 = (TextView) findViewById(R.id.tv_status01);

        iv_img1 = (SimpleDraweeView) findViewById(R.id.frsco_img1);
        iv_img2 = (SimpleDraweeView) findViewById(R.id.frsco_img2);
        iv_img3 = (SimpleDraweeView) findViewById(R.id.frsco_img3);

        // The client must exist before initData runs, because the detail request uses it.
        apiServices = Utils.getApiServices("https://api.neighborhood.example:8080/services/v2/");  //初始化API
        Intent intent = getIntent();
        if(intent != null){
            // Read here so that initData can send it; a missing extra leaves it null.
            serviceId = intent.getStringExtra("serviceId");
        }

    }

    @Override
    protected void initData() {
        // Relies on findViews having already set serviceId and apiServices.
        getWorkOrderDetailByServiceID(WorkOrderRegisteredDetailActivity.this,serviceId);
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


    /**
     * 根据报修ID查询明细
     */
    private void getWorkOrderDetailByServiceID(final Context context, String serviceNo){
        // The request is asynchronous: the fields are filled only when onResponse runs later.
        apiServices.getServiceDetailByID(serviceNo).enqueue(new Callback<ReturnReslut>() {
            @Override
            public void onResponse(Call<ReturnReslut> call, Response<ReturnReslut> response) {
                if (response.body() != null) {
                    int code = response.body().getCode();
                    if (code == 1) {
                        /****************请求成功****************/
                        String jsonString = JSONObject.toJSONString(response.body().getResult());
                        ServiceOrderDetailBean serviceOrderBean = JSON.parseObject(jsonString, ServiceOrderDetailBean.class);
                        if(serviceOrderBean != null){
                            RecordsBean[] records = serviceOrderBean.getRecords();
                            if(records.length>0){
                                records[0].getOperator();
                            }

                            String[] applyPics = serviceOrderBean.getApplyPics();
                            // The index picks the slot: 0, 1 and 2 go to iv_img1, iv_img2 and
                            // iv_img3, and any later pictures are ignored. An empty path leaves
                            // its slot untouched, so ["a","","c"] fills the first and third views
                            // only.
                            if(applyPics.length>0){
                                for(int i=0;i<applyPics.length;i++)
                                {
                                    String imgPath = applyPics[i];
                                    if(!TextUtils.isEmpty(imgPath)){
                                        if(i == 0){
                                            iv_img1.setImageURI(imgPath);
                                            // Each listener keeps its own path, so a tap opens the
                                            // picture shown in that slot.
                                            iv_img1.setOnClickListener(new ImageOnClickListener(imgPath));
                                        }else if(i == 1){
                                            iv_img2.setImageURI(imgPath);
                                            iv_img2.setOnClickListener(new ImageOnClickListener(imgPath));
                                        }else if(i == 2){
                                            iv_img3.setImageURI(imgPath);
                                            iv_img3.setOnClickListener(new ImageOnClickListener(imgPath));
                                        }
                                    }
                                }
                            }
                            tv_registered_OrderID.setText(serviceOrderBean.getId());
                            tv_neighborhood_name.setText(serviceOrderBean.getProjectName());
                            // createTime is a long and is converted by Utils.longToDate; the same
                            // value is shown again in tv_time.
                            tv_createTime.setText(Utils.longToDate(serviceOrderBean.getCreateTime()));
                            tv_addr_detail.setText(serviceOrderBean.getAddress());
                            // The label comes from both type and projectType.
                            tv_service_type.setText(Utils.getWorkOrderDesp(serviceOrderBean.getType(),serviceOrderBean.getProjectType()));//工单类型
                            et_service_desp.setText(serviceOrderBean.getDesc());
                            // Both status labels are fixed to the registered text, whatever status
                            // the bean holds.
                            tv_service_status.setText("已登记");
                            tv_time.setText(Utils.longToDate(serviceOrderBean.getCreateTime()));
                            tv_status01.setText("已登记");
                        }

                    } else if (code == 0) {
                        // Code 0 is a failure reported by the server; its message is shown when
                        // present, otherwise a generic unknown-reason text.
                        if (TextUtils.isEmpty(response.body().getMsg())) {
                            Toast.makeText(context, "失败原因未知", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(context, "失败原因 " + response.body().getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    // Retrofit gives a null body for non-2xx replies, so the raw HTTP status is
                    // passed on to choose the error tip.
                    int code = response.raw().code();
                    Utils.showWebErrorTipInActivity(WorkOrderRegisteredDetailActivity.this, code);
                }
            }
            @Override
            public void onFailure(Call<ReturnReslut> call, Throwable t) {
                // Reached when no response arrived at all, for example when there is no
                // connection.
                Toast.makeText(context, "网络连接失败,访问服务器失败 ", Toast.LENGTH_LONG).show();
            }
        });
    }

    /*--------------------------图片路径跳转监听事件-----------------------*/
    private class ImageOnClickListener implements View.OnClickListener{
        /**
         * Defaults to an empty string, which the no-argument constructor leaves in place.
         */
        String imagPath = "";
        public ImageOnClickListener(){

        }

        public ImageOnClickListener(String path){
            this.imagPath = path;
        }
        @Override
        public void onClick(View v) {
            // Opens the gallery with a fixed ID of 3 and this image's path.
            Intent intent = new Intent(WorkOrderRegisteredDetailActivity.this,GalleryActivity.class);
            intent.putExtra("ID", 3);
            intent.putExtra("path", imagPath);
            startActivity(intent);
        }
    }
}
