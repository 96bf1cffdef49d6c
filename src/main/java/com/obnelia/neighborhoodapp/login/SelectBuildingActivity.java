/*
 * Shows the buildings of one neighborhood and passes the chosen building on to unit selection.
 * findViews binds the list to an adapter and reads the neighborhood name and projectID from the
 * launching intent. initData then requests the building list for that projectID and hands the
 * parsed result to the adapter. A tap on a building starts SelectUnitActivity with the combined
 * location text, the building id and its unit count, then finishes this screen. The title bar's
 * right button instead jumps back to MainActivity.
 */
package com.obnelia.neighborhoodapp.login;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.obnelia.neighborhoodapp.MainActivity;
import com.obnelia.neighborhoodapp.R;
import com.obnelia.neighborhoodapp.adapters.NeighborHoodListAdapter;
import com.obnelia.neighborhoodapp.base.BaseActivity;
import com.obnelia.neighborhoodapp.beans.NeighborhoodBean;
import com.obnelia.neighborhoodapp.beans.ReturnReslut;
import com.obnelia.neighborhoodapp.utils.ApiServices;
import com.obnelia.neighborhoodapp.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SelectBuildingActivity extends BaseActivity {

    private NeighborHoodListAdapter adapter_neighborhood;
    private ListView lv_building;
    private List<NeighborhoodBean> datas;
    private TextView tv_location;
    private String neighborhood;
    private String projectID;
    /**
     * Time in milliseconds of the last accepted list tap. It starts at 0, so the first tap always
     * passes the 3000 ms check.
     */
    private long lastClick;

    @Override
    protected void findViews() {
        setContentView(R.layout.activity_selectbuilding);
        TAG = SelectBuildingActivity.class.getSimpleName();
        lv_building = (ListView) findViewById(R.id.lv_building);
        tv_location = (TextView) findViewById(R.id.tv_location);
        datas = new ArrayList<NeighborhoodBean>();
        adapter_neighborhood = new NeighborHoodListAdapter(SelectBuildingActivity.this, datas, R.layout.item_neighborhood);
        lv_building.setAdapter(adapter_neighborhood);
        lv_building.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Taps within 3000 ms of the last accepted one are dropped, so a double tap cannot
                // start two unit screens. For example, after a tap accepted at 20000, a tap at
                // 21500 gives 1500 and is ignored, while one at 23500 gives 3500 and goes through.
                if (System.currentTimeMillis() - lastClick > 3000) {
                    lastClick = System.currentTimeMillis();
                    NeighborhoodBean neighborhoodBean = datas.get(i);
                    Intent forward = new Intent(SelectBuildingActivity.this, SelectUnitActivity.class);
                    // The label passed on is the current location text followed by the building
                    // name, so the unit screen can append its own unit name to it in turn.
                    forward.putExtra("building", tv_location.getText().toString() + datas.get(i).getName());
                    forward.putExtra("buildingID", datas.get(i).getId());
                    forward.putExtra("unitCount", neighborhoodBean.getUnitCount());
                    startActivity(forward);
                    // Finishing removes this screen, so Back from the unit screen does not return
                    // here.
                    finish();
                }

            }
        });
        Intent intent = getIntent();
        // Without an intent, projectID stays null and getBuildingList stops before sending a
        // request.
        if (intent != null) {
            neighborhood = intent.getStringExtra("neighborhood");
            projectID = intent.getStringExtra("projectID");
            tv_location.setText(neighborhood);
        }

    }

    @Override
    protected void initData() {
        getBuildingList();
    }

    private void getBuildingList() {
        // An empty or missing projectID means no id came from the previous screen. Only a toast is
        // shown and the list stays empty.
        if (TextUtils.isEmpty(projectID)) {
            Toast.makeText(this, "获取小区信息失败", Toast.LENGTH_SHORT).show();
            return;
        }
        ApiServices apiServices = Utils.getApiServices("https://api.neighborhood.example:8080/services/v2/");

        Call<ReturnReslut> call = apiServices.getBuildingList(projectID);
        call.enqueue(new Callback<ReturnReslut>() {
            @Override
            public void onResponse(Call<ReturnReslut> call, Response<ReturnReslut> response) {
                // Retrofit gives a null body for a non-2xx status, which goes to the HTTP-status
                // tip below. With a body, code 1 fills the list, code 0 shows the server message
                // or an unknown-reason text, and any other code shows nothing.
                if (response.body() != null) {
                    int code = response.body().getCode();
                    if (code == 1) {
                        // The result field is serialized back to JSON text so fastjson can parse
                        // it as a typed list of NeighborhoodBean.
                        String jsonString = JSONObject.toJSONString(response.body().getResult());
                        List<NeighborhoodBean> datalist = JSON.parseArray(jsonString, NeighborhoodBean.class);
                        adapter_neighborhood.bindData(datalist, true);
                    } else if (code == 0) {
                        if (TextUtils.isEmpty(response.body().getMsg())) {
                            Toast.makeText(SelectBuildingActivity.this, "失败原因未知", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(SelectBuildingActivity.this, "失败原因 " + response.body().getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    int code = response.raw().code();
                    Utils.showWebErrorTipInActivity(SelectBuildingActivity.this, code);
                }
            }

            @Override
            public void onFailure(Call<ReturnReslut> call, Throwable t) {
                // Reached on transport errors such as no connection or a timeout, not on HTTP
                // error statuses.
                Toast.makeText(SelectBuildingActivity.this, "网络连接失败,访问服务器失败 ", Toast.LENGTH_LONG).show();
            }
        });

    }

    @Override
    protected void initView() {
        tv_titlebar_context.setText("选择楼栋");
        btn_titlebar_right.setVisibility(View.VISIBLE);
        imgBtn_titlebar_search.setVisibility(View.GONE);
        imgBtn_titlebar_right.setVisibility(View.GONE);
    }

    @Override
    protected void setListeners() {
        btn_titlebar_right.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_titlebar_right:
                Intent forward = new Intent(SelectBuildingActivity.this, MainActivity.class);
                // CLEAR_TOP clears the activities above an existing MainActivity in the task
                // instead of stacking a second copy on top.
                forward.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(forward);
                finish();
                break;
        }
    }
}
