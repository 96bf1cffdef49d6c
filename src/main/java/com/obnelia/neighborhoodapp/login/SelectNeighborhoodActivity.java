/*
 * Lists all neighborhoods sorted by pinyin, lets the user narrow them by typing, and registers the
 * tapped one with the server before moving on to building selection. initData fetches the list. On
 * success, each bean gets its full pinyin and an A–Z or '#' first letter, the list is sorted with
 * PinyinComparator, and a fresh adapter is set on the ListView. The search box's text watcher
 * calls filterData, which builds mSortList from datas and pushes it to the adapter. A tap is
 * resolved against mSortList once a filter has run, otherwise against datas, and only a successful
 * addNeighborhood call opens SelectBuildingActivity with the neighborhood name and id.
 */
package com.obnelia.neighborhoodapp.login;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.obnelia.neighborhoodapp.R;
import com.obnelia.neighborhoodapp.adapters.NeighborHoodListAdapter;
import com.obnelia.neighborhoodapp.base.BaseActivity;
import com.obnelia.neighborhoodapp.beans.NeighborhoodBean;
import com.obnelia.neighborhoodapp.beans.ReturnReslut;
import com.obnelia.neighborhoodapp.defined.EditTextWithDel;
import com.obnelia.neighborhoodapp.utils.ApiServices;
import com.obnelia.neighborhoodapp.utils.PinyinComparator;
import com.obnelia.neighborhoodapp.utils.PinyinUtils;
import com.obnelia.neighborhoodapp.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SelectNeighborhoodActivity extends BaseActivity {

    private ListView lv_neighborhhood;
    private EditTextWithDel mEtSearchName;
    private NeighborHoodListAdapter adapter_neighborhood;
    /**
     * Full list in pinyin order. It is replaced wholesale when the list request succeeds.
     */
    private List<NeighborhoodBean> datas;
    /**
     * Time of the last accepted tap, used for the 3000 ms guard. It is 0 at start.
     */
    private long lastClick;
    /**
     * Null until the first text change. Afterwards it holds the list the adapter last received,
     * which is datas itself when the filter text is empty.
     */
    private List<NeighborhoodBean> mSortList;
    /**
     * One Retrofit service, built in findViews and reused by both the list request and the add
     * request.
     */
    private ApiServices apiServices;

    @Override
    protected void findViews() {
        setContentView(R.layout.activity_selectneighborhood);
        TAG = SelectNeighborhoodActivity.class.getSimpleName();
        lv_neighborhhood = (ListView) findViewById(R.id.lv_neighborhhood);
        mEtSearchName = (EditTextWithDel) findViewById(R.id.et_search);
        apiServices = Utils.getApiServices("https://api.neighborhood.example:8080/services/v2/");
        datas = new ArrayList<NeighborhoodBean>();
        lv_neighborhhood.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Only one add request is allowed per 3000 ms. For example, after a tap accepted
                // at 5000, a tap at 7000 (a gap of 2000) is dropped.
                if (System.currentTimeMillis() - lastClick > 3000) {
                    lastClick = System.currentTimeMillis();
                    addNeighborhoodRelation(i);
                }
            }
        });
    }

    private void addSearchListener() {
        mEtSearchName.addTextChangedListener(new TextWatcher() {

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Each keystroke, deletion or clear refilters from the full list, so narrowing and
                // widening both work without keeping older results.
                filterData(s.toString());
            }

            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void filterData(String filterStr) {
        // the list is not loaded yet, nothing to filter
        if (adapter_neighborhood == null) {
            return;
        }
        mSortList = new ArrayList<NeighborhoodBean>();
        if (TextUtils.isEmpty(filterStr)) {
            // With empty text, mSortList becomes the same object as datas. The sort below then
            // reorders datas itself, and the full list is shown again.
            mSortList = datas;
        } else {
            mSortList.clear();
            for (NeighborhoodBean neighborhood : datas) {
                String name = neighborhood.getName();
                // A bean matches when its name contains the text anywhere, ignoring case, or when
                // its pinyin from PinyinUtils begins with the text. For example, typing "ab"
                // matches the name "Oak Abbey" through the first test.
                if (name.toUpperCase().indexOf(
                        filterStr.toUpperCase()) != -1
                        || PinyinUtils.getPingYin(name).toUpperCase()
                        .startsWith(filterStr.toUpperCase())) {
                    mSortList.add(neighborhood);
                }
            }
        }

        // 根据a-z进行排序
        Collections.sort(mSortList, new PinyinComparator());
        // The adapter receives the new list, and positions reported by later taps refer to it;
        // addNeighborhoodRelation relies on this.
        adapter_neighborhood.updateListView(mSortList);
    }

    private void addNeighborhoodRelation(int i) {
        // the shown list may be the filtered one
        List<NeighborhoodBean> shownList = mSortList != null ? mSortList : datas;
        // i is the tapped position in the list currently shown, so it must index the same list the
        // adapter was last given.
        final NeighborhoodBean neighborhoodBean = shownList.get(i);
        // The neighborhood is linked on the server first. The building screen opens only after the
        // server answers with code 1.
        Call<ReturnReslut> call = apiServices.addNeighborhood(neighborhoodBean.getId());
        call.enqueue(new Callback<ReturnReslut>() {
            @Override
            public void onResponse(Call<ReturnReslut> call, Response<ReturnReslut> response) {
                if (response.body() != null) {
                    int code = response.body().getCode();
                    if (code == 1) {

                        Intent forward = new Intent(SelectNeighborhoodActivity.this, SelectBuildingActivity.class);

                        forward.putExtra("neighborhood", neighborhoodBean.getName());
                        // The id sent to the server is also passed on as projectID, the key
                        // SelectBuildingActivity uses to load buildings.
                        forward.putExtra("projectID", neighborhoodBean.getId());
                        startActivity(forward);
                        finish();
                    } else if (code == 0) {
                        if (TextUtils.isEmpty(response.body().getMsg())) {
                            Toast.makeText(SelectNeighborhoodActivity.this, "失败原因未知", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(SelectNeighborhoodActivity.this, "失败原因 " + response.body().getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    // Retrofit gives a null body for a non-2xx status, and that status code goes
                    // to the shared error tip.
                    int code = response.raw().code();
                    Utils.showWebErrorTipInActivity(SelectNeighborhoodActivity.this, code);
                }
            }

            @Override
            public void onFailure(Call<ReturnReslut> call, Throwable t) {
                Toast.makeText(SelectNeighborhoodActivity.this, "网络连接失败,访问服务器失败 ", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Shows a toast, then requests the neighborhood list with both arguments set to 0. On code 1
     * it rebuilds datas and the adapter from the result.
     */
    private void getNeighborhoodList(boolean first) {
        Toast.makeText(this, "获取小区列表", Toast.LENGTH_SHORT).show();
        Call<ReturnReslut> call = apiServices.getNeighborhoodList(0, 0);
        call.enqueue(new Callback<ReturnReslut>() {
            @Override
            public void onResponse(Call<ReturnReslut> call, Response<ReturnReslut> response) {
                if (response.body() != null) {
                    int code = response.body().getCode();
                    if (code == 1) {
                        String jsonString = JSONObject.toJSONString(response.body().getResult());
                        List<NeighborhoodBean> neighborhoodList = JSON.parseArray(jsonString, NeighborhoodBean.class);
                        // A null or empty result leaves adapter_neighborhood null. filterData then
                        // keeps returning early, and the list stays blank with no message.
                        if (neighborhoodList == null || neighborhoodList.isEmpty()) {
                            return;
                        }
                        // datas is replaced, not appended to, so a repeated load cannot duplicate
                        // entries.
                        datas = getDataSourceNew(neighborhoodList);
                        Collections.sort(datas, new PinyinComparator());
                        // The adapter is created here rather than in findViews. Until this point
                        // the ListView has no adapter, and typing has no effect.
                        adapter_neighborhood = new NeighborHoodListAdapter(SelectNeighborhoodActivity.this, datas, R.layout.item_neighborhood);
                        lv_neighborhhood.setAdapter(adapter_neighborhood);
                    } else if (code == 0) {
                        if (TextUtils.isEmpty(response.body().getMsg())) {
                            Toast.makeText(SelectNeighborhoodActivity.this, "失败原因未知", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(SelectNeighborhoodActivity.this, "失败原因 " + response.body().getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    int code = response.raw().code();
                    Utils.showWebErrorTipInActivity(SelectNeighborhoodActivity.this, code);
                }
            }

            @Override
            public void onFailure(Call<ReturnReslut> call, Throwable t) {
                Toast.makeText(SelectNeighborhoodActivity.this, "网络连接失败,访问服务器失败 ", Toast.LENGTH_LONG).show();
            }
        });


    }

    /**
     * 将原始数据转化成携带汉字的全拼及简拼的数据
     */
    private List<NeighborhoodBean> getDataSourceNew(List<NeighborhoodBean> neighborhoods) {
        // The beans are changed in place, and the same objects are collected into a new list in
        // input order.
        List<NeighborhoodBean> listArray = new ArrayList<NeighborhoodBean>();
        for (int i = 0; i < neighborhoods.size(); i++) {
            NeighborhoodBean neighborhood = neighborhoods.get(i);
            String pinyin = PinyinUtils.getPingYin(neighborhood.getName());
            // Only the first character of the pinyin is taken, upper-cased, as the index letter.
            String firstLetter = pinyin.substring(0, 1).toUpperCase();

            neighborhood.setPinYin(pinyin);
            // 正则表达式，判断首字母是否是英文字母
            if (firstLetter.matches("[A-Z]")) {
                neighborhood.setFirstPinYin(firstLetter);
            } else {
                // For example, a pinyin starting with '3' gives firstLetter "3", which fails [A-Z]
                // and is stored as "#".
                neighborhood.setFirstPinYin("#");
            }
            listArray.add(neighborhood);

        }
        return listArray;
    }

    @Override
    protected void initData() {
        getNeighborhoodList(true);
    }

    @Override
    protected void initView() {
        tv_titlebar_context.setText("选择小区");
        // Unlike the building screen, no right title button is shown, so this screen has no
        // shortcut to MainActivity.
        btn_titlebar_right.setVisibility(View.GONE);
        imgBtn_titlebar_search.setVisibility(View.GONE);
        imgBtn_titlebar_right.setVisibility(View.GONE);
    }

    @Override
    protected void setListeners() {
        // The search watcher is attached here. Typing before the list loads does nothing, because
        // filterData checks for a null adapter.
        addSearchListener();
    }

    @Override
    public void onClick(View view) {

    }


}
