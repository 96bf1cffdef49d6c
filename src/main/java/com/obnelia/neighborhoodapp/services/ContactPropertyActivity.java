/*
 * Lists the property contacts for the current project and lets the user dial one. findViews
 * inflates the layout and attaches an adapter backed by an empty list, so it must run before
 * initView and initData, which use that list view and adapter. initData asks the server for the
 * contacts of the project id stored under CURRENTPROJECTID and hands the parsed beans to the
 * adapter. initView sets the title and turns a row tap into a dial popup. The tapped number is
 * kept in the telephone field, which the shared onClickListener reads when the popup's number
 * button is pressed.
 */
package com.obnelia.neighborhoodapp.services;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.obnelia.neighborhoodapp.R;
import com.obnelia.neighborhoodapp.adapters.ContactPropertyListAdapter;
import com.obnelia.neighborhoodapp.base.BaseActivity;
import com.obnelia.neighborhoodapp.beans.ContactListBean;
import com.obnelia.neighborhoodapp.beans.ReturnReslut;
import com.obnelia.neighborhoodapp.defined.DailerPopWin;
import com.obnelia.neighborhoodapp.utils.ApiServices;
import com.obnelia.neighborhoodapp.utils.SharedPreferencesUtil;
import com.obnelia.neighborhoodapp.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ContactPropertyActivity extends BaseActivity{
    private ListView lv_contactproperty;
    private View view;

    private List<ContactListBean> datas;//数据
    private ContactPropertyListAdapter adapter_contactProperty;//数据适配器

    @Override
    protected void findViews() {
        view = LayoutInflater.from(this).inflate(R.layout.activity_contactproperty,null);
        setContentView(view);
        TAG = ContactPropertyActivity.class.getSimpleName();

        lv_contactproperty = (ListView) view.findViewById(R.id.lv_contactproperty);

        // The adapter starts on an empty list; rows appear only once the server reply is passed to
        // bindData in initData.
        datas = new ArrayList<>();
        adapter_contactProperty = new ContactPropertyListAdapter(this,datas,R.layout.item_contact);
        lv_contactproperty.setAdapter(adapter_contactProperty);

    }

    @Override
    protected void setListeners() {

    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Written by the row-tap handler and read by onClickListener, so it always holds the number of
     * the most recently tapped row.
     */
    private String telephone;

    @Override
    protected void initData() {

        ApiServices apiServices = Utils.getApiServices("https://api.example:8080/services/v2/");
        // Falls back to "001" when no project id has been saved; the id is wrapped in a
        // one-element list because the request takes a list of projects.
        String projecID = SharedPreferencesUtil.getStringData(this, "CURRENTPROJECTID", "001");
        List<String> projects = new ArrayList<>();
        projects.add(projecID);
        Call<ReturnReslut> call = apiServices.getContactPropertyList(projects);
        call.enqueue(new Callback<ReturnReslut>() {
            @Override
            public void onResponse(Call<ReturnReslut> call, Response<ReturnReslut> response) {
                // Retrofit leaves the body null for non-2xx replies, so that branch passes the raw
                // HTTP status to the error tip instead.
                if (response.body() != null) {
                    int code  = response.body().getCode();
                    if (code == 1){
                        // Round-trips the result through JSON text so that whatever object
                        // getResult returns is mapped field by field into ContactListBean objects.
                        String jsonString = JSONObject.toJSONString(response.body().getResult());
                        List<ContactListBean> contactList = JSON.parseArray(jsonString, ContactListBean.class);
                        adapter_contactProperty.bindData(contactList,true);
                    } else if (code== 0) {
                        if (TextUtils.isEmpty(response.body().getMsg())) {
                            Toast.makeText(ContactPropertyActivity.this, "失败原因未知", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(ContactPropertyActivity.this, "失败原因 " + response.body().getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                else {
                    int code = response.raw().code();
                    Utils.showWebErrorTipInActivity(ContactPropertyActivity.this,code);
                }
            }
            @Override
            public void onFailure(Call<ReturnReslut> call, Throwable t) {
                // Called when no HTTP reply arrives at all, for example on a connection or timeout
                // error.
                Toast.makeText(ContactPropertyActivity.this, "网络连接失败,访问服务器失败 ", Toast.LENGTH_LONG).show();
            }
        });

    }

    @Override
    protected void initView() {
        tv_titlebar_context.setText("联系物业");

        lv_contactproperty.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                // The list position indexes straight into the adapter's data list, so the row
                // order must match that list.
                ContactListBean bean = adapter_contactProperty.getDataList().get(i);
                if (bean != null){
                    telephone = bean.getPhone();
                    // Passing onClickListener routes the popup's button clicks to this activity,
                    // where only the number button does anything.
                    DailerPopWin dialerPopWin = new DailerPopWin(ContactPropertyActivity.this, onClickListener);
                    dialerPopWin.btn_pick_photo.setText(telephone);
                    dialerPopWin.btn_pick_photo.setTextColor(Color.parseColor("#F85959"));
                    dialerPopWin.btn_title.setText("联系物业");
                    dialerPopWin.btn_title.setTextColor(Color.parseColor("#646464"));
                    dialerPopWin.btn_cancel.setTextColor(Color.parseColor("#007AFF"));

                    // The popup is anchored to the tapped row's view but placed in the centre of
                    // the screen.
                    dialerPopWin.showAtLocation(view, Gravity.CENTER, 0, 0);


                }
            }
        });

    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_pick_photo:
                    System.out.println("btn_pick_photo");
                    try {
                        // ACTION_DIAL opens the dialer with the number filled in but does not
                        // place the call. A null telephone would produce "tel:null".
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + telephone));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);

                    }
                    catch (Exception e){
                        e.printStackTrace();
                    }

                    break;
                default:
                    break;
            }
        }
    };


}
