/*
 * Shows the detail screen for a service work order that has already been evaluated. findViews
 * binds the views, builds the API client and reads the service ID from the launching intent, and
 * initData then requests that order's detail. Both steps must run in that order, because the
 * request needs apiServices and serviceId. The response callback fills the text fields, up to
 * three photo slots and three rating bars. Tapping a filled photo opens GalleryActivity with that
 * photo's path.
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
import com.obnelia.neighborhoodapp.defined.definedRatingBar;
import com.obnelia.neighborhoodapp.services.GalleryActivity;
import com.obnelia.neighborhoodapp.utils.ApiServices;
import com.obnelia.neighborhoodapp.utils.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WorkOrderEvaluatedDetailActivity extends BaseActivity {
  private ApiServices apiServices;
  private String serviceId;
  private TextView tv_registered_OrderID;
  private TextView tv_createTime;

  private TextView tv_neighborhood_name;
  private TextView tv_addr_detail;

  private TextView tv_service_type;
  private TextView et_service_desp;
  private SimpleDraweeView iv_img1;
  private SimpleDraweeView iv_img2;
  private SimpleDraweeView iv_img3;

  private TextView tv_service_status;
  private TextView tv_status01;
  private TextView tv_time;
  private TextView tv_worker;

  private TextView tv_phone;

  private definedRatingBar star_judge;
  private definedRatingBar star_attitude;
  private definedRatingBar star_response;

  /**
   * Each photo slot gets its own instance, so the path it opens is the one its slot shows; the
   * no-argument form keeps an empty path.
   */
  private class ImageOnClickListener implements View.OnClickListener {
    String imagPath = "";

    public ImageOnClickListener() {
    }

    public ImageOnClickListener(String path) {
      imagPath = path;
    }

    @Override
    public void onClick(View v) {
      // The gallery gets the path as an extra together with a fixed "ID" extra of 3.
      Intent intent = new Intent(WorkOrderEvaluatedDetailActivity.this, GalleryActivity.class);
      intent.putExtra("ID", 3);
      intent.putExtra("path", imagPath);
      startActivity(intent);
    }
  }

  @Override
  protected void findViews() {
    // The layout must be set before any findViewById call, or every lookup below would find
    // nothing.
    setContentView(R.layout.activity_property_evaluated);
    TAG = WorkOrderEvaluatedDetailActivity.class.getSimpleName();
    tv_registered_OrderID = (TextView) findViewById(R.id.tv_registered_OrderID);
    tv_createTime = (TextView) findViewById(R.id.tv_createTime);
    tv_neighborhood_name = (TextView) findViewById(R.id.tv_neighborhood_name);
    tv_addr_detail = (TextView) findViewById(R.id.tv_neighborhood_addr);
    tv_service_type = (TextView) findViewById(R.id.tv_service_type);
    et_service_desp = (TextView) findViewById(R.id.et_service_desp);
    tv_service_status = (TextView) findViewById(R.id.tv_service_status);
    tv_handle_time = (TextView) findViewById(R.id.tv_handle_time);
    tv_time = (TextView) findViewById(R.id.tv_evaluate_time);
    tv_status01 = (TextView) findViewById(R.id.tv_status01);
    tv_worker = (TextView) findViewById(R.id.tv_worker);
    tv_phone = (TextView) findViewById(R.id.tv_phone);
    iv_img1 = (SimpleDraweeView) findViewById(R.id.frsco_img1);
    iv_img2 = (SimpleDraweeView) findViewById(R.id.frsco_img2);
    iv_img3 = (SimpleDraweeView) findViewById(R.id.frsco_img3);

    star_judge = (definedRatingBar) findViewById(R.id.star_judge);
    star_attitude = (definedRatingBar) findViewById(R.id.star_attidute);
    star_response = (definedRatingBar) findViewById(R.id.star_time);
    // The client is built once per screen here; initData's request depends on it being set.
    apiServices = Utils.getApiServices("https://api.example:8080/services/v2/");
    Intent intent = getIntent();
    // If the "serviceId" extra is absent, serviceId stays null and is passed unchanged to the
    // request.
    if(null!=intent){
      serviceId = intent.getStringExtra("serviceId");
    }
  }

  @Override
  protected void initData() {
    // Starts the asynchronous fetch; the views stay as laid out until the response arrives.
    getWorkOrderDetailByServiceID(this, serviceId);
  }


  private void getWorkOrderDetailByServiceID(final Context context, String serviceNO) {

    // Retrofit on Android delivers these callbacks on the main thread, so the views can be set
    // directly inside them.
    apiServices.getServiceDetailByID(serviceNO).enqueue(new Callback<ReturnReslut>() {
      @Override
      public void onResponse(Call<ReturnReslut> call, Response<ReturnReslut> response) {
        // Retrofit leaves body() null for a non-2xx HTTP response, so that case falls through to
        // the raw status code below.
        if (null != response.body()) {
          int retCode = response.body().getCode();
          // Code 1 fills the screen and code 0 shows the server's message; any other code does
          // nothing.
          if (retCode == 1) {
            // The generic result is turned back into a JSON string so fastjson can map it onto
            // ServiceOrderDetailBean.
            String resultString = JSONObject.toJSONString(response.body().getResult());
            ServiceOrderDetailBean orderDetail = JSON.parseObject(resultString,
                    ServiceOrderDetailBean.class);
            if (null != orderDetail) {
              RecordsBean[] records = orderDetail.getRecords();
              if (records.length > 0) {
                records[0].getOperator();
              }
              String[] applyPics = orderDetail.getApplyPics();

              // Photo i goes to slot i, empty entries leave their slot untouched, and entries
              // after the third are ignored. For example, ["", "a.jpg"] leaves slot 1 blank and
              // shows a.jpg in slot 2.
              if (applyPics.length > 0) {
                for (int i = 0; i < applyPics.length; i++) {
                  String imgPath = applyPics[i];
                  if (TextUtils.isEmpty(imgPath)) continue;
                  if (i == 0) {
                    iv_img1.setImageURI(imgPath);
                    iv_img1.setOnClickListener(new ImageOnClickListener(imgPath));
                  } else if (i == 1) {
                    iv_img2.setImageURI(imgPath);
                    iv_img2.setOnClickListener(new ImageOnClickListener(imgPath));
                  } else if (i == 2) {
                    iv_img3.setImageURI(imgPath);
                    iv_img3.setOnClickListener(new ImageOnClickListener(imgPath));
                  }

                }
              }
              tv_registered_OrderID.setText(orderDetail.getId());
              tv_neighborhood_name.setText(orderDetail.getProjectName());
              // Times arrive as longs and are formatted by Utils.longToDate.
              tv_createTime.setText(Utils.longToDate(orderDetail.getCreateTime()));
              tv_addr_detail.setText(orderDetail.getAddress());

              // The type label is derived from both the order type and the project type.
              tv_service_type.setText(Utils.getWorkOrderDesp(orderDetail.getType(), orderDetail.getProjectType()));
              et_service_desp.setText(orderDetail.getDesc());
              tv_service_status.setText("已评价");

              // tv_time is bound to the evaluate-time view, so it shows the assessment time rather
              // than the handling time.
              tv_time.setText(Utils.longToDate(orderDetail.getAssessTime()));
              tv_status01.setText("已评价");
              tv_worker.setText(orderDetail.getAssigned());
              tv_phone.setText(orderDetail.getAssignedPhone());

              // The overall score, response time and attitude each go to their own bar;
              // star_response is bound to the star_time view.
              star_judge.setStarNum(orderDetail.getAssess());
              star_response.setStarNum(orderDetail.getResponseTime());
              star_attitude.setStarNum(orderDetail.getAttitude());

              star_judge.logStarNum();
              star_response.logStarNum();
              star_attitude.logStarNum();
            }
          } else if (retCode == 0) {
            if (TextUtils.isEmpty(response.body().getMsg())) {
              // A fixed text is used when the server gives a failure code without a message.
              Toast.makeText(context, "失败原因未知", Toast.LENGTH_SHORT).show();
            } else {
              Toast.makeText(context, "失败原因 " + response.body().getMsg(), Toast.LENGTH_SHORT).show();
            }
          }
        } else {
          // The raw HTTP status is handed to Utils, which decides what to show for it.
          int code = response.raw().code();
          Utils.showWebErrorTipInActivity(WorkOrderEvaluatedDetailActivity.this, code);
        }
      }

      @Override
      public void onFailure(Call<ReturnReslut> call, Throwable t) {
        // Any transport failure gives the same long toast; the Throwable is not inspected.
        Toast.makeText(context, "网络连接失败,访问服务器失败 ", Toast.LENGTH_LONG).show();
      }
    });
  }
  private TextView tv_handle_time;
  @Override
  protected void initView() {
    // The title bar view comes from BaseActivity, which sets it up before this hook runs.
    tv_titlebar_context.setText("详情");
  }

  @Override
  protected void setListeners() {

  }

  @Override
  public void onClick(View v) {

  }
}
