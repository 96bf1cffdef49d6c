/*
 * Lets a user rate a complaint service and submit it with a description and up to three photos.
 * findViews builds the photo grid and the progress dialog and reads the service id from the
 * launching intent. initData lays out four satisfaction tags, and tapping one sets the rating.
 * initView wires the throttled submit button. Photos return from the picker through
 * onActivityResult into the shared mResults list, which the grid adapter reads directly; submit
 * sends that list, the rating and the description to the server and closes the screen when the
 * server answers with code 1.
 */
package com.obnelia.neighborhoodapp.mine;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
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

import co.lujun.androidtagview.TagContainerLayout;
import co.lujun.androidtagview.TagView;

import com.jakewharton.rxbinding.view.RxView;
import com.leo.simplearcloader.ArcConfiguration;
import com.leo.simplearcloader.SimpleArcDialog;
import com.lling.photopicker.PhotoPickerActivity;
import com.lling.photopicker.utils.ImageLoader;
import com.lling.photopicker.utils.OtherUtils;
import com.obnelia.neighborhoodapp.R;
import com.obnelia.neighborhoodapp.base.BaseActivity;
import com.obnelia.neighborhoodapp.beans.ReturnReslut;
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

public class ComplaintEvaluateActivity extends BaseActivity {
    /**
     * The adapter holds a reference to the same list as mResults, so paths appended to mResults
     * are what the grid shows after it is re-attached.
     */
    private GridAdapter mAdapter;
    private ArrayList<String> mResults;
    private GridView mGrideView;
    /**
     * Pixel width of each square grid cell, used both for the grid columns and for each image's
     * layout size and load size.
     */
    private int mColumnWidth;
    private static final int PICK_PHOTO =1;

    private EditText et_desc;//描述
    private TagContainerLayout tag_complaint_evaluate;
    private List<String> satisfactionTags;
    private TextView tv_text_num;
    private ApiServices apiServices;
    private SimpleArcDialog mDialog;
    private  ArcConfiguration configuration;
    private String  serviceId;
    /**
     * Rating sent with the submission: 1 to 4 by tag order, and 0 until a tag is tapped.
     */
    private int  type; //满意度
    private ProgressDialog dialog;
    private Handler mHandler;

    private  File file,file1,file2;

