/*
 * Lists the repair work orders of the current neighborhood in a paginated list with two segments:
 * statuses 1–3 on tab 0 and statuses 4–5 on tab 1. The segment listener, onLoad and
 * getServiceDataList share the paging state (offset, size, back, type). offset grows by each
 * page's item count, and a segment switch resets it to 0 and clears the rows. listCall holds the
 * in-flight request so a new fetch cancels the previous one, and its cancellation is not reported
 * as an error. Tapping a row opens a detail screen chosen by the order's status, passing its id as
 * serviceId.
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
import com.obnelia.neighborhoodapp.adapters.WorkOrderListAdapter;
import com.obnelia.neighborhoodapp.base.BaseActivity;
import com.obnelia.neighborhoodapp.beans.ReturnReslut;
import com.obnelia.neighborhoodapp.beans.ServiceOrderBean;
import com.obnelia.neighborhoodapp.defined.PaginationListView;
import com.obnelia.neighborhoodapp.utils.ApiServices;
import com.obnelia.neighborhoodapp.utils.SharedPreferencesUtil;
import com.obnelia.neighborhoodapp.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/*
*  维修页面 Activity
 */
public class MyWorkOrderActivity extends BaseActivity implements PaginationListView.OnLoadListener, PaginationListView.OnRefreshListener{

    private SegmentControl mSegmentHorzontal;
    private PaginationListView lv_workorder;
    private WorkOrderListAdapter adapter_workorderlist;
    private List<ServiceOrderBean> datas;
    private ApiServices apiServices;
    private Call<ReturnReslut> listCall; //未返回的列表请求



    private int offset;             //请求的开始位置
    private int size;               //每次请求的结果数量
    private int back;               //查询方向（与offset共同使用）
    private int type;               //请求的工单类型



    @Override
    protected void findViews() {
        setContentView(R.layout.activity_myworkorder);
        TAG = MyWorkOrderActivity.class.getSimpleName();

        // Initial paging state: start at 0, two items per request, back 1 and type 0, matching the
        // first segment that initData loads.
        offset = 0;
        size = 2;
        back = 1;
        type = 0;
        lv_workorder = (PaginationListView) findViewById(R.id.lv_workorder);
        // This activity serves as both the load-more and pull-to-refresh listener of the list.
        lv_workorder.setOnLoadListener(this);
        lv_workorder.setOnRefreshListener(this);

        apiServices = Utils.getApiServices("https://api.neighborhood.example:8080/services/v2/");

        datas = new ArrayList<>();

        adapter_workorderlist = new WorkOrderListAdapter(this, datas,R.layout.item_workorder);
        lv_workorder.setAdapter(adapter_workorderlist);


        mSegmentHorzontal = (SegmentControl)findViewById(R.id.segment_control);
        mSegmentHorzontal.setOnSegmentControlClickListener(new SegmentControl.OnSegmentControlClickListener() {
            @Override
            public void onSegmentControlClick(int index) {
                // The adapter is told the tab index before the reload.
                adapter_workorderlist.setOperateType(index);
                switch(index)
                {
                    // Each case restarts paging at offset 0 and clears the shown rows, so a new
                    // tab's results don't append to the old tab's rows; type records the tab for
                    // later onLoad calls.
                    case 0:
                        offset = 0;
                        size = 2;
                        back = 1;
                        type = 0;
                        adapter_workorderlist.clearDataList();
                        getServiceDataList(0);
                        break;
                    case 1:
                        offset = 0;
                        size = 2;
                        back = 1;
                        type = 1;
                        adapter_workorderlist.clearDataList();
                        getServiceDataList(1);
                        break;
                }
            }
        });

    }

    @Override
    protected void initData() {
        //获取当前用户所属维修工单列表从网络
        getServiceDataList(0);

    }

