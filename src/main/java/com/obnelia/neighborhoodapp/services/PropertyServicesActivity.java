/*
 * Lets a resident file a property repair request. They choose an area in tag1, which switches
 * between the tag2 and tag3 category lists, then pick a category, optionally a reservation time,
 * an address, a description and up to three photos, and submit. Tag clicks, the time picker and
 * the photo picker each write into fields (type, projectType, reserveType, reserveStartTime,
 * mResults), and submitServices reads them all when the submit button fires. mResults is the one
 * photo list shared by the grid adapter, the picker result, the delete dialog and the upload.
 * onCreate must run findViews and initHeader before initView and setListeners, since those later
 * steps use the views and tag lists set up earlier.
 */
package com.obnelia.neighborhoodapp.services;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import co.lujun.androidtagview.TagContainerLayout;
import co.lujun.androidtagview.TagView;

import com.jakewharton.rxbinding.view.RxView;
import com.jzxiang.pickerview.TimePickerDialog;
import com.jzxiang.pickerview.data.Type;
import com.jzxiang.pickerview.listener.OnDateSetListener;
import com.leo.simplearcloader.ArcConfiguration;
import com.leo.simplearcloader.SimpleArcDialog;
import com.lling.photopicker.PhotoPickerActivity;
import com.lling.photopicker.utils.ImageLoader;
import com.lling.photopicker.utils.OtherUtils;
import com.umeng.analytics.MobclickAgent;
import com.obnelia.neighborhoodapp.R;
import com.obnelia.neighborhoodapp.beans.ReturnReslut;
import com.obnelia.neighborhoodapp.defined.CustomDialog;
import com.obnelia.neighborhoodapp.mine.MyWorkOrderActivity;
import com.obnelia.neighborhoodapp.utils.ApiServices;
import com.obnelia.neighborhoodapp.utils.SharedPreferencesUtil;
import com.obnelia.neighborhoodapp.utils.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import rx.functions.Action1;

