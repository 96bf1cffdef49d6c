/*
 * Lets the user write a complaint, attach up to three photos and submit it. The grid shows the
 * chosen photos followed by an add cell. Tapping the add cell opens PhotoPickerActivity, and its
 * result is appended in onActivityResult. Tapping a photo opens GalleryActivity, and a long press
 * asks whether to delete it. mResults is the same list object GridAdapter reads, so edits to it
 * show once the adapter is notified or set again. The submit button is throttled. It shows a
 * progress dialog, encodes the images on a worker thread and posts them through Retrofit; on
 * success a dialog offers two exits, and both finish the activity.
 */
package com.obnelia.neighborhoodapp.services;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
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
import com.obnelia.neighborhoodapp.defined.CustomDialog;
import com.obnelia.neighborhoodapp.mine.MyComplaintOrderActivity;
import com.obnelia.neighborhoodapp.utils.ApiServices;
import com.obnelia.neighborhoodapp.utils.SharedPreferencesUtil;
import com.obnelia.neighborhoodapp.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import rx.functions.Action1;

public class ComplaintActivity extends BaseActivity{

    /**
     * Request code that onActivityResult matches to recognise the picker's reply.
     */
    private static final int PICK_PHOTO = 1;
    private TextView tv_text_num;

    private EditText et_complaint_desp; //投诉内容描述
    private Button btn_complaint; //投诉按钮

    /**
     * Side of each square grid cell in pixels, set in findViews and used by GridAdapter for both
     * width and height.
     */
    private int mColumnWidth;
    private GridView mGrideView;   //图片网格
    private GridAdapter mAdapter; //图片网格的适配器

    /**
     * Handed to GridAdapter as the same object, so every add or remove here changes what the grid
     * shows.
     */
    private ArrayList<String> mResults; //被选择图片的路径

    private SimpleArcDialog mDialog; //提示进度加载对话框
    private ArcConfiguration configuration; //提示进度加载对话框配置


