/*
 * Shows the neighborhoods the current user belongs to, as fetched from the server, and lets the
 * user pick one as the current neighborhood. A pick stores the neighborhood's id and first address
 * in shared preferences, then forwards to the screen named by the ACTIVITYNAME preference. When
 * the server returns exactly one neighborhood, that one is stored and forwarded without user
 * input. A long press asks for confirmation and then deletes a neighborhood on the server.
 * initView depends on findViews having already read the SHOWADDBUTTON intent extra into
 * showAddButton.
 */
package com.obnelia.neighborhoodapp.mine;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.obnelia.neighborhoodapp.MainActivity;
import com.obnelia.neighborhoodapp.R;
import com.obnelia.neighborhoodapp.adapters.MineNeighborHoodListAdapter;
import com.obnelia.neighborhoodapp.base.BaseActivity;
import com.obnelia.neighborhoodapp.beans.NeighborhoodBean;
import com.obnelia.neighborhoodapp.beans.ReturnReslut;
import com.obnelia.neighborhoodapp.defined.CustomDialog;
import com.obnelia.neighborhoodapp.login.SelectNeighborhoodActivity;
import com.obnelia.neighborhoodapp.services.ComplaintActivity;
import com.obnelia.neighborhoodapp.services.PropertyServicesActivity;
import com.obnelia.neighborhoodapp.utils.ApiServices;
import com.obnelia.neighborhoodapp.utils.ConstantValue;
import com.obnelia.neighborhoodapp.utils.SharedPreferencesUtil;
import com.obnelia.neighborhoodapp.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/*
*  显示所属社区列表 Activity
 */
public class MyNeighborhoodsActivity extends BaseActivity {

    private Button btn_addNeighborhood;
    private ListView lv_myNeighborhoods;
    private MineNeighborHoodListAdapter adapter_mineNeighborHood;
    /**
     * Backing list handed to the adapter at construction; the item click handler indexes into it
     * and sets each entry's checked flag directly.
     */
    private List<NeighborhoodBean> datas;
    /**
     * Starts true and is overwritten from the SHOWADDBUTTON extra at the end of findViews;
     * initView uses it to show or hide the add button.
     */
    private  boolean showAddButton;
    /**
     * Shared by the list fetch and the delete request, so it is created in findViews before any
     * request is made.
     */
    private ApiServices apiServices;

