/*
 * Builds the "mine" tab: it shows the app version, fills a six-row menu and wires up the menu
 * rows, the logout button and a phone-dial popup. During setup it sends an asynchronous request
 * for the user's neighborhoods and keeps the returned ids in projects. Rows 1 and 2 branch on that
 * list: with exactly one id they open the order screen directly, otherwise they open the
 * neighborhood chooser without its add button. Most rows both pass their row name as an extra and
 * persist it under ACTIVITYNAME before starting a screen. fillViewAndData looks up every view in
 * contextView, so it relies on initView having run first.
 */
package com.obnelia.neighborhoodapp.mine;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.facebook.drawee.view.SimpleDraweeView;
import com.obnelia.neighborhoodapp.R;
import com.obnelia.neighborhoodapp.adapters.MineListAdapter;
import com.obnelia.neighborhoodapp.base.BaseFragment;
import com.obnelia.neighborhoodapp.beans.MineBean;
import com.obnelia.neighborhoodapp.beans.NeighborhoodBean;
import com.obnelia.neighborhoodapp.beans.ReturnReslut;
import com.obnelia.neighborhoodapp.defined.DailerPopWin;
import com.obnelia.neighborhoodapp.login.LoadingPageActivity;
import com.obnelia.neighborhoodapp.utils.ApiServices;
import com.obnelia.neighborhoodapp.utils.ConstantValue;
import com.obnelia.neighborhoodapp.utils.DeviceUtils;
import com.obnelia.neighborhoodapp.utils.SharedPreferencesUtil;
import com.obnelia.neighborhoodapp.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MineFragment extends BaseFragment {
    private ListView lv_mine;
    private TextView btn_exitApp;
    /**
     * Time of the last accepted menu click, used to drop clicks that come less than one second
     * after it.
     */
    private long lastClick;
    private ApiServices apiServices;
    private TextView tv_versionName;
    private View contextView;
    private SimpleDraweeView fresco_head;
    /**
     * Ids of the user's neighborhoods, filled by getMyNeighborhoodList; it stays empty until that
     * response arrives, and an empty list takes the same branch as several ids.
     */
    private List<String> projects;


    /**
     * fillViewAndData reads the "ARGS" value back as the title bar text, so it needs the fragment
     * to carry these arguments.
     */
    public static MineFragment newInstance(String content) {
        Bundle args = new Bundle();
        args.putString("ARGS", content);
        MineFragment fragment = new MineFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container) {
        TAG = "我的";
        contextView = inflater.inflate(R.layout.fragment_mine, container, false);
        return contextView;
    }

    @Override
    public void fillViewAndData() {
        // Created before the request is sent, so the callback always has a list to clear and fill.
        projects = new ArrayList<>();
        // apiServices must be assigned here, before getMyNeighborhoodList uses it a few lines
        // below.
        apiServices = Utils.getApiServices("https://api.neighborhood.example:8080/services/v2/");
        lv_mine = (ListView) contextView.findViewById(R.id.lv_mine);
        btn_exitApp = (TextView) contextView.findViewById(R.id.btn_exitApp);
        tv_versionName = (TextView) contextView.findViewById(R.id.tv_versionName);
        String versionName = DeviceUtils.getVersionName(mActivity);
        // When no version name is found, the label keeps whatever text the layout gives it.
        if (!TextUtils.isEmpty(versionName)) {
            tv_versionName.setText(versionName);
        }
        getMyNeighborhoodList();
        // Row order must match the switch cases below and the ConstantValue.names indexes 0 to 5
        // used there.
        List<MineBean> datas = new ArrayList<>();
        datas.add(new MineBean(R.drawable.mine_nb, ConstantValue.names[0]));
        datas.add(new MineBean(R.drawable.mine_services, ConstantValue.names[1]));
        datas.add(new MineBean(R.drawable.mine_complaint, ConstantValue.names[2]));
        datas.add(new MineBean(R.drawable.mine_carid, ConstantValue.names[3]));
        datas.add(new MineBean(R.drawable.mine_pwd, ConstantValue.names[4]));
        datas.add(new MineBean(R.drawable.mine_phone, ConstantValue.names[5]));
        MineListAdapter adapter_mine = new MineListAdapter(mActivity, datas, R.layout.item_mine);
        lv_mine.setAdapter(adapter_mine);
        lv_mine.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Debounce, for example: last accepted click at t=5000 ms, a tap at 5800 is
                // ignored, and a tap at 6001 is handled and becomes the new lastClick.
                if (System.currentTimeMillis() - lastClick > 1000L) {
                    lastClick = System.currentTimeMillis();
                    switch (i) {
                        case 0:
                            Intent intent0 = new Intent(mActivity, MyNeighborhoodsActivity.class);
                            intent0.putExtra("activityName", ConstantValue.names[0]);
                            SharedPreferencesUtil.saveStringData(mActivity, "ACTIVITYNAME", ConstantValue.names[0]);
                            startActivity(intent0);
                            break;
                        case 1:
                            // With exactly one project, its id was already saved as
                            // CURRENTPROJECTID by the list callback, so the order screen can open
                            // straight away; zero or several ids open the chooser instead, with
                            // SHOWADDBUTTON false.
                            if (projects.size()==1) {
                                Intent intent1 = new Intent(mActivity, MyWorkOrderActivity.class);
                                intent1.putExtra("activityName", ConstantValue.names[1]);
                                SharedPreferencesUtil.saveStringData(mActivity, "ACTIVITYNAME", ConstantValue.names[1]);
                                startActivity(intent1);
                            }else {
                                Intent intent1 = new Intent(mActivity, MyNeighborhoodsActivity.class);
                                intent1.putExtra("activityName", ConstantValue.names[1]);
                                intent1.putExtra("SHOWADDBUTTON",false);
                                SharedPreferencesUtil.saveStringData(mActivity, "ACTIVITYNAME", ConstantValue.names[1]);
                                startActivity(intent1);

                            }
                            break;
                        case 2:
                            // Same single-project rule as row 1, for complaint orders.
                            if (projects.size()==1) {
                                Intent intent2 = new Intent(mActivity, MyComplaintOrderActivity.class);
                                intent2.putExtra("activityName", ConstantValue.names[2]);
                                SharedPreferencesUtil.saveStringData(mActivity, "ACTIVITYNAME", ConstantValue.names[2]);
                                startActivity(intent2);
                            }else {
                                Intent intent1 = new Intent(mActivity, MyNeighborhoodsActivity.class);
                                intent1.putExtra("activityName", ConstantValue.names[2]);
                                intent1.putExtra("SHOWADDBUTTON",false);
                                SharedPreferencesUtil.saveStringData(mActivity, "ACTIVITYNAME", ConstantValue.names[2]);
                                startActivity(intent1);

                            }

                            break;
                        case 3:
                            // Row 3 only shows a toast and opens nothing.
                            Toast.makeText(mActivity, "正在开发中，敬请期待", Toast.LENGTH_LONG).show();
                            break;
                        case 4:
                            // Row 4 is the only row that starts its screen without an activityName
                            // extra or an ACTIVITYNAME entry.
                            Intent intent4 = new Intent(mActivity, PasswordmodifyActivity.class);
                            startActivity(intent4);
                            break;
                        case 5:
                            // The popup's button calls onClickListener, which dials phoneNumber;
                            // assigning phoneNumber here, before showing, makes the dialed number
                            // the same as the displayed one.
                            final DailerPopWin dialerPopWin = new DailerPopWin(mActivity,
                                    onClickListener);
                            phoneNumber = "010-55550100";
                            // The popup's title is hidden and its btn_pick_photo button is reused
                            // to show the number in red.
                            dialerPopWin.ll_title.setVisibility(View.GONE);
                            dialerPopWin.btn_pick_photo.setText(phoneNumber);
                            dialerPopWin.btn_pick_photo.setTextColor(Color.parseColor("#ff0000"));
                            dialerPopWin.showAtLocation(contextView, Gravity.CENTER, 0, 0);
                            break;

                    }
                }
            }
        });
        btn_exitApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Logout: code 1 blanks the stored AccountId and AccountPwd, starts
                // LoadingPageActivity with CLEAR_TOP and finishes the host activity; code 0 shows
                // the server message or a generic toast; any other code does nothing.
                apiServices.loginOut().enqueue(new Callback<ReturnReslut>() {
                    @Override
                    public void onResponse(Call<ReturnReslut> call, Response<ReturnReslut> response) {
                        if (response.body()!= null){
                            int code = response.body().getCode();
                            if (code == 1){
                                SharedPreferencesUtil.saveStringData(mActivity,"AccountId","");
                                SharedPreferencesUtil.saveStringData(mActivity,"AccountPwd","");
                                Intent intent = new Intent(mActivity, LoadingPageActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                mActivity.startActivity(intent);
                                getActivity().finish();
                            }else if (code == 0){
                                if (TextUtils.isEmpty(response.body().getMsg())) {
                                    Toast.makeText(mActivity, "失败原因未知", Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(mActivity, "失败原因 " + response.body().getMsg(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }else {
                            // When there is no body, the raw HTTP status code is handed to
                            // showWebErrorTip.
                            int code = response.raw().code();
                            Utils.showWebErrorTip(mActivity,code);
                        }
                    }

                    @Override
                    public void onFailure(Call<ReturnReslut> call, Throwable t) {
                        // Reached on transport failures such as no connection, not on HTTP error
                        // statuses.
                        Toast.makeText(mActivity, "网络连接失败,访问服务器失败 ", Toast.LENGTH_LONG).show();
                    }
                });

            }
        });
        setTitlebarContext(getArguments().getString("ARGS"));
    }
    /**
     * Requests the neighborhood list with arguments 1 and 0 and replaces projects with the
     * returned ids; a single result is also saved as CURRENTPROJECTID, which
     * MyComplaintOrderActivity reads as its project id.
     */
    private void getMyNeighborhoodList() {
        apiServices.getNeighborhoodList(1, 0).enqueue(new Callback<ReturnReslut>() {
            @Override
            public void onResponse(Call<ReturnReslut> call, Response<ReturnReslut> response) {
                if (response.body() != null) {
                    int code = response.body().getCode();
                    if (code == 1) {
                        // Cleared only on a success code, so a failed response leaves earlier ids
                        // in place.
                        projects.clear();
                        // The result object is serialized back to JSON text and then parsed as a
                        // NeighborhoodBean array.
                        String jsonString = JSONObject.toJSONString(response.body().getResult());
                        List<NeighborhoodBean> dataList = JSON.parseArray(jsonString, NeighborhoodBean.class);
                        // A null or empty list leaves projects empty after the clear, and
                        // CURRENTPROJECTID is left unchanged.
                        if (dataList == null || dataList.size() <= 0) {
                        } else {
                            if (dataList.size()==1){
                                projects.add(dataList.get(0).getId());
                                SharedPreferencesUtil.saveStringData(mActivity, "CURRENTPROJECTID", dataList.get(0).getId());
                            }else {
                                // With several results every id is kept, but none is saved as the
                                // current project.
                                for (int i=0;i<dataList.size();i++){
                                    projects.add(dataList.get(i).getId());
                                }
                            }
                        }

                    } else if (code == 0) {
                        if (TextUtils.isEmpty(response.body().getMsg())) {
                            Toast.makeText(mActivity, "失败原因未知", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(mActivity, "失败原因 " + response.body().getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    int code = response.raw().code();
                    Utils.showWebErrorTip(mActivity, code);
                }
            }

            @Override
            public void onFailure(Call<ReturnReslut> call, Throwable t) {
                Toast.makeText(mActivity, "网络连接失败,访问服务器失败 ", Toast.LENGTH_LONG).show();
            }
        });
    }
    /**
     * Set when row 5 is tapped and read by the dial listener below.
     */
    private String phoneNumber;
    /**
     * Only btn_pick_photo is handled. ACTION_DIAL opens the dialer with the number filled in and
     * does not place the call. Any exception from starting it, such as no app handling the intent,
     * is printed and ignored.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btn_pick_photo:
                    try {
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mActivity.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }

        }
    };
}
