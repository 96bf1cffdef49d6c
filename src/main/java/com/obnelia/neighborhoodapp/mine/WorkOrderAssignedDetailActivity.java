/*
 * Shows the details of one assigned service order, looked up by the id in the starting intent's
 * "serviceId" extra. findViews binds the views, builds the API client and reads that id, so it has
 * to run before initData, which sends the asynchronous detail request. The Retrofit callback
 * converts the result into a ServiceOrderDetailBean and fills the text views and up to three photo
 * slots. Server errors, HTTP errors and network failures end in a toast or an error tip instead.
 * The title-bar button dials the worker's number shown on screen, and each filled photo opens
 * GalleryActivity when tapped.
 */
package com.obnelia.neighborhoodapp.mine;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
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

public class WorkOrderAssignedDetailActivity extends BaseActivity {
    
    /**
     * Client whose methods return Retrofit Call objects; it is created in findViews against the
     * fixed base URL and used only by getWorkOrderDetailByServiceID.
     */
    private ApiServices apiServices;
    
    private TextView et_service_desp;

    private TextView tv_registered_OrderID;     //订单号
    private TextView tv_createTime;             //创建时间
    private TextView tv_neighborhood_name;      //小区名字
    private TextView tv_addr_detail;            //小区地址
    private TextView tv_service_type;           //服务类型
    private TextView tv_service_status;         //服务状态
    private TextView tv_time;                   //接单时间
    private TextView tv_status01;               //接单状态

    private TextView tv_worker;                 //接单人
    private TextView tv_phone;                  //手机号码

    /**
     * Three fixed photo slots filled by index from the order's picture list, so a fourth or later
     * picture is never shown.
     */
    private SimpleDraweeView iv_img1;
    private SimpleDraweeView iv_img2;
    private SimpleDraweeView iv_img3;

    /**
     * Order id read from the intent; it stays null if the extra is absent and is then passed
     * unchanged to the request.
     */
    private String  serviceId;

    @Override
    protected void findViews() {
        setContentView(R.layout.activity_property_assigned);
        TAG = WorkOrderAssignedDetailActivity.class.getSimpleName();
        
        tv_registered_OrderID = (TextView) findViewById(R.id.tv_registered_OrderID);
        tv_createTime = (TextView) findViewById(R.id.tv_createTime);

        tv_neighborhood_name = (TextView) findViewById(R.id.tv_neighborhood_name);
        tv_addr_detail = (TextView) findViewById(R.id.tv_neighborhood_addr);

        tv_service_type = (TextView) findViewById(R.id.tv_service_type);

        et_service_desp = (TextView) findViewById(R.id.et_service_desp);
        tv_service_status = (TextView) findViewById(R.id.tv_service_status);

        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_status01 = (TextView) findViewById(R.id.tv_status01);
        tv_worker = (TextView) findViewById(R.id.tv_worker);

        tv_phone = (TextView) findViewById(R.id.tv_phone);

        iv_img1 = (SimpleDraweeView) findViewById(R.id.frsco_img1);
        iv_img2 = (SimpleDraweeView) findViewById(R.id.frsco_img2);
        iv_img3 = (SimpleDraweeView) findViewById(R.id.frsco_img3);

        apiServices = Utils.getApiServices("https://api.neighborhood.example:8080/services/v2/");

        Intent intent = getIntent();
        if(intent!=null){
            serviceId = intent.getStringExtra("serviceId");
        }
    }

    @Override
    protected void initData() {
        // Relies on serviceId having been read in findViews; the request runs asynchronously and
        // the views are filled only when the response arrives.
        getWorkOrderDetailByServiceID(this,serviceId);
        
    }