public class PropertyServicesActivity extends AppCompatActivity implements View.OnClickListener, OnDateSetListener {
    /**
     * 选中的照片列表
     */
    private GridAdapter mAdapter;
    /**
     * 要展示的图片控件
     */
    private GridView mGrideView;
    private static final int PICK_PHOTO = 1;
    private ArrayList<String> mResults; // 选中的图片的相对路径列表
    private int mColumnWidth; // gridView的每列的宽度
    private String text;
    private TimePickerDialog mDialogAll;
    /**
     * Ten years of 365 days: 365 * 1000 * 60 * 60 * 24 = 31,536,000,000 ms per year, times 10 =
     * 315,360,000,000 ms. The L on 1000L makes the multiplication long from there on, so it cannot
     * overflow int.
     */
    private long tenYears = 365 * 1000L * 60 * 60 * 24 * 10;
    private boolean click;
    private ImageButton imgBtn_titlebar_left;
    private LinearLayout rl_titlebar;
    private TextView tv_titlebar_context;
    private Button btn_titlebar_right;
    private ImageButton imgBtn_titlebar_search;
    private ImageButton imgBtn_titlebar_right;
    private RelativeLayout rl_timePick;
    private TextView tv_mine_desp;
    private SimpleDateFormat sf;
    private EditText et_service_desp;
    private Button btn_service_submit;
    private TextView tv_CheckPrice;
    private EditText et_service_address;
    private InputMethodManager manager;
    /**
     * Shown by the submit click before any work starts, and dismissed in the response callbacks.
     */
    private SimpleArcDialog mDialog;
    private ArcConfiguration configuration;
    /**
     * Index plus one of the tag last clicked in tag2 or tag3, so its meaning depends on which list
     * was showing. It stays 0 until a category tag is clicked.
     */
    private int projectType;
    /**
     * 1 means no reservation time and is set in onCreate. onDateSet switches it to 2 and fills
     * reserveStartTime.
     */
    private int reserveType;
    private long reserveStartTime;
    private TextView tv_text_num;
    /**
     * Index plus one of the clicked tag1 tag. It stays 0 if the user submits without touching
     * tag1, even though tag2 is shown at start.
     */
    private int type;
    private String projecID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        setContentView(R.layout.activity_propertyservices);
        // Read by the analytics page start and end calls in onResume and onPause. onCreate always
        // runs before onResume, so it is set in time.
        TAG = PropertyServicesActivity.class.getSimpleName();
        tv_CheckPrice = (TextView) findViewById(R.id.tv_CheckPrice);
        ll_fare = (LinearLayout)findViewById(R.id.ll_fare);
        tv_mine_desp=(TextView) findViewById(R.id.tv_mine_desp);
        tv_text_num=(TextView)findViewById(R.id.tv_text_num);
        mDialog = new SimpleArcDialog(this);
        configuration = new ArcConfiguration(this);
        configuration.setText("正在提交......");
        mDialog.setConfiguration(configuration);
        mDialog.setCanceledOnTouchOutside(false);
        manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Requesting portrait only when the screen is not already portrait avoids setting the same
        // orientation again.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            // 只让竖屏
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // These defaults describe a request with no reserved time until the picker's onDateSet
        // overwrites them.
        reserveType = 1;
        reserveStartTime = 0;
        findViews();
        initHeader();
        initData();
        initView();
        setListeners();
        rightClick();
        back();
    }

    protected void findViews() {
        getSupportActionBar().hide();
        et_service_address = (EditText) findViewById(R.id.et_service_address);
        et_service_desp = (EditText) findViewById(R.id.et_service_desp);
        et_service_desp.addTextChangedListener(new MultiTextWatcher());
        btn_service_submit = (Button) findViewById(R.id.btn_service_submit);
        rl_timePick=(RelativeLayout) findViewById(R.id.rl_timePick);
        //设置相关数据
        int screenWidth = OtherUtils.getWidthInPx(this);
        // Three columns share the screen width left after the pixel value OtherUtils.dip2px gives
        // for 112. For example, a 1080-pixel screen where that value is 336 gives (1080 - 336) / 3
        // = 248 pixels per square cell.
        mColumnWidth = (screenWidth - OtherUtils.dip2px(getApplicationContext(), 112)) / 3;

        mGrideView = (GridView) findViewById(R.id.gridview);
        // The null checks keep an existing list and adapter if findViews runs again, so photos
        // already chosen are not lost.
        if (mResults == null) {
            mResults = new ArrayList<>();
        }
        if (mAdapter == null) {
            mAdapter = new GridAdapter(mResults);
            mAdapter.bindData(mResults);
        }
        mGrideView.setAdapter(mAdapter);
        mGrideView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                click = true;
                if (click) {
                    // The grid puts the add cell right after the last photo, so a position equal
                    // to the photo count opens the picker. Any lower position opens that photo in
                    // GalleryActivity.
                    if (position == mResults.size()) {
                        try {
                            startPickPhotoActivity();
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                    } else {
                        Intent intent = new Intent(PropertyServicesActivity.this, GalleryActivity.class);
                        intent.putExtra("ID", position);
                        intent.putExtra("path", mResults.get(position));
                        startActivity(intent);
                    }

                }
            }
        });
        // Returning true consumes the long press, so no item click follows it. Only photo cells
        // (position below the list size) offer deletion.
        mGrideView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                // 添加按钮不是图片，不能删除
                if (position < mResults.size()) {
                    showAlertDialog(position);
                }
                return true;
            }
        });

        // throttleFirst lets the first click in each 3-second window through and drops the rest.
        // For example, clicks at 0 s, 1 s and 3.5 s submit twice, at 0 s and 3.5 s.
        RxView.clicks(btn_service_submit).throttleFirst(3, TimeUnit.SECONDS)
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        mDialog.show();
                        submitServices();
                    }
                });
        // The order of these lists matters: the tag index plus one becomes type or projectType in
        // the request, so reordering or inserting entries changes the values sent.
        taglist1=new ArrayList<String>();
        taglist1.add("个人住宅");
        taglist1.add("公共区域");
        taglist21 = new ArrayList<String>();
        taglist21.add("管道疏通");
        taglist21.add("水电维修");
        taglist21.add("房屋维修");
        taglist21.add("开锁换锁");
        taglist21.add("线路维修");
        taglist21.add("门窗维修");
        taglist21.add("IT维修");
        taglist21.add("其它");
        taglist22 = new ArrayList<String>();
        taglist22.add("公共照明");
        taglist22.add("公共楼道");
        taglist22.add("车禁维修");
        taglist22.add("门禁维修");
        taglist22.add("电梯维修");
        taglist22.add("社区安保");
        taglist22.add("环境保洁");
        taglist22.add("其它");
    }

    private void submitServices() {
        ApiServices api = Utils.getApiServices("https://service-api.example:8080/services/v2/");
        // Falls back to "001" when no project id has been stored under CURRENTPROJECTID.
        projecID = SharedPreferencesUtil.getStringData(this, "CURRENTPROJECTID", "001");
        String address = et_service_address.getText().toString().trim();
        String desp = et_service_desp.getText().toString().trim();
        // Every picture is scaled and base64-encoded before the call is enqueued. A file that
        // scaleImage returns as null is skipped, so pics can be shorter than mResults.
        // 图片的缩放和编码较慢,放在后台线程里做,提交中的对话框才能显示;回调仍回到界面线程
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<String> pics = Utils.getImageBase64Codes(mResults);
                api.servicesApplication(projecID, type, projectType, address, desp,reserveType,reserveStartTime, pics).enqueue(new Callback<ReturnReslut>() {
                    @Override
                    public void onResponse(Call<ReturnReslut> call, Response<ReturnReslut> response) {
                        // Retrofit gives a null body for a non-2xx response, for example a 500
                        // status. That raw HTTP code is then handed to
                        // Utils.showWebErrorTipInActivity instead.
                        if (response.body() != null) {
                            int code = response.body().getCode();
                            // Code 1 from the server means accepted and shows the confirmation
                            // dialog. Code 0 means rejected and toasts the server's message, or a
                            // generic text when the message is empty.
                            if (code == 1) {
                                mDialog.dismiss();
                                showSubmittedDialog();
                            } else if (code == 0) {
                                mDialog.dismiss();
                                if (TextUtils.isEmpty(response.body().getMsg())) {
                                    Toast.makeText(PropertyServicesActivity.this, "失败原因未知", Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(PropertyServicesActivity.this, "失败原因 " + response.body().getMsg(), Toast.LENGTH_SHORT).show();
                                }

                            }
                        } else {
                            mDialog.dismiss();
                            int code = response.raw().code();
                            Utils.showWebErrorTipInActivity(PropertyServicesActivity.this,code);
                        }
                    }

                    @Override
                    public void onFailure(Call<ReturnReslut> call, Throwable t) {
                        // Reached when no HTTP response arrived at all, such as no connection or a
                        // timeout, as opposed to an error status.
                        mDialog.dismiss();
                        Toast.makeText(PropertyServicesActivity.this, "网络连接失败,访问服务器失败 ", Toast.LENGTH_LONG).show();
                    }
                });
            }
        }).start();
    }

    public void initHeader() {
        rl_titlebar = (LinearLayout) findViewById(R.id.rl_titlebar);
        if (rl_titlebar != null) {
            imgBtn_titlebar_left = (ImageButton) findViewById(R.id.imgBtn_titlebar_left);
            imgBtn_titlebar_search = (ImageButton) findViewById(R.id.imgBtn_titlebar_search);
            imgBtn_titlebar_right = (ImageButton) findViewById(R.id.imgBtn_titlebar_right);
            tv_titlebar_context = (TextView) findViewById(R.id.tv_titlebar_context);
            btn_titlebar_right = (Button) findViewById(R.id.btn_titlebar_right);
        }
    }

    protected void initData() {
    }

    private LinearLayout ll_fare;
    private List<String> taglist1;
    private List<String> taglist21;
    private List<String> taglist22;

    protected void initView() {
        tv_titlebar_context.setText("物业服务");
        btn_titlebar_right.setVisibility(View.VISIBLE);
        btn_titlebar_right.setText("我的工单");
        imgBtn_titlebar_search.setVisibility(View.GONE);
        imgBtn_titlebar_right.setVisibility(View.GONE);

        final TagContainerLayout tag1 = (TagContainerLayout) findViewById(R.id.tag1);
        final TagContainerLayout tag2 = (TagContainerLayout) findViewById(R.id.tag2);
        final TagContainerLayout tag3 = (TagContainerLayout) findViewById(R.id.tag3);
        tag1.setTags(taglist1);
        tag2.setTags(taglist21);
        tag3.setTags(taglist22);
        // Every tag starts unselected: a transparent fill, opaque black text (alpha FF in the top
        // byte) and rounded corners. The click handlers below restore this same look when they
        // clear a selection.
        for (int i = 0; i < tag1.getChildCount(); i++) {
            TagView tagView1 = (TagView) tag1.getChildAt(i);
            // Alpha 0x00 makes this colour fully transparent, so an unselected tag has no fill.
            final int transparent = 0x00FF0000;
            tagView1.setBackgroundColor(transparent);
            tagView1.setTagTextColor(0xFF000000);
            tagView1.setBorderRadius(5);

        }
        for (int i = 0; i < tag2.getChildCount(); i++) {
            TagView tagView2 = (TagView) tag2.getChildAt(i);
            final int transparent = 0x00FF0000;
            tagView2.setBackgroundColor(transparent);
            tagView2.setTagTextColor(0xFF000000);
            tagView2.setBorderRadius(5);

        }

        for (int i = 0; i < tag3.getChildCount(); i++) {
            TagView tagView3 = (TagView) tag3.getChildAt(i);
            final int transparent = 0x00FF0000;
            tagView3.setBackgroundColor(transparent);
            tagView3.setTagTextColor(0xFF000000);
            tagView3.setBorderRadius(5);

        }
        // Starts with the first area's category list (tag2) visible, matching tag1 position 0,
        // although no tag1 tag is highlighted yet.
        tag3.setVisibility(View.GONE);
        tag2.setVisibility(View.VISIBLE);

        tag1.setOnTagClickListener(new TagView.OnTagClickListener() {

            @Override
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN) public void onTagClick(int position, String text) {
                // Clears every tag in the group first and then highlights only the clicked one, so
                // at most one tag per group looks selected.
                for (int i = 0; i < tag1.getChildCount(); i++) {
                    final TagView tagView = (TagView) tag1.getChildAt(i);
                    final int transparent = 0x00FF0000;
                    final int black = 0xFF000000;
                    tagView.setBackgroundColor(transparent);
                    tagView.setTagTextColor(black);
                    tagView.setSelected(false);
                }
                final TagView tagView = (TagView) tag1.getChildAt(position);
                // 0xFFF85959 is an opaque red fill, paired with white text, for the selected tag.
                final int highlight = 0xFFF85959;
                final int white = 0xFFFFFFFF;
                tagView.setBackgroundColor(highlight);
                tagView.setTagTextColor(white);
                // For example, clicking the second area (position 1) sends type 2.
                type=position+1;
                switch (position) {
                    case 0:
                        // Position 0 shows ll_fare and the tag2 list and clears tag2's highlight.
                        // Only the highlight is cleared; projectType keeps the value from the last
                        // category click.
                        ll_fare.setVisibility(View.VISIBLE);
                        text = tag1.getTagText(position);
                        tag3.setVisibility(View.GONE);
                        tag2.setVisibility(View.VISIBLE);
                        for (int i = 0; i < tag2.getChildCount(); i++) {
                            final TagView tagView1=(TagView)tag2.getChildAt(i);
                            final int transparent = 0x00FF0000;
                            final int black1 = 0xFF000000;
                            tagView1.setBackgroundColor(transparent);
                            tagView1.setTagTextColor(black1);
                            tagView1.setSelected(false);
                        }
                        break;
                    case 1:
                        // Position 1 hides ll_fare and swaps tag2 for the tag3 list, clearing
                        // tag3's highlight.
                        ll_fare.setVisibility(View.GONE);
                        tag2.setVisibility(View.GONE);
                        tag3.setVisibility(View.VISIBLE);
                        for (int i = 0; i < tag3.getChildCount(); i++) {
                            final TagView tagView2=(TagView)tag3.getChildAt(i);
                            final int transparent = 0x00FF0000;
                            final int black2 = 0xFF000000;

                            tagView2.setBackgroundColor(transparent);
                            tagView2.setTagTextColor(black2);
                            tagView2.setSelected(false);
                        }

                        break;
                    default:
                        break;
                }
            }


            @Override public void onTagLongClick(int position, String text) {


            }
        });

        tag2.setOnTagClickListener(new TagView.OnTagClickListener() {

            @Override public void onTagClick(int position, String text) {
                for (int i = 0; i < tag2.getChildCount(); i++) {
                    final TagView tagView = (TagView) tag2.getChildAt(i);
                    final int transparent = 0x00FF0000;
                    final int black = 0xFF000000;
                    tagView.setBackgroundColor(transparent);
                    tagView.setTagTextColor(black);
                    tagView.setSelected(false);
                }
                // For example, the third tag2 entry gives projectType 3.
                projectType=position+1;
                final TagView tagView = (TagView) tag2.getChildAt(position);
                final int highlight = 0xFFF85959;
                final int white = 0xFFFFFFFF;
                tagView.setBackgroundColor(highlight);
                tagView.setTagTextColor(white);

            }


            @Override public void onTagLongClick(int position, String text) {


            }
        });
        tag3.setOnTagClickListener(new TagView.OnTagClickListener() {

            @Override public void onTagClick(int position, String text) {
                for (int i = 0; i < tag3.getChildCount(); i++) {
                    final TagView tagView = (TagView) tag3.getChildAt(i);
                    final int transparent = 0x00FF0000;
                    final int black = 0xFF000000;
                    tagView.setBackgroundColor(transparent);
                    tagView.setTagTextColor(black);
                    tagView.setSelected(false);
                }
                // Writes the same field as tag2, so the list clicked last decides the category
                // sent.
                projectType=position+1;
                final TagView tagView = (TagView) tag3.getChildAt(position);
                final int highlight = 0xFFF85959;
                final int white = 0xFFFFFFFF;
                tagView.setBackgroundColor(highlight);
                tagView.setTagTextColor(white);

            }


            @Override public void onTagLongClick(int position, String text) {


            }
        });


        // The selectable range runs from now to now plus tenYears. Both ends are computed once,
        // when initView runs, not each time the dialog opens. Chosen times come back through
        // onDateSet because this activity is the callback.
        mDialogAll = new TimePickerDialog.Builder()
                .setCallBack(this)
                .setCancelStringId("取消")
                .setSureStringId("确定")
                .setTitleStringId("时间选择")
                .setYearText("年")
                .setMonthText("月")
                .setDayText("日")
                .setHourText("时")
                .setMinuteText("分")
                .setCyclic(false)
                .setMinMillseconds(System.currentTimeMillis())
                .setMaxMillseconds(System.currentTimeMillis() + tenYears)
                .setCurrentMillseconds(System.currentTimeMillis())
                .setThemeColor(getResources().getColor(R.color.timepicker_dialog_bg))
                .setType(Type.ALL)
                .setWheelItemTextNormalColor(getResources().getColor(R.color.timetimepicker_default_text_color))
                .setWheelItemTextSelectorColor(getResources().getColor(R.color.timepicker_toolbar_bg))
                .setWheelItemTextSize(12)
                .build();
    }

    protected void setListeners() {
        btn_titlebar_right.setOnClickListener(this);
        rl_timePick.setOnClickListener(this);
        tv_CheckPrice.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatches the three views registered in setListeners: the work-order button, the price
        // link and the time-picker row.
        switch (v.getId()) {
            case R.id.btn_titlebar_right://我的工单
                Intent forward = new Intent(this, MyWorkOrderActivity.class);
                startActivity(forward);
                break;
            case R.id.tv_CheckPrice:
                startActivity(new Intent(this, ServicesPriceActivity.class));
                break;
            case R.id.rl_timePick:
                mDialogAll.show(getSupportFragmentManager(), "all");
                break;
        }

    }

    /**
     * Shows the chosen photos followed by one add cell, with at most three cells in total. It
     * holds the same list object as mResults, so changes to mResults appear after the grid is
     * refreshed.
     */
    private class GridAdapter extends BaseAdapter {
        private List<String> pathList;

        public GridAdapter(List<String> listUrls) {
            this.pathList = listUrls;
        }

        @Override
        public int getCount() {
            // With 0 photos it shows 1 cell (just the add cell), with 2 photos 3 cells, and with 3
            // photos 3 cells with no add cell, which caps the attachments at three.
            return pathList.size() < 3 ? pathList.size() + 1 : 3;
        }

        @Override
        public String getItem(int position) {
            return pathList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public void setPathList(List<String> pathList) {
            this.pathList = pathList;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflates a cell and sizes its image to a mColumnWidth square only when no recycled
            // view is offered. Otherwise it reuses the holder stored in the view's tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.item_image, null);
                holder.image = (ImageView) convertView.findViewById(R.id.imageView);
                convertView.setTag(holder);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mColumnWidth, mColumnWidth);
                holder.image.setLayoutParams(params);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // A recycled cell may have held a photo, so the add cell resets its image and
            // visibility here.
            if (position == pathList.size()) {
                holder.image.setImageResource(R.drawable.plus);
                holder.image.setVisibility(View.VISIBLE);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mColumnWidth, mColumnWidth);
                holder.image.setLayoutParams(params);

                if (position == 3) {
                    holder.image.setVisibility(View.GONE);
                }
            } else {
                // The loader is asked for an image sized to the square cell.
                ImageLoader.getInstance().display(getItem(position), holder.image, mColumnWidth, mColumnWidth);
            }
            return convertView;
        }

        public void bindData(List<String> pathList) {
            this.pathList = pathList;
        }

        public class ViewHolder {
            public ImageView image;
        }
    }

    /**
     * 启动相册的activity
     */
    private void startPickPhotoActivity() {
        try {
            boolean showCamera = true;//是否显示相机
            int selectedMode = 1;//选择模式
            // For example, with one photo already chosen the picker allows two more, so the total
            // stays at three.
            int maxNum = 3 - mResults.size();//最多还能选择的图片数

            Intent intent = new Intent(this, PhotoPickerActivity.class);
            intent.putExtra("is_show_camera", showCamera);
            intent.putExtra("select_mode", selectedMode);
            intent.putExtra("max_num", maxNum);
            startActivityForResult(intent, PICK_PHOTO);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case PICK_PHOTO:
                if (resultCode == RESULT_OK) {
                    // The picker returns the chosen paths under "picker_result". A cancelled pick
                    // (not RESULT_OK) changes nothing.
                    ArrayList<String> result = data.getStringArrayListExtra("picker_result");
                    showResult(result);
                }
                break;
        }
    }

    private void showResult(ArrayList<String> paths) {
        if (mResults == null) {
            mResults = new ArrayList<>();
        }
        // New paths are appended to the existing ones, not substituted for them. Setting the
        // adapter again makes the grid rebuild every cell, including the add cell.
        mResults.addAll(paths);

        if (mAdapter == null) {
            mAdapter = new GridAdapter(mResults);
            mGrideView.setAdapter(mAdapter);
        } else {
            mAdapter.setPathList(mResults);
            mGrideView.setAdapter(mAdapter);
        }
    }

    @Override
    public void onDateSet(TimePickerDialog timePickerView, long millseconds) {
        // The chosen millis are formatted as yyyy-MM-dd HH:mm:ss and then parsed back, so
        // reserveStartTime holds whole seconds.
        String text = getDateToString(millseconds);
        long time = 0;
        try {
            time = Utils.convertDateStringToLong(text);
            // reserveType and reserveStartTime change only if parsing succeeds. On a
            // ParseException the previous values stay, yet the text below is still shown.
            reserveType=2;
            reserveStartTime=time;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        tv_mine_desp.setText(text);
    }


    public String getDateToString(long time) {
        // Uses the shared formatter sf created in onCreate, so this must not be called before
        // onCreate.
        Date d = new Date(time);
        return sf.format(d);
    }

    /**
     * 显示提示对话框告诉业主已发送报修工单
     */
    private void showSubmittedDialog() {

        // Touches outside the dialog are ignored, so the user leaves through a button. Both
        // buttons close this activity; the positive one opens the work-order list first.
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setMessage(" 我们已经收到了您的报修工单，会尽快为您安排人员进行处理，您也可以随时进入维修工单进行查看");
        builder.setPositiveButton("查看我的工单", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                startActivity(new Intent(PropertyServicesActivity.this, MyWorkOrderActivity.class));
                dialog.dismiss();
                finish();
            }
        });

        builder.setNegativeButton("返回物业首页", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
        CustomDialog customDialog = builder.create(false, false);
        customDialog.setCanceledOnTouchOutside(false);
        customDialog.show();
    }

    /**
     * 显示删除图片的提示框
     */
    private void showAlertDialog(final int position) {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setMessage("确定删除该图片？");
        builder.setTitle("删除图片");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (mResults != null && mAdapter != null) {
                    // Removes the photo at the index captured when the long press happened. The
                    // grid then redraws, and the add cell returns once fewer than three photos
                    // remain.
                    mResults.remove(position);
                    mAdapter.notifyDataSetChanged();
                }
                dialog.dismiss();
            }
        });

        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        CustomDialog customDialog = builder.create(true, false);
        customDialog.setCanceledOnTouchOutside(false);
        customDialog.show();
    }

    /**
     * Wires the title bar's left button only if initHeader found it; that button simply closes the
     * activity.
     */
    public void back() {
        if (imgBtn_titlebar_left != null) {
            imgBtn_titlebar_left.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    leftBtnRespond();
                }
            });
        }
    }

    /**
     * Like back, this checks for null, because the title bar views exist only when initHeader
     * found rl_titlebar.
     */
    public void rightClick() {
        if (imgBtn_titlebar_right != null) {
            imgBtn_titlebar_right.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    rightBtnRespond();
                }
            });
        }
    }


    public void leftBtnRespond() {
        finish();
    }


    public void rightBtnRespond() {
    }

    /**
     * 显示描述输入的字数
     */
    public class MultiTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // For example, 37 characters show "37/200", and an empty field shows the hint. The
            // counter only displays the length; it does not cut input.
            int number = charSequence.length();//获取editText的字数个数
            if (number==0){
                tv_text_num.setText("最多输入200字");
            }else {
                tv_text_num.setText(number + "/200");
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The activity receives only touches that no view consumed. A tap on empty space therefore
        // hides the keyboard of the focused field; HIDE_NOT_ALWAYS leaves it up if it was forced
        // open.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (getCurrentFocus() != null) {
                if (getCurrentFocus().getWindowToken() != null) {
                    manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        }
        return super.onTouchEvent(event);
    }

    private String TAG;

    //友盟统计
    @Override
    public void onResume() {
        super.onResume();
        // The page start here and the page end in onPause use the same TAG, so each visit is
        // recorded as one page.
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
    }

}
