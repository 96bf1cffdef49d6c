/*
 * Lists the rooms of one unit in a building, registers the tapped room with the server, then
 * returns to MainActivity. findViews reads the location label, building id and unit number from
 * the intent and sets an empty adapter. initData asks for the rooms of that building and unit and
 * fills the adapter. A tap sends the building id and the room's id. On success MainActivity is
 * brought forward with the activities above it cleared; a 401 reply sends the user to
 * LoadingPageActivity instead.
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
import com.obnelia.neighborhoodapp.adapters.RoomNoListAdapter;
import com.obnelia.neighborhoodapp.base.BaseActivity;
import com.obnelia.neighborhoodapp.beans.ReturnReslut;
import com.obnelia.neighborhoodapp.beans.RoomBean;
import com.obnelia.neighborhoodapp.utils.ApiServices;
import com.obnelia.neighborhoodapp.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SelectRoomNoActivity extends BaseActivity {

    private ListView lv_roomNo;
    private TextView tv_location;
    private RoomNoListAdapter adapter_room;
    /**
     * Backs the adapter; taps read room ids from it by position.
     */
    private List<RoomBean> datas;
    private String building;
    private String buildingID;
    private ApiServices apiServices;
    /**
     * Time of the last accepted tap. It is 0 at start, so the first tap always passes.
     */
    private long lastClick;
    /**
     * The 1-based unit number from SelectUnitActivity, or -1 when the extra is absent.
     */
    private int unitID;

    @Override
    protected void findViews() {
        setContentView(R.layout.activity_selectroomno);
        TAG = SelectRoomNoActivity.class.getSimpleName();
        lv_roomNo = (ListView) findViewById(R.id.lv_roomNo);
        tv_location = (TextView) findViewById(R.id.tv_location);
        apiServices = Utils.getApiServices("https://api.neighborhood.example:8080/services/v2/");
        datas = new ArrayList<RoomBean>();
        adapter_room = new RoomNoListAdapter(SelectRoomNoActivity.this, datas, R.layout.item_neighborhood);
        lv_roomNo.setAdapter(adapter_room);
        lv_roomNo.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Blocks repeat submissions: a tap must come more than 3000 ms after the last
                // accepted one. For example, a gap of 3001 ms passes, while 3000 ms does not.
                if (System.currentTimeMillis() - lastClick > 3000) {
                    lastClick = System.currentTimeMillis();
                    //房间号ID
                    addBuildingAndRoomNORelation(datas.get(i).getId());
                }
            }
        });
        Intent intent = getIntent();
        if (intent != null) {
            building = intent.getStringExtra("building");
            buildingID = intent.getStringExtra("buildingID");
            // getIntExtra needs a default. If no unit was supplied, -1 is sent unchanged to
            // getRoomNOList.
            unitID = intent.getIntExtra("unitID", -1);
            tv_location.setText(building);
        }
    }

    private void addBuildingAndRoomNORelation(String houseID) {
        // Only the building id and the room id go to the server; the unit number is not part of
        // this request.
        Call<ReturnReslut> call = apiServices.addBuildingAndRoomNO(buildingID, houseID);
        call.enqueue(new Callback<ReturnReslut>() {
            @Override
            public void onResponse(Call<ReturnReslut> call, Response<ReturnReslut> response) {
                if (response.body() != null) {
                    int code = response.body().getCode();
                    if (code == 1) {

                        Intent forward = new Intent(SelectRoomNoActivity.this, MainActivity.class);
                        // CLEAR_TOP clears any activities above an existing MainActivity in the
                        // task instead of stacking a second copy.
                        forward.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(forward);
                        finish();
                    } else if (code == 0) {
                        if (TextUtils.isEmpty(response.body().getMsg())) {
                            Toast.makeText(SelectRoomNoActivity.this, "失败原因未知", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(SelectRoomNoActivity.this, "失败原因 " + response.body().getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    int code = response.raw().code();
                    // HTTP 401 is handled apart from other statuses: after a toast, the user goes
                    // back to LoadingPageActivity and this screen closes. Other statuses use
                    // Utils.showWebErrorTip, not the InActivity variant used when loading.
                    if (code == 401) {
                        Toast.makeText(SelectRoomNoActivity.this, "错误代码:" + code + ",可能是session过期或未登录", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(SelectRoomNoActivity.this, LoadingPageActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    } else {
                        Utils.showWebErrorTip(SelectRoomNoActivity.this, code);
                    }

                }
            }

            @Override
            public void onFailure(Call<ReturnReslut> call, Throwable t) {
                Toast.makeText(SelectRoomNoActivity.this, "网络连接失败,访问服务器失败 ", Toast.LENGTH_LONG).show();
            }
        });

    }

    @Override
    protected void initData() {
        getRoomNOList();

    }

    private void getRoomNOList() {

        // Uses buildingID and unitID as set in findViews. The request is asynchronous, so the list
        // fills only when the reply arrives.
        Call<ReturnReslut> call = apiServices.getRoomNOList(buildingID, unitID);
        call.enqueue(new Callback<ReturnReslut>() {
            @Override
            public void onResponse(Call<ReturnReslut> call, Response<ReturnReslut> response) {
                if (response.body() != null) {
                    int code = response.body().getCode();
                    if (code == 1) {
                        String jsonString = JSONObject.toJSONString(response.body().getResult());
                        List<RoomBean> roomBeen = JSON.parseArray(jsonString, RoomBean.class);
                        adapter_room.bindData(roomBeen, true);
                    } else if (code == 0) {
                        if (TextUtils.isEmpty(response.body().getMsg())) {
                            Toast.makeText(SelectRoomNoActivity.this, "失败原因未知", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(SelectRoomNoActivity.this, "失败原因 " + response.body().getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    // A null body means a non-2xx HTTP status. Here 401 gets no special path,
                    // unlike in the add request.
                    int code = response.raw().code();
                    Utils.showWebErrorTipInActivity(SelectRoomNoActivity.this, code);
                }
            }

            @Override
            public void onFailure(Call<ReturnReslut> call, Throwable t) {
                Toast.makeText(SelectRoomNoActivity.this, "网络连接失败,访问服务器失败 ", Toast.LENGTH_LONG).show();
            }
        });


    }

    @Override
    protected void initView() {
        tv_titlebar_context.setText("选择房号");
        // INVISIBLE hides the right button but keeps its space in the title bar, unlike the GONE
        // used for the image buttons.
        btn_titlebar_right.setVisibility(View.INVISIBLE);
        imgBtn_titlebar_search.setVisibility(View.GONE);
        imgBtn_titlebar_right.setVisibility(View.GONE);
    }

    @Override
    protected void setListeners() {

    }

    @Override
    public void onClick(View view) {

    }
}