    /**
     * Sends one detail request and branches on the outcome: code 1 fills the screen, code 0 shows
     * the server message or a generic text, any other code does nothing, a null body shows a tip
     * for the HTTP status, and a transport failure shows a network toast.
     */
    private void getWorkOrderDetailByServiceID(final Context context,String serviceNO){
        apiServices.getServiceDetailByID(serviceNO).enqueue(new Callback<ReturnReslut>() {
            @Override
            public void onResponse(Call<ReturnReslut> call, Response<ReturnReslut> response) {
                if(response.body()!=null){
                    int code = response.body().getCode();
                    if (code == 1) {
                        //成功
                        String json = JSONObject.toJSONString(response.body().getResult());
                        // The untyped result is serialized back to a JSON string and parsed again
                        // so that fastjson maps its fields onto ServiceOrderDetailBean.
                        ServiceOrderDetailBean orderDetail = JSON.parseObject(json, ServiceOrderDetailBean.class);
                        if (orderDetail != null) {

                            RecordsBean[] records = orderDetail.getRecords();
                            if(records.length>0){
                                records[0].getOperator();
                            }

                            String[] applyPics = orderDetail.getApplyPics();
                            // Each non-empty path goes to the slot matching its index; e.g.
                            // pictures [a, "", c] put a in slot 1, leave slot 2 as laid out, and
                            // put c in slot 3, and an empty path gets neither an image nor a click
                            // listener.
                            if(applyPics.length>0){
                                for(int i=0;i<applyPics.length;i++){
                                    String imgPath = applyPics[i];
                                    if(!TextUtils.isEmpty(imgPath)){
                                        if(i==0){
                                            iv_img1.setImageURI(imgPath);
                                            iv_img1.setOnClickListener(new ImageOnClickListener(imgPath));
                                        }else if(i==1){
                                            iv_img2.setImageURI(imgPath);
                                            iv_img2.setOnClickListener(new ImageOnClickListener(imgPath));
                                        }else if(i==2){
                                            iv_img3.setImageURI(imgPath);
                                            iv_img3.setOnClickListener(new ImageOnClickListener(imgPath));
                                        }
                                    }

                                }
                            }

                            tv_registered_OrderID.setText(orderDetail.getId());  //服务单号
                            tv_neighborhood_name.setText(orderDetail.getProjectName());
                            // The creation time arrives as a long and is formatted by
                            // Utils.longToDate; the same value is shown again in tv_time below.
                            tv_createTime.setText(Utils.longToDate(orderDetail.getCreateTime()));  //订单报修时间
                            tv_addr_detail.setText(orderDetail.getAddress()); //小区地址

                            // The label is derived from both the order type and the project type
                            // by Utils.getWorkOrderDesp.
                            tv_service_type.setText(Utils.getWorkOrderDesp(orderDetail.getType(),orderDetail.getProjectType()));
                            et_service_desp.setText(orderDetail.getDesc());
                            // Both status fields show fixed text rather than a value taken from
                            // the bean.
                            tv_service_status.setText("已指派");


                            tv_time.setText(Utils.longToDate(orderDetail.getCreateTime()));   //接单时间
                            tv_status01.setText("已指派");

                            // The worker name and phone set here are what onClick later reads back
                            // from tv_phone.
                            tv_worker.setText(orderDetail.getAssigned());  //工作人员
                            tv_phone.setText(orderDetail.getAssignedPhone());  //工作人员手机号

                        }
                    } else if (code == 0) {
                        if (TextUtils.isEmpty(response.body().getMsg())) {
                            Toast.makeText(context, "失败原因未知", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(context, "失败原因 " + response.body().getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }else{
                    // Reached when the body is null, as with a 404 or 500 reply; the raw HTTP
                    // status is handed to Utils.showWebErrorTipInActivity.
                    int code = response.raw().code();
                    Utils.showWebErrorTipInActivity(WorkOrderAssignedDetailActivity.this, code);
                }

            }

            @Override
            public void onFailure(Call<ReturnReslut> call, Throwable t) {
                // Called for transport errors such as no connection or a timeout, not for HTTP
                // error statuses.
                Toast.makeText(context,"网络连接失败,访问服务器失败 ", Toast.LENGTH_LONG).show();

            }
        });
    }


    @Override
    protected void initView() {

      tv_titlebar_context.setText("详情");
      btn_titlebar_right.setVisibility(View.INVISIBLE);
      btn_titlebar_right.setText("催单");

    }

    @Override
    protected void setListeners() {
        btn_titlebar_right.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            //右侧催单btn
            case R.id.btn_titlebar_right:
                // The number is read from the view, so until the detail response has filled
                // tv_phone it is empty and only the toast appears.
                String phone = tv_phone.getText().toString().trim();
                if(TextUtils.isEmpty(phone)){
                    Toast.makeText(WorkOrderAssignedDetailActivity.this, "被指派人号码为空", Toast.LENGTH_SHORT).show();
                }else{
                    try{
                        //用intent启动拨打电话
                        Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:"+phone));
                        // ACTION_DIAL opens the dialer with the number filled in but does not
                        // place the call; any exception from starting it is only printed.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }


                break;
        }

    }


    /**
     * Click handler bound to one photo path; it opens GalleryActivity with that path and a fixed
     * "ID" extra of 3. The no-argument constructor leaves the path empty.
     */
    private class ImageOnClickListener implements View.OnClickListener{
        String imagPath = "";

        public ImageOnClickListener(){

        }
        public ImageOnClickListener(String path){
            imagPath = path;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(WorkOrderAssignedDetailActivity.this,GalleryActivity.class);
            intent.putExtra("ID", 3);
            intent.putExtra("path", imagPath);
            startActivity(intent);
        }
    }
}
