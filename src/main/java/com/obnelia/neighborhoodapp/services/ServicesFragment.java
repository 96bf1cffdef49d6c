/*
 * Builds the services tab: a fixed list of six entries, where a tap either opens a screen or shows
 * a placeholder dialog. fillViewAndData creates the project list and API client, starts the
 * asynchronous neighborhood request and wires the list. The request callback fills the shared
 * projects list with the returned ids. The repair and complaint entries read that list at tap time
 * to decide whether to save the single project as CURRENTPROJECTID and open the screen directly,
 * or to send the user to MyNeighborhoodsActivity to choose one. Taps that come within a second of
 * the last accepted tap are ignored through lastClick.
 */
package com.obnelia.neighborhoodapp.services;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.obnelia.neighborhoodapp.R;
import com.obnelia.neighborhoodapp.adapters.ServicesListAdapter;
import com.obnelia.neighborhoodapp.base.BaseFragment;
import com.obnelia.neighborhoodapp.beans.NeighborhoodBean;
import com.obnelia.neighborhoodapp.beans.ReturnReslut;
import com.obnelia.neighborhoodapp.beans.ServicesBean;
import com.obnelia.neighborhoodapp.defined.CustomDialog;
import com.obnelia.neighborhoodapp.mine.MyNeighborhoodsActivity;
import com.obnelia.neighborhoodapp.utils.ApiServices;
import com.obnelia.neighborhoodapp.utils.ConstantValue;
import com.obnelia.neighborhoodapp.utils.SharedPreferencesUtil;
import com.obnelia.neighborhoodapp.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ServicesFragment extends BaseFragment {
    private ListView lv_services; //服务列表
    private Intent forward = null;
    /**
     * Holds the project ids from the neighborhood request and stays empty until the reply arrives.
     * It is recreated on each fillViewAndData, so ids are not duplicated across calls.
     */
    private ArrayList<String> projects;
    private ApiServices apiServices;

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container) {
        TAG = "服务";
        return inflater.inflate(R.layout.fragment_services, container, false);
    }

    @Override
    public void fillViewAndData() {
        // Both must exist before getMyNeighborhoodList runs, since the request uses apiServices
        // and its callback appends to projects.
        projects = new ArrayList<>();
        apiServices = Utils.getApiServices("https://api.example:8080/services/v2/");

        // The list is looked up through the activity's view tree, so the inflated fragment layout
        // must already be attached when this runs.
        lv_services = (ListView) getActivity().findViewById(R.id.lv_services);
        // The request is only started here; until its callback runs, projects is empty and a
        // repair or complaint tap takes the chooser branch.
        getMyNeighborhoodList();
        // The order of these six entries fixes the switch positions below: 0 repair, 1 complaint,
        // 2 contact, 3 payment, 4 car permit, 5 consultation.
        List<ServicesBean> datas = new ArrayList<>();
        datas.add(new ServicesBean(R.drawable.services_repair, "物业报修", "维修,保洁等贴心服务"));
        datas.add(new ServicesBean(R.drawable.services_complaint, "投诉", "我有意见"));
        datas.add(new ServicesBean(R.drawable.services_contact, "联系物业", "指尖上的社区生活"));
        datas.add(new ServicesBean(R.drawable.services_pay, "物业缴费", "轻松缴费"));
        datas.add(new ServicesBean(R.drawable.services_carid, "车证申请", "一键申请,方便快捷"));
        datas.add(new ServicesBean(R.drawable.services_consult, "咨询", "贴心服务"));
        ServicesListAdapter adapter_service = new ServicesListAdapter(mActivity, datas, R.layout.item_services);

        lv_services.setAdapter(adapter_service);

        lv_services.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A one-second debounce. Example: an accepted tap at 5000 ms followed by one at
                // 5800 ms is dropped, because 800 is not over 1000. Dropped taps do not move
                // lastClick.
                if ((System.currentTimeMillis() - lastClick) > 1000) {
                    lastClick = System.currentTimeMillis();
                    switch (position) {
                        case 0: //"物业报修"
                            // 只有一个小区时不用显示小区列表

                            if (projects.size() == 1) {
                                SharedPreferencesUtil.saveStringData(mActivity, "CURRENTPROJECTID", projects.get(0));
                                Intent forward = new Intent(mActivity, PropertyServicesActivity.class);
                                forward.putExtra("activityName", ConstantValue.services[0]);
                                SharedPreferencesUtil.saveStringData(mActivity, "ACTIVITYNAME", ConstantValue.services[0]);
                                startActivity(forward);
                            } else {
                                // Zero or several projects lead to the neighborhood chooser with
                                // its add button hidden, carrying the activity name so the chooser
                                // can continue to the chosen service.
                                Intent forward = new Intent(mActivity, MyNeighborhoodsActivity.class);
                                forward.putExtra("activityName", ConstantValue.services[0]);
                                forward.putExtra("SHOWADDBUTTON", false);
                                SharedPreferencesUtil.saveStringData(mActivity, "ACTIVITYNAME", ConstantValue.services[0]);
                                startActivity(forward);
                            }
                            break;
                        case 1: //"投诉"
                            // 只有一个小区时不用显示小区列表
                            if (projects.size() == 1) {

                                SharedPreferencesUtil.saveStringData(mActivity, "CURRENTPROJECTID", projects.get(0));
                                Intent forward = new Intent(mActivity, ComplaintActivity.class);
                                forward.putExtra("activityName", ConstantValue.services[1]);
                                SharedPreferencesUtil.saveStringData(mActivity, "ACTIVITYNAME", ConstantValue.services[1]);
                                startActivity(forward);
                            } else {
                                Intent forward = new Intent(mActivity, MyNeighborhoodsActivity.class);
                                forward.putExtra("activityName", ConstantValue.services[1]);
                                forward.putExtra("SHOWADDBUTTON", false);
                                SharedPreferencesUtil.saveStringData(mActivity, "ACTIVITYNAME", ConstantValue.services[1]);
                                startActivity(forward);
                            }
                            break;
                        case 2: //"联系物业"
                            // Contact does not check projects; ContactPropertyActivity reads
                            // CURRENTPROJECTID itself, which the callback or an earlier repair or
                            // complaint tap may have set.
                            Intent forward = new Intent(mActivity, ContactPropertyActivity.class);
                            startActivity(forward);
                            break;
                        case 3: //"物业缴费"
                            // Positions 3 to 5 open no screen and only show the placeholder
                            // dialog.
                            showTodoDialog();
                            break;
                        case 4: //"车证申请"
                            showTodoDialog();
                            break;
                        case 5: //"咨询"
                            showTodoDialog();
                            break;
                    }

                }
            }
        });
    }

    /**
     * Puts content into the arguments bundle under ARGS, which the framework restores when it
     * recreates the fragment.
     */
    public static ServicesFragment newInstance(String content) {
        Bundle args = new Bundle();
        args.putString("ARGS", content);
        ServicesFragment fragment = new ServicesFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds a dialog with a title, a message and one button that only dismisses it.
     */
    private void showTodoDialog()
    {
        CustomDialog.Builder builder = new CustomDialog.Builder(mActivity);
        builder.setMessage("程序员正抛家舍业,日夜开发此功能,敬请期待!");
        builder.setTitle("正在开发中...");
        builder.setPositiveButton("知道了",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create(true,true).show();
    }


    private void getMyNeighborhoodList() {
        Call<ReturnReslut> call = apiServices.getNeighborhoodList(1, 0);
        call.enqueue(new Callback<ReturnReslut>() {
                         @Override
                         public void onResponse(Call<ReturnReslut> call, Response<ReturnReslut> response) {
                             if (response.body() != null) {
                                 int code = response.body().getCode();
                                 // On code 1 every returned id is appended in server order; when
                                 // exactly one comes back it is also cached as CURRENTPROJECTID at
                                 // once. An empty or null list leaves projects empty.
                                 if (code == 1) {
                                     String jsonString = JSONObject.toJSONString(response.body().getResult());
                                     List<NeighborhoodBean> dataList =
                                             JSON.parseArray(jsonString, NeighborhoodBean.class);
                                     if (dataList != null && dataList.size() > 0) {
                                         if (dataList.size() == 1) { //只有一个小区, 缓存数据
                                             projects.add(dataList.get(0).getId());
                                             SharedPreferencesUtil.saveStringData(mActivity, "CURRENTPROJECTID", dataList.get(0).getId());
                                         } else { //有多个小区
                                             for (int i = 0; i < dataList.size(); i++) {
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
                                 // A null body means Retrofit saw a non-2xx status, which is
                                 // passed on to the error tip.
                                 int code = response.raw().code();
                                 Utils.showWebErrorTip(mActivity, code);
                             }
                         }

                         @Override
                         public void onFailure(Call<ReturnReslut> call, Throwable t) {
                             // Runs when the request fails with no HTTP reply, leaving projects
                             // empty, so later repair and complaint taps go to the chooser.
                             Toast.makeText(mActivity, "网络连接失败,访问服务器失败 ", Toast.LENGTH_LONG).show();
                         }
                     }

        );
    }

    /**
     * Starts at 0, so the first tap always passes the debounce check.
     */
    private long lastClick;

}