    @Override
    protected void findViews() {
        setContentView(R.layout.activity_complaint_evaluate);
        TAG = ComplaintEvaluateActivity.class.getSimpleName();
        apiServices = Utils.getApiServices("https://api.example:8080/services/v2/");
        tv_text_num = (TextView) findViewById(R.id.tv_text_num);
        tag_complaint_evaluate = (TagContainerLayout) findViewById(R.id.tag_complaint_evaluate);
        et_desc= (EditText) findViewById(R.id.et_desc);

        et_desc.addTextChangedListener(new MultiTextWatcher());
        // If the launching intent lacks this extra, serviceId is null and goes unchanged into the
        // submit request.
        serviceId = getIntent().getStringExtra("serviceID");

        // 显示进度条

        mDialog = new SimpleArcDialog(this);
        configuration = new ArcConfiguration(this);
        configuration.setText("正在提交......");
        mDialog.setConfiguration(configuration);
        // Keeps the submitting dialog open on outside taps; only the request callbacks in submit
        // dismiss it.
        mDialog.setCanceledOnTouchOutside(false);

        int screenOfWidth = OtherUtils.getWidthInPx(this);
        // Three columns share the screen width minus 108 dp; for example, a 1080 px screen where
        // 108 dp converts to 324 px gives (1080 - 324) / 3 = 252 px per cell.
        mColumnWidth = (screenOfWidth-OtherUtils.dip2px(getApplicationContext(), 108))/3;

        mGrideView = (GridView) findViewById(R.id.gridview);
        mGrideView.setColumnWidth(mColumnWidth);
        // The null checks reuse a list and adapter that already exist instead of replacing them.
        if (mResults == null)
            mResults = new ArrayList<String>();
        if (mAdapter == null)
            mAdapter = new GridAdapter(mResults);
        mGrideView.setAdapter(mAdapter);
        mGrideView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?>  parent, View view, int position, long id) {
                // The cell whose index equals the path count is the add tile that getCount
                // appends; any other cell opens that photo in GalleryActivity with its index and
                // path.
                if (position == mResults.size()) {
                    startPickPhotoActivity();
                } else {
                    Intent intent = new Intent(ComplaintEvaluateActivity.this, GalleryActivity.class);
                    intent.putExtra("ID", position);
                    intent.putExtra("path", mResults.get(position));
                    startActivity(intent);
                }
            }
        });
        mGrideView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning false leaves long presses unconsumed, so nothing extra happens on
                // them.
                return false;
            }
        });
    }

    @Override
    protected void initData() {
        //多标签布局
        satisfactionTags = new ArrayList<String>();
        satisfactionTags.add("非常满意");
        satisfactionTags.add("满意");
        satisfactionTags.add("一般");
        satisfactionTags.add("不满意");

        // The loop below and the click handler cast each child to TagView and index children by
        // tag position, so they rely on setTags creating one child per string in list order.
        tag_complaint_evaluate.setTags(satisfactionTags);
        int childCount=tag_complaint_evaluate.getChildCount();
        for (int i=0;i<childCount;i++){
            TagView item = (TagView) tag_complaint_evaluate.getChildAt(i);
            item.setBorderRadius(5);
        }

        tag_complaint_evaluate.setOnTagClickListener(new TagView.OnTagClickListener() {
             @Override
            public void onTagClick(int position, String text) {

                 // Every tag is first reset to a fully transparent background (alpha 00) and
                 // unselected, so only the tapped tag ends up highlighted.
                 for (int i=0;i<tag_complaint_evaluate.getChildCount();i++){
                     tag_complaint_evaluate.getChildAt(i).setBackgroundColor(Color.parseColor("#00FF0000"));
                     tag_complaint_evaluate.getChildAt(i).setSelected(false);
                 }

                tag_complaint_evaluate.getChildAt(position).setBackgroundColor(Color.parseColor("#ff0000"));
                // Position to rating: the first tag, "非常满意", at position 0 gives 1, and the last,
                // "不满意", at position 3 gives 4.
                type=position+1;
            }
            @Override
            public void onTagLongClick(int position, String text) {
            }
        });

    }

    @Override
    protected void initView() {
        tv_titlebar_context.setText("投诉评价");
        imgBtn_titlebar_right.setVisibility(View.INVISIBLE);
        imgBtn_titlebar_search.setVisibility(View.INVISIBLE);
        btn_titlebar_right.setText("提交评论");
        btn_titlebar_right.setVisibility(View.VISIBLE);

        // throttleFirst passes the first tap and drops further taps for 20 seconds, which keeps
        // quick repeat taps from sending duplicate submissions.
        RxView.clicks(btn_titlebar_right).throttleFirst(20, TimeUnit.SECONDS).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                // The dialog is shown on the UI thread before submit moves the slow work to a
                // background thread.
                mDialog.show();
                submit();
            }
        });
    }

    @Override
    protected void setListeners() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        }
    }

    private void submit(){
        // The description is read here on the UI thread; the worker thread only uses the captured
        // string.
        String desc=et_desc.getText().toString();
        // 图片的缩放和编码较慢,放在后台线程里做,提交中的对话框才能显示;回调仍回到界面线程
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Every path currently in mResults is turned into a Base64 string for the request
                // body.
                List<String> pics = Utils.getImageBase64Codes(mResults);
               // One request carries the service id, the rating (0 if no tag was tapped), the
               // description and the encoded images.
               Call<ReturnReslut> call=apiServices.complaintEvaluate(serviceId,type,desc,pics);
                call.enqueue(new Callback<ReturnReslut>() {
                    @Override
                    public void onResponse(Call<ReturnReslut> call, Response<ReturnReslut> response) {
                        if(response.body()!=null) {
                            int code = response.body().getCode();
                            // Code 1 means success: the dialog closes, a toast confirms it and
                            // finish returns to the previous screen; code 0 shows the server's
                            // message or a fallback text.
                            if (code == 1) {
                                //成功

                                mDialog.dismiss();
                                Toast.makeText(ComplaintEvaluateActivity.this,"投诉评价提交成功", Toast.LENGTH_SHORT).show();
                                ComplaintEvaluateActivity.this.finish();

                            } else if (code == 0) {
                                //失败
                                mDialog.dismiss();
                                if (TextUtils.isEmpty(response.body().getMsg())) {
                                    Toast.makeText(ComplaintEvaluateActivity.this, "失败原因未知", Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(ComplaintEvaluateActivity.this, "失败原因 " + response.body().getMsg(), Toast.LENGTH_SHORT).show();
                                }
                            }

                        } else {
                            // Retrofit gives a null body for non-2xx replies, so the raw HTTP
                            // status is handed to the shared error tip instead.
                            mDialog.dismiss();
                            int code=response.raw().code();
                            Utils.showWebErrorTipInActivity(ComplaintEvaluateActivity.this,code);
                        }
                    }
                    @Override
                    public void onFailure(Call<ReturnReslut> call, Throwable t) {
                        // onFailure covers requests that got no HTTP response at all, such as
                        // connection errors.
                        mDialog.dismiss();
                        Toast.makeText(ComplaintEvaluateActivity.this, "网络连接失败,访问服务器失败 ", Toast.LENGTH_LONG).show();
                    }

                });
            }
        }).start();

    }

    private void startPickPhotoActivity() {
        int selectedMode =1;
        boolean showCamera =true;
        // These extras are read by PhotoPickerActivity. max_num caps a pick at the places left of
        // three, and the result returns under PICK_PHOTO.
        int maxNum = 3 - mResults.size();
        try {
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

        // Only a successful return from this screen's photo request is handled; a cancelled pick
        // leaves the grid unchanged.
        if (requestCode == PICK_PHOTO && resultCode == RESULT_OK) {
            // picker_result carries the chosen photos as file paths.
            ArrayList<String> list = data.getStringArrayListExtra("picker_result");
            showResult(list);
        }
    }
    private void showResult(ArrayList<String> selectedPhotos) {
        if (mResults == null)
            mResults = new ArrayList<String>();
        // New paths are appended to the earlier ones, so picks accumulate up to the limit each
        // picker call was given.
        mResults.addAll(selectedPhotos);
        if (mAdapter == null) {
            mAdapter = new GridAdapter(mResults);
            mGrideView.setAdapter(mAdapter);
        } else {
            // Setting the adapter on the grid again makes it rebuild every cell from the longer
            // list.
            mAdapter.setPathList(mResults);
            mGrideView.setAdapter(mAdapter);
        }
    }

    /**
     * 适配器
     */
    private class GridAdapter extends BaseAdapter {

        private List<String> pathList;

        public GridAdapter(List<String> listUrls) {
            this.pathList = listUrls;
        }

        @Override
        public int getCount() {
            // Example: 0 paths give 1 cell (the add tile), 2 paths give 3, and 3 paths give 3 with
            // no add tile.
            return pathList.size() < 3? pathList.size()+1 : 3;
        }

        @Override
        public String getItem(int position) {
            // Valid only below pathList.size(); the add-tile position has no item, and getView
            // never asks for it.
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

            if (convertView == null) {

                holder = new ViewHolder();
                // Inflated without a parent; the image then gets explicit square LayoutParams of
                // mColumnWidth.
                convertView = getLayoutInflater().inflate(R.layout.item_image, null);

                holder.image = (ImageView) convertView.findViewById(R.id.imageView);

                // The holder is stored on the view so recycled cells skip the findViewById lookup.
                convertView.setTag(holder);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mColumnWidth, mColumnWidth);
                holder.image.setLayoutParams(params);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The cell just past the last path shows the plus drawable as the add tile; visibility
            // is set back to VISIBLE because a recycled view may carry an earlier state.
            if (position == pathList.size()) {

                holder.image.setImageResource(R.drawable.plus);
                holder.image.setVisibility(View.VISIBLE);

                if (position == 3) {
                    holder.image.setVisibility(View.GONE);
                }
            } else {
                // The photo at this path is loaded into the cell at the cell's pixel size.
                ImageLoader.getInstance().display(getItem(position), holder.image,mColumnWidth, mColumnWidth);
            }
            return convertView;
        }

        public class ViewHolder {
            public ImageView image;
        }
    }

    public class  MultiTextWatcher implements TextWatcher{

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Counts characters typed so far: 35 characters show "35/200", and an emptied field
            // shows the 200-character hint again.
            int num=s.length();
          if (num==0){
              tv_text_num.setText("最多输入200字");
          }else {
              tv_text_num.setText(num + "/200");
          }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }
}