    @Override
    protected void findViews() {
        setContentView(R.layout.activity_complaint);
        TAG = ComplaintActivity.class.getSimpleName();
        mDialog = new SimpleArcDialog(this);
        configuration = new ArcConfiguration(this);
        configuration.setText("正在提交......");
        mDialog.setConfiguration(configuration);
        // The dialog cannot be dismissed by touching outside it, so it stays up until a response
        // or failure dismisses it.
        mDialog.setCanceledOnTouchOutside(false);
        tv_text_num = (TextView) findViewById(R.id.tv_text_num);
        et_complaint_desp = (EditText) findViewById(R.id.et_complaint_desp);
        et_complaint_desp.addTextChangedListener(new MultiTextWatcher());

        //图片网格，每行三列
        int screenWidth = OtherUtils.getWidthInPx(this);
        // Three columns share the screen width minus 108dp. On a 1080px screen where 108dp comes
        // to 324px, each cell is (1080 - 324) / 3 = 252px.
        mColumnWidth = (screenWidth - OtherUtils.dip2px(getApplicationContext(), 108)) / 3;
        mGrideView = (GridView) findViewById(R.id.gridview);
        mGrideView.setColumnWidth(mColumnWidth);

        // findViews creates the list and adapter only once; showResult later reuses them.
        if (mResults == null) {
            mResults = new ArrayList<>();
        }
        if(mAdapter == null)
        {
            mAdapter = new GridAdapter(mResults);
        }
        mGrideView.setAdapter(mAdapter);
        mGrideView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The add cell sits at index size: with two photos, position 2 opens the picker.
                // With three photos there is no add cell, so every position is a photo.
                if(position == mResults.size()){
                    startPickPhotoActivity();
                }else {
                    Intent intent = new Intent(ComplaintActivity.this, GalleryActivity.class);
                    intent.putExtra("ID", position);
                    intent.putExtra("path", mResults.get(position));
                    startActivity(intent);
                }

            }
        });

        mGrideView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // 添加按钮不是图片，不能删除
                if (position < mResults.size()) {
                    showAlertDialog(position);
                }
                // Returning true consumes the long press, so the item click does not also open the
                // picker or gallery.
                return true;
            }
        });
       //投诉按钮
        btn_complaint = (Button) findViewById(R.id.btn_complaint);
        RxView.clicks(btn_complaint)
              .throttleFirst(20, TimeUnit.SECONDS)//设置20秒中只响应一次事件
              .subscribe(new Action1<Void>() {
                  @Override
                  public void call(Void v) {
                      // The dialog is shown before the request starts so the user sees progress
                      // during the slow encoding.
                      mDialog.show();
                      submitComplaint();
                  }
              });
    }
    /*****************提交新投诉**************/
    private void submitComplaint(){
        ApiServices api = Utils.getApiServices("https://api.neighborhood.example:8080/services/v2/");  //初始化API
        // Uses the current project saved in preferences, or "001" when none is stored.
        String projecID = SharedPreferencesUtil.getStringData(ComplaintActivity.this, "CURRENTPROJECTID", "001");
        // Read on the UI thread before the worker starts; the worker and callback use these
        // captured values.
        String complaint_desp = et_complaint_desp.getText().toString();
        // 图片的缩放和编码较慢,放在后台线程里做,提交中的对话框才能显示;回调仍回到界面线程
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Encodes whatever mResults holds at this moment, on the worker thread.
                List<String> pics = Utils.getImageBase64Codes(mResults);
                api.complaintApplication(projecID,complaint_desp,pics).enqueue(new Callback<ReturnReslut>() {
                    @Override
                    public void onResponse(Call<ReturnReslut> call, Response<ReturnReslut> response) {
                        if (response.body() != null) {
                            int code = response.body().getCode();
                            if (code == 1) {
                                 // Success closes the progress dialog first, then shows the dialog
                                 // that leads away from this screen.
                                 mDialog.dismiss();
                                 showSubmittedDialog();

                            } else if (code == 0) {
                                mDialog.dismiss();
                                if (TextUtils.isEmpty(response.body().getMsg())) {
                                    Toast.makeText(ComplaintActivity.this, "失败原因未知", Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(ComplaintActivity.this, "失败原因 " + response.body().getMsg(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        } else {
                            mDialog.dismiss();
                            // A null body means Retrofit got a non-2xx reply; its HTTP status
                            // picks the error tip.
                            int code = response.raw().code();
                            Utils.showWebErrorTipInActivity(ComplaintActivity.this, code);
                        }
                    }
                    @Override
                    public void onFailure(Call<ReturnReslut> call, Throwable t) {
                        // No response arrived, so the progress dialog is closed here as well.
                        Toast.makeText(ComplaintActivity.this, "网络连接失败,访问服务器失败 ", Toast.LENGTH_LONG).show();
                        mDialog.dismiss();

                    }
                });
            }
        }).start();
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        tv_titlebar_context.setText("新投诉");
        // The title-bar widgets come from BaseActivity: the right text button becomes the link to
        // the user's complaints, and both image buttons are hidden.
        btn_titlebar_right.setVisibility(View.VISIBLE);
        btn_titlebar_right.setText("我的投诉");
        imgBtn_titlebar_search.setVisibility(View.GONE);
        imgBtn_titlebar_right.setVisibility(View.GONE);
    }

    @Override
    protected void setListeners() {
        // Routes taps on the right title button to onClick, which opens the complaint list.
        btn_titlebar_right.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only the right title button is handled; any other id does nothing.
            case R.id.btn_titlebar_right: //我的投诉
                Intent forward = new Intent(this,MyComplaintOrderActivity.class);
                startActivity(forward);
                break;
      }
    }

    /**
     * 打开图片选择
     */

    private void startPickPhotoActivity(){
        Intent intent = new Intent(this, PhotoPickerActivity.class);
        boolean showCamera = true;
        int selectedMode = 1;  // 1 多选，否则单选
        // For example, with one photo already chosen the picker allows two more. The picker opens
        // only from the add cell, which exists only under three photos, so this is at least 1.
        int maxNum = 3 - mResults.size(); //最多还能选择的图片个数
        intent.putExtra("is_show_camera",showCamera);
        intent.putExtra("select_mode",selectedMode);
        intent.putExtra("max_num",maxNum);
        startActivityForResult(intent, PICK_PHOTO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or any other request code is ignored.
        if(requestCode == PICK_PHOTO && resultCode == RESULT_OK){
            ArrayList<String> result = data.getStringArrayListExtra("picker_result");
            showResult(result);
      }
    }

    private void showResult(ArrayList<String> paths){
        if (mResults == null) {
            mResults = new ArrayList<>();
        }
        // Appends rather than replaces, so earlier photos are kept: one existing plus two picked
        // gives three, and the grid then drops its add cell.
        mResults.addAll(paths);
        if(mAdapter == null){
            mAdapter = new GridAdapter(mResults);
            mGrideView.setAdapter(mAdapter);
        }else {
            // Setting the adapter again makes the grid rebuild every cell from the updated list.
            mAdapter.setPathList(mResults);
            mGrideView.setAdapter(mAdapter);
        }
    }
    /*---------------------显示投诉成功对话框---------------------*/
    private void showSubmittedDialog(){
        CustomDialog.Builder builder = new CustomDialog.Builder(ComplaintActivity.this);
        builder.setMessage("我们已经收到了您的投诉，会尽快为您安排人员进行处理，您也可以随时进入我的投诉进行查看");
        builder.setPositiveButton("查看我的投诉", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Opens the complaint list and finishes this screen, so pressing back does not
                // return to the submitted form.
                startActivity(new Intent(ComplaintActivity.this, MyComplaintOrderActivity.class));
                dialog.dismiss();
                ComplaintActivity.this.finish();
            }
          });
        builder.setNegativeButton( "返回物业首页", new DialogInterface.OnClickListener()   {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Just closes this screen.
                ComplaintActivity.this.finish();
            }
          });
        CustomDialog customDialog = builder.create(false,false);
        // The user must press one of the two buttons to leave the dialog.
        customDialog.setCanceledOnTouchOutside(false);
        customDialog.show();
    }

    /*--------------------------弹出是否删除图片对话框-----------------------*/
    private void showAlertDialog(final int position){
        // position is final so the confirm listener can remove that exact photo later.
        CustomDialog.Builder builder = new CustomDialog.Builder(ComplaintActivity.this);
        builder.setMessage("确定删除该图片？");
        builder.setTitle("删除图片");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                if (mResults != null && mAdapter != null){
                    // Removing from the shared list and notifying is enough, because the adapter
                    // reads this same list. The add cell reappears once the count drops below
                    // three.
                    mResults.remove(position);
                    mAdapter.notifyDataSetChanged();
                }
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        CustomDialog customDialog = builder.create(true,false);
        customDialog.setCanceledOnTouchOutside(false);
        customDialog.show();
    }


    /**
     * 监听EditText的变化,显示字符数
     */
    public class MultiTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // Shows the current length against 200, for example "15/200" for 15 characters, or the
            // 200-character hint when the field is empty.
            int number = s.length();
            if(number == 0){
                tv_text_num.setText("最多输入200字");
            }else{
                tv_text_num.setText(number+"/200");
            }
        }
        @Override
        public void afterTextChanged(Editable s) {

        }

    }

    /**
     * 图片适配GridView
     */
    private class GridAdapter extends BaseAdapter
    {
        /**
         * Holds the caller's list object, so changes made elsewhere are seen on the next redraw.
         */
        private List<String> pathList;
        public GridAdapter(List<String> listUrls) {
            this.pathList = listUrls;
        }
        public int getCount() {
            // One extra cell holds the add button until three photos are chosen: 0 photos give 1
            // cell, 2 give 3, and 3 give 3 with no add cell.
            return pathList.size() < 3 ? pathList.size() + 1 : 3;
        }
        public String getItem(int position)
        {
            // Valid only for photo positions; getView calls it only when position is below the
            // list size.
            return pathList.get(position);
        }
        public long getItemId(int position) {
            return position;
        }
        public void setPathList(List<String> pathList) {
            this.pathList = pathList;
        }
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            ViewHolder holder;
            // Recycled cells keep their ViewHolder in the tag, so the ImageView is looked up only
            // when a cell is first inflated.
            if (convertView == null)
            {
                holder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.item_image, null);
                holder.image = (ImageView) convertView.findViewById(R.id.imageView);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mColumnWidth, mColumnWidth);
                holder.image.setLayoutParams(params);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }
            // This is the add cell. Its visibility is set back to VISIBLE because a recycled view
            // may have been hidden before.
            if(position == pathList.size()){
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mColumnWidth, mColumnWidth);
                holder.image.setLayoutParams(params);
                holder.image.setImageResource(R.drawable.plus);
                holder.image.setVisibility(View.VISIBLE);
                if(position == 3){
                    holder.image.setVisibility(View.GONE);
                }
            }else {
                // Loads the photo scaled to the square cell size.
                ImageLoader.getInstance().display(getItem(position), holder.image, mColumnWidth, mColumnWidth);
            }
            return convertView;
        }
        public class ViewHolder
        {
            public ImageView image;
        }
    }
}
