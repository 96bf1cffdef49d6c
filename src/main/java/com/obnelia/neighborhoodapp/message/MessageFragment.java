/*
 * Shows a paged list of notices in a MsgPageListView and opens a detail screen for the notice that
 * is tapped. fillViewAndData resets the paging state, wires up the adapter and the click handler,
 * and asks for the first page. Each later page is requested when the list view calls onLoad.
 * getNotifyListData is the one fetch path: it sends the current offset and page size, moves offset
 * forward by the number of items returned, and hands those items to the adapter. offset, size and
 * back are shared by successive requests, so offset grows only after a non-empty page arrives.
 */
package com.obnelia.neighborhoodapp.message;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.facebook.drawee.view.SimpleDraweeView;
import com.obnelia.neighborhoodapp.R;
import com.obnelia.neighborhoodapp.adapters.MessageListAdapter;
import com.obnelia.neighborhoodapp.base.BaseFragment;
import com.obnelia.neighborhoodapp.beans.MSGBean;
import com.obnelia.neighborhoodapp.beans.NeighborhoodBean;
import com.obnelia.neighborhoodapp.beans.ReturnReslut;
import com.obnelia.neighborhoodapp.defined.MsgPageListView;
import com.obnelia.neighborhoodapp.utils.ApiServices;
import com.obnelia.neighborhoodapp.utils.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 信息首页
 */
public class MessageFragment extends BaseFragment implements MsgPageListView.OnLoadListener {
    private MessageListAdapter adapter_message;
    private MsgPageListView lv_message;
    private SimpleDraweeView frsco_Image;
    private ApiServices apiServices;
    /**
     * Backing list given to the adapter; item clicks index into it by position.
     */
    private List<MSGBean> datas;
    /**
     * Neighborhood ids collected by getMyNeighborhoodList, one per returned NeighborhoodBean.
     */
    private List<String> projects;
    /**
     * Page size sent with every notice request; fillViewAndData sets it to 2.
     */
    private int size;
    /**
     * Number of notices received so far, used as the start position of the next page request.
     */
    private int offset;
    /**
     * Passed unchanged as the third paging argument of getNotifyList; fillViewAndData sets it to
     * 1.
     */
    private int back;


    /**
     * Stores content under the "ARGS" key; fillViewAndData reads it back as the title bar text.
     */
    public static MessageFragment newInstance(String content) {
        Bundle args = new Bundle();
        args.putString("ARGS", content);
        MessageFragment fragment = new MessageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container) {
        TAG = "消息";
        // attachToRoot is false because the fragment machinery attaches the returned view, not
        // this method.
        return inflater.inflate(R.layout.fragment_message, container, false);
    }

