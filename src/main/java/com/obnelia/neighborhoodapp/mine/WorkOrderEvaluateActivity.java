/*
 * Lets the user rate a service order with three star bars, a free text whose length a live counter
 * shows against 200, and up to three photos, then submits them. Star changes arrive through
 * getStarNum and are kept in three int fields. Photos chosen in PhotoPickerActivity come back
 * through onActivityResult, are appended to mResults and are shown by GridAdapter, which adds a
 * plus cell while fewer than three are picked. The throttled title-bar button shows the progress
 * dialog and calls submit, which encodes the photos off the main thread and sends everything with
 * the id from the "serviceID" extra.
 */
package com.obnelia.neighborhoodapp.mine;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jakewharton.rxbinding.view.RxView;
import com.leo.simplearcloader.ArcConfiguration;
import com.leo.simplearcloader.SimpleArcDialog;
import com.lling.photopicker.PhotoPickerActivity;
import com.lling.photopicker.utils.ImageLoader;
import com.lling.photopicker.utils.OtherUtils;
import com.obnelia.neighborhoodapp.R;
import com.obnelia.neighborhoodapp.base.BaseActivity;
import com.obnelia.neighborhoodapp.beans.ReturnReslut;
import com.obnelia.neighborhoodapp.defined.definedRatingBar;
import com.obnelia.neighborhoodapp.services.GalleryActivity;
import com.obnelia.neighborhoodapp.utils.ApiServices;
import com.obnelia.neighborhoodapp.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import rx.functions.Action1;

public class WorkOrderEvaluateActivity extends BaseActivity implements definedRatingBar.OnStarChecked{

    //评价星级
    private definedRatingBar star_judge1;
    /**
     * Star values stay 0 until the matching bar reports a change, so an untouched bar is submitted
     * as 0.
     */
    private int judge_value;

    //态度星级
    private definedRatingBar star_attidute;

    private int attitude_value;
    //时间星级
    private definedRatingBar star_time;
    private int time_value;


    private TextView tv_text_num;
    private EditText et_desc;