    @Override
    protected void initView() {
        lv_workorder.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The entry is read from datas at position - 1; its status (1 to 5) picks the
                // detail screen, the order id goes along as the serviceId extra, and any other
                // status opens nothing.
                int statusID = datas.get(position - 1).getStatus();
                if(statusID == 1)
                {
                    //维修已登记
                    Intent forward = new Intent(MyWorkOrderActivity.this, WorkOrderRegisteredDetailActivity.class);
                    forward.putExtra("serviceId", datas.get(position - 1).getId());
                    startActivity(forward);
                }else if(statusID == 2)
                {
                    //维修已分配
                    Intent forward = new Intent(MyWorkOrderActivity.this, WorkOrderAssignedDetailActivity.class);
                    forward.putExtra("serviceId", datas.get(position - 1).getId());
                    startActivity(forward);
                }else if(statusID == 3)
                {
                    //维修正在处理
                    Intent forward = new Intent(MyWorkOrderActivity.this, WorkOrderAcceptedDetailActivity.class);
                    forward.putExtra("serviceId", datas.get(position - 1).getId());
                    startActivity(forward);
                }else if(statusID == 4)
                {
                    //维修已处理
                    Intent forward = new Intent(MyWorkOrderActivity.this, WorkOrderHandledDetailActivity.class);
                    forward.putExtra("serviceId", datas.get(position - 1).getId());
                    startActivity(forward);
                }else if(statusID == 5)
                {
                    //已评价
                    Intent forward = new Intent(MyWorkOrderActivity.this, WorkOrderEvaluatedDetailActivity.class);
                    forward.putExtra("serviceId", datas.get(position - 1).getId());
                    startActivity(forward);
                }

            }
        });


    }

    @Override
    protected void setListeners() {

    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onRefresh(){

        //刷新完毕
        lv_workorder.refreshComplete();
    }

    @Override
    public void onLoad() {
        // Requests the next page of the current tab, starting at the offset advanced by the
        // previous replies.
        getServiceDataList(type);
        lv_workorder.loadComplete();
    }



    /**
     * 获取服务列表数据
     * @param tabIndex 当前选中的分段索引
     */
    private void getServiceDataList(int tabIndex) {
        //1、获取当前小区ID
        String projecID = SharedPreferencesUtil.getStringData(this, "CURRENTPROJECTID", "001");

        //2、获取当前时间
        long datetime = System.currentTimeMillis();

        // Tab 0 requests statuses 1, 2 and 3, tab 1 requests 4 and 5, and any other index sends an
        // empty list.
        List<Integer> statusList =  new ArrayList<Integer>();

        if(tabIndex == 0)
        {
            //维修已登记
            statusList.add(1);
            //维修已分配
            statusList.add(2);
            //维修正在处理
            statusList.add(3);
        }else if(tabIndex == 1)
        {
            //维修已处理
            statusList.add(4);
            //已评价
            statusList.add(5);
        }


        //获取当前小区的维修工单列表从网络; 换分段或再次加载时丢弃未返回的上一次请求,免得它的结果混入
        if (listCall != null) {
            listCall.cancel();
        }
        // The query carries the current time, the paging state and the current project id, which
        // falls back to "001" when no neighborhood has been stored.
        listCall = apiServices.getServicesList(datetime, offset, size, back, projecID, statusList);
        listCall.enqueue(new Callback<ReturnReslut>() {
            @Override
            public void onResponse(Call<ReturnReslut> call, Response<ReturnReslut> response) {
                if(response.body() != null)
                {
                    int code = response.body().getCode();
                    if(code == 1)
                    {
                        String jsonString = JSONObject.toJSONString(response.body().getResult());
                        // Result is reserialized and parsed into typed beans; offset then grows by
                        // the item count, so two full pages of 2 move it 0 to 2 to 4.
                        List<ServiceOrderBean> dataList = JSON.parseArray(jsonString, ServiceOrderBean.class);

                        //每次请求的偏移量 = 每次请求条数的累加
                        offset += dataList.size();

                        adapter_workorderlist.bindData(dataList, false);

                    }else if(code == 0){
                        // An empty or null message falls back to a generic unknown-reason toast.
                        if (TextUtils.isEmpty(response.body().getMsg()) ){
                            Toast.makeText(MyWorkOrderActivity.this, "失败原因未知", Toast.LENGTH_SHORT).show();
                        }else {
                            Toast.makeText(MyWorkOrderActivity.this, "失败原因 " + response.body().getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }else{
                    // A null body means a non-2xx reply, so the raw HTTP status goes to the shared
                    // error tip.
                    int code = response.raw().code();
                    Utils.showWebErrorTipInActivity(MyWorkOrderActivity.this, code);
                }
            }

            @Override
            public void onFailure(Call<ReturnReslut> call, Throwable t) {
                // Retrofit reports a cancelled call through onFailure, so returning here keeps a
                // superseded request from showing a network error toast.
                if (call.isCanceled()) {
                    return;
                }
                Toast.makeText(MyWorkOrderActivity.this, "网络连接失败,访问服务器失败 ", Toast.LENGTH_LONG).show();
            }
        });

    }



}