    @Override
    public void fillViewAndData() {
        // Paging restarts at the first item each time the view is filled, with 2 items per page.
        offset = 0;
        size = 2;
        back = 1;
        projects = new ArrayList<>();
        lv_message = (MsgPageListView) getActivity().findViewById(R.id.lv_message);
        // The fragment becomes the load listener, so the list view's requests for more items
        // arrive in onLoad.
        lv_message.setOnLoadListener(this);
        apiServices = Utils.getApiServices("https://api.neighborhood.example:8080/services/v2/");
        datas = new ArrayList<>();
        adapter_message = new MessageListAdapter(mActivity, datas, R.layout.item_msg);
        lv_message.setAdapter(adapter_message);
        lv_message.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Passes the tapped notice's id and project name under the same keys that
                // NotifyDetailMsgActivity reads in findViews.
                Intent forward = new Intent(mActivity, NotifyDetailMsgActivity.class);
                forward.putExtra("id", datas.get(i).getId());
                forward.putExtra("projectName", datas.get(i).getProjectName());
                startActivity(forward);
            }
        });
        // First page request; true is forwarded to the adapter's bindData to mark the initial
        // load.
        getNotifyListData(true);
        setTitlebarContext(getArguments().getString("ARGS"));
    }

    /**
     * Fetches the neighborhood list and appends each entry's id to projects. If at least one entry
     * came back, it reloads the notices as a first load. A code of 0 shows the server's message,
     * or a generic one if that is empty; a missing body shows a tip for the HTTP status; any other
     * code shows nothing.
     */
    private void getMyNeighborhoodList() {
        apiServices.getNeighborhoodList(1, 0).enqueue(new Callback<ReturnReslut>() {
            @Override
            public void onResponse(Call<ReturnReslut> call, Response<ReturnReslut> response) {
                if (response.body() != null) {
                    int code = response.body().getCode();
                    if (code == 1) {
                        // getResult's value is turned back into JSON text so fastjson can parse it
                        // into a list of beans.
                        String jsonString = JSONObject.toJSONString(response.body().getResult());
                        List<NeighborhoodBean> dataList = JSON.parseArray(jsonString, NeighborhoodBean.class);
                        if (dataList != null && dataList.size() > 0) {
                            for (int i = 0; i < dataList.size(); i++) {
                                projects.add(dataList.get(i).getId());
                            }
                            getNotifyListData(true);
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
     * Requests one page of up to size notices, starting at offset and stamped with the current
     * time. first is true from fillViewAndData and getMyNeighborhoodList and false from onLoad,
     * and is passed on to bindData. enqueue runs the call asynchronously, so offset and the
     * adapter are updated later, inside the callbacks.
     */
    private void getNotifyListData(final boolean first) {

        long datetime = System.currentTimeMillis();
        try {
            apiServices.getNotifyList(datetime, offset, size, back, null).enqueue(new Callback<ReturnReslut>() {
                @Override
                public void onResponse(Call<ReturnReslut> call, Response<ReturnReslut> response) {
                    lv_message.loadComplete(); //有了回答才能再加载下一页
                    if (response.body() != null) {
                        int code = response.body().getCode();
                        if (code == 1) {
                            String jsonString = JSONObject.toJSONString(response.body().getResult());
                            List<MSGBean> msgBeanList = JSON.parseArray(jsonString, MSGBean.class);
                            if (msgBeanList != null && msgBeanList.size() > 0) {
                                // Example: offset is 2 and a page of 2 arrives, so offset becomes
                                // 4 and the next request starts at 4. An empty page leaves offset
                                // unchanged, so the next request asks for the same position again.
                                offset += msgBeanList.size();
                                adapter_message.bindData(msgBeanList, first);
                            } else {
                                Toast.makeText(mActivity, "没有获取到数据", Toast.LENGTH_SHORT).show();
                            }
                        } else if (code == 0) {
                            if (TextUtils.isEmpty(response.body().getMsg())) {
                                Toast.makeText(mActivity, "失败原因未知", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(mActivity, "失败原因 " + response.body().getMsg(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        // No parsed body, as with an HTTP error status: the raw status code
                        // decides which tip is shown.
                        int errorCode = response.raw().code();
                        Utils.showWebErrorTip(mActivity, errorCode);
                    }
                }

                @Override
                public void onFailure(Call<ReturnReslut> call, Throwable t) {
                    // The list is released here too, as in onResponse, so another page can be
                    // requested after a network error.
                    lv_message.loadComplete();
                    Toast.makeText(mActivity, "网络连接失败,访问服务器失败 ", Toast.LENGTH_LONG).show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private long convertDateStringToLong(String date) throws ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date dt2 = sdf.parse(date);
        return dt2.getTime();
    }

    /**
     * Formats epoch milliseconds as local time in yyyy-MM-dd HH:mm:ss; 0 gives 1970-01-01 00:00:00
     * in a UTC zone. A new SimpleDateFormat is made per call because instances are not
     * thread-safe.
     */
    public static String longToDate(long longTime) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date dt = new Date(longTime);
        return sdf.format(dt);  // 把date类型的时间转换为string
    }

    @Override
    public void onLoad() {
        getNotifyListData(false);
    }
}