    //文本长度实时检测
    public class MultiTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // Counts the whole current text, e.g. 37 characters shows "37/200"; clearing the field
            // switches back to the hint text.
            int num =s.length();
            if(num==0){
                tv_text_num.setText("最多输入200字");
            }else{
                tv_text_num.setText(num+"/200");
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    private String serviceId;

    private ApiServices apiServices;

    //图片GV
    /**
     * 照片选择结果回调
     */
    private static final int PICK_PHOTO = 1;
    private GridView mGrideView;    //展示图片区域
    private GridAdapter mAdapter;
    /**
     * Side length in pixels of each grid cell; it sets the grid's column width, each thumbnail's
     * layout params and the size images are loaded at.
     */
    private int mColumnWidth;
    /**
     * Paths of picked photos in pick order; the same list object is held by GridAdapter and
     * encoded in submit.
     */
    private ArrayList<String> mResults;

    private ArcConfiguration configuration;
    private SimpleArcDialog mDialog;

    private Handler mHandler;

    private File file;
    private File file1;
    private File file2;

    private ProgressDialog dialog;

    @Override
    protected void findViews() {
        setContentView(R.layout.activity_workorder_evaluate);
        TAG = WorkOrderEvaluateActivity.class.getSimpleName();

        apiServices = Utils.getApiServices("https://api.neighborhood.example:8080/services/v2/");

        tv_text_num = (TextView) findViewById(R.id.tv_text_num);
        et_desc = (EditText) findViewById(R.id.et_desc);
        et_desc.addTextChangedListener(new MultiTextWatcher());

        Intent intent = getIntent();
        if(intent!=null){
            // The key here is "serviceID"; a missing extra leaves serviceId null and it is sent as
            // is.
            serviceId = intent.getStringExtra("serviceID");
        }

        //提交时的进度框

        mDialog = new SimpleArcDialog(this);
        configuration = new ArcConfiguration(this);
        configuration.setText("正在提交......");
        mDialog.setConfiguration(configuration);
        // Touches outside the dialog do not close it, so it stays up until a response callback
        // dismisses it.
        mDialog.setCanceledOnTouchOutside(false);

        //星级评分
        star_judge1 = (definedRatingBar) findViewById(R.id.star_judge1);
        star_judge1.setOnStarChecked(this);

        star_attidute = (definedRatingBar) findViewById(R.id.star_attidute);
        star_attidute.setOnStarChecked(this);

        star_time = (definedRatingBar) findViewById(R.id.star_time);
        star_time.setOnStarChecked(this);


        int screenWidth = OtherUtils.getWidthInPx(this);
        // Three columns share the screen width minus 108dp of spacing; e.g. a 1080px screen at
        // density 3 gives (1080 - 324) / 3 = 252px per cell.
        mColumnWidth = (screenWidth - OtherUtils.dip2px(getApplicationContext(), 36 * 3f)) / 3;
        mGrideView = (GridView) findViewById(R.id.gridview);
        mGrideView.setColumnWidth(mColumnWidth);
        if (mResults == null) {
            mResults = new ArrayList<String>();
        }
        if (mAdapter == null) {
            mAdapter = new GridAdapter(mResults);
        }
        mGrideView.setAdapter(mAdapter);

        mGrideView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The cell just after the last photo is the plus cell; e.g. with two photos,
                // position 2 opens the picker while positions 0 and 1 open GalleryActivity with
                // that photo's path.
                if (position == mResults.size()) {
                    startPickPhotoActivity();
                } else {
                    Intent intent = new Intent(
                            WorkOrderEvaluateActivity.this,
                            GalleryActivity.class);
                    intent.putExtra("ID", position);
                    intent.putExtra("path", mResults.get(position));
                    startActivity(intent);

                }
            }
        });
        mGrideView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {
                // Returning false leaves long presses unconsumed.
                return false;
            }
        });
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        tv_titlebar_context.setText("服务评价");
        imgBtn_titlebar_right.setVisibility(View.INVISIBLE);
        imgBtn_titlebar_search.setVisibility(View.INVISIBLE);
        btn_titlebar_right.setText("提交评论");
        btn_titlebar_right.setVisibility(View.VISIBLE);

        // throttleFirst passes the first click and drops further clicks for the next 20 seconds,
        // so repeated taps within that window do not start another submission.
        RxView.clicks(btn_titlebar_right)
                .throttleFirst(20, TimeUnit.SECONDS)
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        //此处为调用网络的方法
                        mDialog.show();
                        submit();
                    }
                });
    }

    @Override
    protected void setListeners() {
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.btn_titlebar_right:

                break;
        }
    }

    /**
     * 提交评论 网络
     */
    private void submit(){
        // The text is read on the main thread before the worker thread starts, because Android
        // views should only be accessed from the main thread.
        String desc = et_desc.getText().toString();
        // 图片的缩放和编码较慢,放在后台线程里做,提交中的对话框才能显示;回调仍回到界面线程
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<String> pics = Utils.getImageBase64Codes(mResults);
                // Sends serviceId, the three ratings, the text and the encoded photos in one
                // asynchronous call; the ratings are whatever getStarNum stored by the time this
                // line runs.
                apiServices.serviceEvaluate(serviceId,judge_value,attitude_value,time_value,desc,pics).enqueue(new Callback<ReturnReslut>() {
                    @Override
                    public void onResponse(Call<ReturnReslut> call, Response<ReturnReslut> response) {
                        if(response.body()!=null){
                            int code = response.body().getCode();
                            // The dialog is closed before finish() so it is not left attached to a
                            // finished activity.
                            if (code == 1) {
                                mDialog.dismiss();
                                Toast.makeText(WorkOrderEvaluateActivity.this, "服务评价提交成功", Toast.LENGTH_SHORT).show();

                                finish();
                            } else if (code == 0) {
                                mDialog.dismiss();
                                if (TextUtils.isEmpty(response.body().getMsg())) {
                                    Toast.makeText(WorkOrderEvaluateActivity.this, "失败原因未知", Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(WorkOrderEvaluateActivity.this, "失败原因 " + response.body().getMsg(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }else{
                            // A null body means a non-2xx HTTP reply; its status code selects the
                            // tip that Utils.showWebErrorTipInActivity shows.
                            mDialog.dismiss();
                            int code = response.raw().code();
                            Utils.showWebErrorTipInActivity(WorkOrderEvaluateActivity.this,code);
                        }

                    }

                    @Override
                    public void onFailure(Call<ReturnReslut> call, Throwable t) {
                        mDialog.dismiss();
                        Toast.makeText(WorkOrderEvaluateActivity.this,"网络连接失败,访问服务器失败 ", Toast.LENGTH_LONG).show();
                    }
                });
            }
        }).start();

    }


    private void startPickPhotoActivity() {
        try {
            Intent intent = new Intent(WorkOrderEvaluateActivity.this, PhotoPickerActivity.class);
            intent.putExtra("is_show_camera", true);
            intent.putExtra("select_mode", 1);
            // Limits the next pick to the free slots, e.g. one photo already chosen allows two
            // more.
            intent.putExtra("max_num", 3 - mResults.size());
            startActivityForResult(intent, PICK_PHOTO);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results from the picker with RESULT_OK are used; a cancelled pick leaves the photos
        // unchanged.
        if (requestCode == PICK_PHOTO && resultCode == RESULT_OK) {
            ArrayList<String> result = data.getStringArrayListExtra("picker_result");
            showResult(result);              //本地图片展示
        }
    }

    private void showResult(ArrayList<String> result) {
        if (mResults == null) {
            mResults = new ArrayList<String>();
        }
        // New paths are appended after the existing ones, so earlier picks keep their positions.
        mResults.addAll(result);
        if (mAdapter == null) {
            mAdapter = new GridAdapter(mResults);
            mGrideView.setAdapter(mAdapter);
        } else {
            // mResults is already the list the adapter holds; setting the adapter again makes the
            // grid rebuild its cells with the new count.
            mAdapter.setPathList(mResults);
            mGrideView.setAdapter(mAdapter);
        }
    }

    private class GridAdapter extends BaseAdapter {
        private List<String> pathList;

        public GridAdapter(List<String> listUrls) {
            this.pathList = listUrls;
        }

        @Override
        public int getCount() {
            // One extra cell holds the plus button while fewer than three photos exist: 0 photos
            // give 1 cell, 2 give 3, and 3 give exactly 3 with no plus cell.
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

            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                // Cells are inflated once and recycled through the ViewHolder tag; the square
                // params are set only at inflation because every cell has the same size.
                convertView = getLayoutInflater().inflate(R.layout.item_image, null);
                viewHolder.image = (ImageView) convertView.findViewById(R.id.imageView);
                convertView.setTag(viewHolder);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mColumnWidth, mColumnWidth);
                viewHolder.image.setLayoutParams(params);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // The cell at index pathList.size() is the plus cell; any lower index shows the photo
            // at that path, loaded at the cell size.
            if (position == pathList.size()) {
                viewHolder.image.setImageResource(R.drawable.plus);
                viewHolder.image.setVisibility(View.VISIBLE);
                if (position == 3) {
                    viewHolder.image.setVisibility(View.GONE);
                }
            } else {
                ImageLoader.getInstance().display(getItem(position),
                        viewHolder.image, mColumnWidth, mColumnWidth);
            }

            return convertView;
        }

        public class ViewHolder {
            public ImageView image;
        }
    }
    @Override
    public void getStarNum(int num, View view) {
        switch(view.getId()){
            case R.id.star_attidute:
                attitude_value = num;
                break;
            case R.id.star_time:
                time_value = num;
                break;
            case R.id.star_judge1:
                judge_value = num;
                break;


        }

    }
}
