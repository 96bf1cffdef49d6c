/*
 * Lists the user's complaint orders for the project id stored under CURRENTPROJECTID, split into
 * two segments: segment 0 asks for status 1, and segment 1 asks for statuses 2 and 3. Choosing a
 * segment clears the adapter and resets the paging fields, and each successful response moves
 * offset forward by the number of rows it returned. At most one list request is tracked in
 * listCall, and starting a new one cancels the previous one. Tapping a row opens one of three
 * detail screens, chosen by the row's status.
 */
package com.obnelia.neighborhoodapp.mine;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sevenheaven.segmentcontrol.SegmentControl;
import com.obnelia.neighborhoodapp.R;
import com.obnelia.neighborhoodapp.adapters.ComplaintOrderListAdapter;
import com.obnelia.neighborhoodapp.base.BaseActivity;
import com.obnelia.neighborhoodapp.beans.ComplaintOrderBean;
import com.obnelia.neighborhoodapp.beans.ReturnReslut;
import com.obnelia.neighborhoodapp.defined.PaginationListView;
import com.obnelia.neighborhoodapp.utils.ApiServices;
import com.obnelia.neighborhoodapp.utils.SharedPreferencesUtil;
import com.obnelia.neighborhoodapp.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyComplaintOrderActivity extends BaseActivity implements PaginationListView.OnLoadListener, PaginationListView.OnRefreshListener {

    private PaginationListView lv_complaintorder;
    private SegmentControl mSegmentHorzontal;
    private ApiServices apiServices;
    private Call<ReturnReslut> listCall; //未返回的列表请求
    /**
     * Number of rows already received for the current segment; the next request starts from here.
     */
    private int offset;
    /**
     * Page size sent with each request.
     */
    private int size;
    private int back;
    /**
     * Index of the current segment, reused by onLoad so that loading more stays in the same
     * segment.
     */
    private int type;
    private List<ComplaintOrderBean> datas;
    private ComplaintOrderListAdapter adapter_complaintorderlist;
    private long lastClick;


    @Override
    protected void findViews() {
        setContentView(R.layout.activity_mycomplaintorder);
        TAG = MyComplaintOrderActivity.class.getSimpleName();
        // These starting values match segment 0, which initData loads first.
        offset = 0;
        size = 2;
        back = 1;
        type = 0;
        apiServices = Utils.getApiServices("https://api.neighborhood.example:8080/services/v2/");
        lv_complaintorder = (PaginationListView) findViewById(R.id.lv_complaintorder);
        lv_complaintorder.setOnLoadListener(this);
        lv_complaintorder.setOnRefreshListener(this);
        datas = new ArrayList<>();
        adapter_complaintorderlist = new ComplaintOrderListAdapter(MyComplaintOrderActivity.this, datas, R.layout.item_workorder);
        lv_complaintorder.setAdapter(adapter_complaintorderlist);
        lv_complaintorder.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (System.currentTimeMillis() - lastClick > 1000L) {
                    lastClick = System.currentTimeMillis();
                    // List positions are one ahead of datas, so position i reads datas.get(i - 1).
                    int status = datas.get(i - 1).getStatus();
                    // Statuses 1, 2 and 3 open the registered, handled and evaluated detail
                    // screens, each given the row id as serviceId; any other status opens nothing.
                    if (status == 1) {
                        Intent intent0 = new Intent(MyComplaintOrderActivity.this, ComplaintOrderRegisteredDetailActivity.class);
                        intent0.putExtra("serviceId", datas.get(i - 1).getId());
                        startActivity(intent0);
                    } else if (status == 2) {
                        Intent intent1 = new Intent(MyComplaintOrderActivity.this, ComplaintOrderHandledDetailActivity.class);
                        intent1.putExtra("serviceId", datas.get(i - 1).getId());
                        startActivity(intent1);
                    } else if (status == 3) {
                        Intent intent2 = new Intent(MyComplaintOrderActivity.this, ComplaintOrderEvaluatedDetailActivity.class);
                        intent2.putExtra("serviceId", datas.get(i - 1).getId());
                        startActivity(intent2);
                    }
                }
            }
        });
        mSegmentHorzontal = (SegmentControl) findViewById(R.id.segment_control);
        mSegmentHorzontal.setOnSegmentControlClickListener(new SegmentControl.OnSegmentControlClickListener() {
            @Override
            public void onSegmentControlClick(int index) {
                // The adapter receives the new tab index before its data is cleared and refilled.
                adapter_complaintorderlist.setOperateType(index);
                switch (index) {
                    case 0:
                        // Paging restarts from zero, so after four rows were loaded in one
                        // segment, switching sends offset 0 for the other.
                        adapter_complaintorderlist.clearDataList();
                        offset = 0;
                        size = 2;
                        back = 1;
                        type = 0;
                        getComplaintDataList(0);
                        break;
                    case 1:
                        adapter_complaintorderlist.clearDataList();
                        offset = 0;
                        size = 2;
                        back = 1;
                        type = 1;
                        getComplaintDataList(1);
                        break;

                }
            }
        });
    }

    private void getComplaintDataList(int tabIndex) {
        // Falls back to "001" when no current project has been saved.
        String projecID = SharedPreferencesUtil.getStringData(MyComplaintOrderActivity.this,"CURRENTPROJECTID", "001");
        long datetime = System.currentTimeMillis();
        List<Integer> statusList =new ArrayList<>();
        // Any tabIndex other than 0 or 1 sends an empty status list.
        if (tabIndex == 0) {
            statusList.add(1);
        } else if (tabIndex == 1) {
            statusList.add(2);
            statusList.add(3);
        }
        // 换分段或再次加载时丢弃未返回的上一次请求,免得它的结果混入
        if (listCall != null) {
            listCall.cancel();
        }
        // The new call replaces the cancelled one, so only its response can change offset or the
        // adapter.
        listCall = apiServices.getComplaintList(datetime, offset, size, back, projecID, statusList);
        listCall.enqueue(new Callback<ReturnReslut>() {
            @Override
            public void onResponse(Call<ReturnReslut> call, Response<ReturnReslut> response) {
                if (response.body() != null) {
                    int code = response.body().getCode();
                    if (code == 1) {
                        String jsonString = JSONObject.toJSONString(response.body().getResult());
                        List<ComplaintOrderBean> complaintList = JSON.parseArray(jsonString,ComplaintOrderBean.class);
                        // For example, offset 2 plus a returned page of 2 rows makes the next
                        // request start at 4, while a short page of 1 row makes it start at 3.
                        offset = offset + complaintList.size();
                        adapter_complaintorderlist.bindData(complaintList,false);
                    } else if (code == 0) {
                        if (TextUtils.isEmpty(response.body().getMsg())) {
                            Toast.makeText(MyComplaintOrderActivity.this, "失败原因未知", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(MyComplaintOrderActivity.this, "失败原因 " + response.body().getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    int code = response.raw().code();
                    Utils.showWebErrorTipInActivity(MyComplaintOrderActivity.this, code);
                }
            }

            @Override
            public void onFailure(Call<ReturnReslut> call, Throwable t) {
                // Cancelling a call ends it in onFailure; returning here keeps an intended cancel
                // from showing the network error toast.
                if (call.isCanceled()) {
                    return;
                }
                Toast.makeText(MyComplaintOrderActivity.this, "网络连接失败,访问服务器失败 ", Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    protected void initData() {
        // Loads the first page of segment 0, using the paging values set in findViews.
        getComplaintDataList(0);
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void setListeners() {

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onLoad() {
        // Requests the next page of the current segment from the stored offset; loadComplete runs
        // right after the request is queued, not when its response arrives.
        getComplaintDataList(type);
        lv_complaintorder.loadComplete();
    }

    @Override
    public void onRefresh() {
        // Ends the refresh gesture without sending a new request.
        lv_complaintorder.refreshComplete();
    }
}