    @Override
    protected void findViews() {
        setContentView(R.layout.activity_myneighborhoods);
        TAG = MyNeighborhoodsActivity.class.getSimpleName();


        // Client used for both getNeighborhoodList and deleteNeighborhood.
        apiServices = Utils.getApiServices("https://api.neighborhood.example:8080/services/v2/");

        //初始化View
        btn_addNeighborhood = (Button) findViewById(R.id.btn_addNeighborhood);
        lv_myNeighborhoods = (ListView) findViewById(R.id.lv_myNeighborhoods);
        showAddButton = true;

        //设置显示默认显示的值
        datas = new ArrayList<>();

        // The adapter draws each row with item_neighborhood_selectornot and shows the checked
        // state stored on each bean.
        adapter_mineNeighborHood = new MineNeighborHoodListAdapter(this, datas,R.layout.item_neighborhood_selectornot);
        lv_myNeighborhoods.setAdapter(adapter_mineNeighborHood);

        // A tap marks the tapped row as the only selected one, saves it as the current
        // neighborhood and may leave for the next screen.
        lv_myNeighborhoods.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Held per listener instance and starting at 0, so the first tap always passes the
            // 2000 ms check; taps at t and t+1500 accept only the first, while a tap at t+2500 is
            // accepted again.
            private long lastClick = 0;

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //限制快速连续点击
                if((System.currentTimeMillis() - lastClick) > 2000) {
                    //记时
                    lastClick = System.currentTimeMillis();

                    // Clearing every flag before setting the tapped one keeps at most one row
                    // checked, which the title button's anyChecked loop relies on.
                    for(NeighborhoodBean bean : datas)
                        bean.setChecked(false);
                    datas.get(position).setChecked(true);

                    //写入选择的小区ID 到内存
                    SharedPreferencesUtil.saveStringData(MyNeighborhoodsActivity.this, "CURRENTPROJECTID",datas.get(position).getId());
                    // The first address becomes the current address; a null or empty array stores
                    // a placeholder prompt instead, so CURRENTPROJECTADDRESS is always overwritten
                    // on a tap.
                    String[] addressList= datas.get(position).getAddressList();
                    if(addressList!= null &&addressList.length>0){
                        SharedPreferencesUtil.saveStringData(MyNeighborhoodsActivity.this, "CURRENTPROJECTADDRESS",datas.get(position).getAddressList()[0]);

                    }else{
                        SharedPreferencesUtil.saveStringData(MyNeighborhoodsActivity.this, "CURRENTPROJECTADDRESS","请填写详细地址");
                    }


                    //加载选中状态
                    adapter_mineNeighborHood.notifyDataSetChanged();

                    // The stored name picks the destination; if it matches none of the four
                    // compared entries (for example names[0]), the tap only updates the selection
                    // and this screen stays open.
                    String name = SharedPreferencesUtil.getStringData(MyNeighborhoodsActivity.this, "ACTIVITYNAME","");
                    if (name.equals(ConstantValue.names[1])){
                        //工单
                        Intent forward = new Intent(MyNeighborhoodsActivity.this, MyWorkOrderActivity.class);
                        startActivity(forward);
                        // Finishing removes this screen from the back stack, so Back on the next
                        // screen does not return here.
                        finish();
                    }else if (name.equals(ConstantValue.names[2])){
                        //投诉
                        Intent forward = new Intent(MyNeighborhoodsActivity.this, MyComplaintOrderActivity.class);
                        startActivity(forward);
                        finish();
                    }else if (name.equals(ConstantValue.services[0])){
                        //物业服务
                        Intent forward = new Intent(MyNeighborhoodsActivity.this, PropertyServicesActivity.class);
                        startActivity(forward);
                        finish();
                    }else if (name.equals(ConstantValue.services[1])){
                        //投诉
                        Intent forward = new Intent(MyNeighborhoodsActivity.this, ComplaintActivity.class);
                        startActivity(forward);
                        finish();
                    }

                }
            }
        });


        // Returning true consumes the long press, so the ordinary item click handler is not also
        // run for it.
        lv_myNeighborhoods.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                //长按删除当前地址
                showAlertDialog(position);
                return true;
            }
        });
        //接收参数
        Intent intent = getIntent();
        if (intent!=null){
            // The extra defaults to true, so callers that don't send it get the add button.
            showAddButton = intent.getBooleanExtra("SHOWADDBUTTON",true);
        }

    }

    /**
     * Loads the list once; nothing on this screen triggers a reload.
     */
    @Override
    protected void initData() {
        //获取当前用户所属社区列表从网络
        getMyNeighborhoodList();

    }


    /*
    * 获取当前用户所属社区列表从网络
     */
    private void getMyNeighborhoodList() {

        // Response handling has three cases: a null body goes to the HTTP error tip, code 1 fills
        // the list, and code 0 shows the server's message.
        apiServices.getNeighborhoodList(1,1).enqueue(new Callback<ReturnReslut>() {
            @Override
            public void onResponse(Call<ReturnReslut> call, Response<ReturnReslut> response) {
                if(response.body() != null)
                {
                    int code = response.body().getCode();
                    if(code == 1)
                    {
                        // The result is serialized back to JSON text and reparsed so fastjson can
                        // build typed NeighborhoodBean objects from it.
                        String jsonString = JSONObject.toJSONString(response.body().getResult());
                        List<NeighborhoodBean> dataList = JSON.parseArray(jsonString, NeighborhoodBean.class);

                        if(dataList != null)
                        {
                            // With exactly one neighborhood, SINGLENEIGHBORHOOD is set true, that
                            // entry becomes current and the user is forwarded at once; zero or
                            // several entries set the flag false and leave the choice to the user.
                            if(dataList.size() == 1)
                            {
                                SharedPreferencesUtil.saveBoolData(MyNeighborhoodsActivity.this, "SINGLENEIGHBORHOOD", true);
                                //保存当前使用小区ID
                                SharedPreferencesUtil.saveStringData(MyNeighborhoodsActivity.this, "CURRENTPROJECTID",dataList.get(0).getId());


                                // Same rule as the tap handler: the first address is used, or the
                                // placeholder prompt when there is none.
                                String[] addressList= dataList.get(0).getAddressList();
                                if(addressList!= null &&addressList.length>0){
                                    SharedPreferencesUtil.saveStringData(MyNeighborhoodsActivity.this, "CURRENTPROJECTADDRESS",dataList.get(0).getAddressList()[0]);

                                }else{
                                    SharedPreferencesUtil.saveStringData(MyNeighborhoodsActivity.this, "CURRENTPROJECTADDRESS","请填写详细地址");

                                }


                                //当前社区数量为1 ， 直接进入显示
                                doForOnlyOneNeighborhood();

                            }else {
                                // Also reached for an empty list, so zero neighborhoods counts as
                                // not single.
                                SharedPreferencesUtil.saveBoolData(MyNeighborhoodsActivity.this, "SINGLENEIGHBORHOOD", false);

                            }

                            // Every non-null parsed list is handed to the adapter, including the
                            // one-entry case.
                            adapter_mineNeighborHood.bindData(dataList, true);
                        }

                    }else if(code == 0)
                    {
                        // An empty or null message falls back to a generic unknown-reason toast.
                        if (TextUtils.isEmpty(response.body().getMsg()) ){
                            Toast.makeText(MyNeighborhoodsActivity.this, "失败原因未知", Toast.LENGTH_SHORT).show();
                        }else {
                            Toast.makeText(MyNeighborhoodsActivity.this, "失败原因 " + response.body().getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }else
                {
                    // Retrofit leaves body null for non-2xx replies, so the raw HTTP status is
                    // passed to the shared error tip.
                    int code = response.raw().code();
                    Utils.showWebErrorTipInActivity(MyNeighborhoodsActivity.this, code);
                }
            }

            @Override
            public void onFailure(Call<ReturnReslut> call, Throwable t) {
                // Reached on network or I/O errors, when no HTTP response was obtained at all.
                Toast.makeText(MyNeighborhoodsActivity.this,"网络连接失败,访问服务器失败 ", Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    protected void initView() {
        //初始化标题
        tv_titlebar_context.setText("所属社区");
        btn_titlebar_right.setVisibility(View.VISIBLE);
        // The same ACTIVITYNAME preference drives the label: names[0] gets 管理 and every other
        // value gets 下一步.
        String name = SharedPreferencesUtil.getStringData(this, "ACTIVITYNAME","");

        // This final visibility call leaves the title button invisible whatever its label.
        btn_titlebar_right.setVisibility(View.INVISIBLE);
        if (name.equals(ConstantValue.names[0])) {
            btn_titlebar_right.setText("管理");
        }else{
            btn_titlebar_right.setText("下一步");
        }

        // Hides the add button when a caller passed SHOWADDBUTTON false.
        if(!showAddButton)
            btn_addNeighborhood.setVisibility(View.GONE);
        else
            btn_addNeighborhood.setVisibility(View.VISIBLE);

        imgBtn_titlebar_search.setVisibility(View.GONE);
        imgBtn_titlebar_right.setVisibility(View.GONE);

    }

    @Override
    protected void setListeners() {
        // Null-checked before the listener is attached; the add button is not checked.
        if (btn_titlebar_right!= null){
            btn_titlebar_right.setOnClickListener(this);
        }
        btn_addNeighborhood.setOnClickListener(this);
    }
    public void leftBtnRespond(){
        // The base behavior runs first, then MainActivity is opened and this screen closed,
        // instead of returning to whatever opened it.
        super.leftBtnRespond();
        Intent intent = new Intent(MyNeighborhoodsActivity.this,MainActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onClick(View view) {
        // Both registered buttons route here; this activity is the click listener for each of
        // them.
        switch (view.getId()){
            case R.id.btn_titlebar_right:
                //此按钮 功能为 ： 确定小区名称，并进入下一界面。
                boolean anyChecked = false;
                // anyChecked OR-accumulates over every row; flags false, true, false give true,
                // and an empty list gives false.
                List<NeighborhoodBean> dataList = adapter_mineNeighborHood.getDataList();
                for(int i=0; i< adapter_mineNeighborHood.getDataList().size(); i++)
                {
                    anyChecked |= dataList.get(i).isChecked();
                }

                if(anyChecked) {
                    String name = SharedPreferencesUtil.getStringData(this, "ACTIVITYNAME","");
                    // The names[0] branch does nothing, so for that name a valid selection still
                    // keeps this screen open.
                    if (name.equals(ConstantValue.names[0])) {
                        //管理社区

                    }else if (name.equals(ConstantValue.names[1])){
                        //工单
                        Intent forward = new Intent(MyNeighborhoodsActivity.this, MyWorkOrderActivity.class);
                        startActivity(forward);
                        finish();
                    }else if (name.equals(ConstantValue.names[2])){
                        //投诉
                        Intent forward = new Intent(MyNeighborhoodsActivity.this, MyComplaintOrderActivity.class);
                        startActivity(forward);
                        finish();
                    }else if (name.equals(ConstantValue.services[0])){
                        //物业服务
                        Intent forward = new Intent(MyNeighborhoodsActivity.this, PropertyServicesActivity.class);
                        startActivity(forward);
                        finish();
                    }else if (name.equals(ConstantValue.services[1])){
                        //投诉
                        Intent forward = new Intent(MyNeighborhoodsActivity.this, ComplaintActivity.class);
                        startActivity(forward);
                        finish();
                    }

                }else{

                    //提醒
                    showAlertDialog();

                }

                break;
            case R.id.btn_addNeighborhood:
                //进入到添加小区页面 SelectNeighborhoodActivity
                Intent forward = new Intent(MyNeighborhoodsActivity.this, SelectNeighborhoodActivity.class);
                // This screen is not finished, so returning from the add screen comes back here.
                startActivity(forward);
                break;
        }
    }

    /**
     * 当只有一个小区时直接进入对应页面
     */
    private void doForOnlyOneNeighborhood() {
        // Applies the same name-to-screen mapping as the tap handler; with a name outside the four
        // compared entries it does nothing and the single row stays on screen.
        String name = SharedPreferencesUtil.getStringData(this, "ACTIVITYNAME","");
        if (name.equals(ConstantValue.names[1])){
            //工单
            Intent forward = new Intent(MyNeighborhoodsActivity.this, MyWorkOrderActivity.class);
            startActivity(forward);
            finish();
        }else if (name.equals(ConstantValue.names[2])){
            //投诉
            Intent forward = new Intent(MyNeighborhoodsActivity.this, MyComplaintOrderActivity.class);
            startActivity(forward);
            finish();
        }else if (name.equals(ConstantValue.services[0])){
            //物业服务
            Intent forward = new Intent(MyNeighborhoodsActivity.this, PropertyServicesActivity.class);
            startActivity(forward);
            finish();
        }else if (name.equals(ConstantValue.services[1])){
            //投诉
            Intent forward = new Intent(MyNeighborhoodsActivity.this, ComplaintActivity.class);
            startActivity(forward);
            finish();
        }




    }


    //确认删除地址
    private void showAlertDialog(final int position) {
        // Confirmation for deleting the row at position; nothing is sent to the server unless the
        // user confirms.
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setMessage("确定删除该地址吗？");
        builder.setTitle("删除地址");

        builder.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The bean is looked up when the user confirms, using the position
                        // captured at the long press.
                        NeighborhoodBean bean = adapter_mineNeighborHood.getDataList().get(position);
                        if(bean != null)
                        {
                            String propertyId = bean.getId();
                            // The server delete uses the bean's id; only a code 1 reply removes
                            // the row locally, via deleteDataByID(position).
                            apiServices.deleteNeighborhood(propertyId).enqueue(new Callback<ReturnReslut>() {
                                @Override
                                public void onResponse(Call<ReturnReslut> call, Response<ReturnReslut> response) {
                                    if(response.body() != null)
                                    {
                                        int code = response.body().getCode();
                                        if (code == 1) {
                                            //删除当前数据
                                            adapter_mineNeighborHood.deleteDataByID(position);
                                            dialog.dismiss();

                                        } else if (code == 0) {
                                            if (TextUtils.isEmpty(response.body().getMsg()) ){
                                                Toast.makeText(MyNeighborhoodsActivity.this, "失败原因未知", Toast.LENGTH_SHORT).show();
                                            }else {
                                                Toast.makeText(MyNeighborhoodsActivity.this, "失败原因 " + response.body().getMsg(), Toast.LENGTH_SHORT).show();
                                            }

                                        }
                                    }else{
                                        int code = response.raw().code();
                                        Utils.showWebErrorTipInActivity(MyNeighborhoodsActivity.this, code);

                                    }
                                }

                                @Override
                                public void onFailure(Call<ReturnReslut> call, Throwable t) {
                                    Toast.makeText(MyNeighborhoodsActivity.this,"网络连接失败,访问服务器失败 ", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }

                        // This dismissal runs right after the request is enqueued, without waiting
                        // for the server's reply.
                        dialog.dismiss();
                    }
                });

        builder.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        // Both dialogs in this class are built with the same create(true,false) arguments.
        builder.create(true,false).show();
    }




    //提醒未选择小区方式
    private void showAlertDialog() {
        // Shown only by the title button when no row is checked.
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setMessage("必须选择对应小区,才能进行后续的物业服务");
        builder.setTitle("选择小区");

        builder.setPositiveButton("知道了",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create(true,false).show();
    }



}
