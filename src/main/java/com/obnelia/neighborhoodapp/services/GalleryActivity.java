/*
 * Shows one image full screen in a zoomable PhotoView, choosing how to load it from the "ID" and
 * "path" intent extras. With ID 3 the path is parsed as a URI and loaded by Picasso, resized to
 * 756x1344 in RGB_565, with a toast on success or failure. With ID -1 the file is decoded at full
 * size; any other ID decodes it through Utils.getCompressImage within the same bounds. The delete
 * button and bottom bar are hidden, and back, send and the hardware back key all just finish the
 * activity. The location and photoList fields, read from the intent, are shared by onCreate and
 * the delete listener.
 */
package com.obnelia.neighborhoodapp.services;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bm.library.PhotoView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.obnelia.neighborhoodapp.R;
import com.obnelia.neighborhoodapp.utils.Utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class GalleryActivity extends Activity {
    private Intent intent;
    private Button del_bt;
    private Button send_bt;
    private ImageButton back_bt;
    private TextView positionTextView;
    public static final int DELETE_PHOTO = 23;
    private RelativeLayout rlBottom;
    private Context mContext;
    private String path;

    private PhotoView pv_img;
    private int requestWidth;
    private int requestHeight;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gallery_activity);
        mContext = this;
        // These bounds serve both the Picasso resize and the compressed decode.
        // Utils.getCompressImage takes height before width.
        requestWidth = 756;
        requestHeight = 1344;
        back_bt = (ImageButton) findViewById(R.id.gallery_back);
        send_bt = (Button) findViewById(R.id.send_button);
        del_bt = (Button) findViewById(R.id.gallery_del);
        rlBottom = (RelativeLayout) findViewById(R.id.bottom_layout);

        back_bt.setOnClickListener(new BackListener());
        send_bt.setOnClickListener(new GallerySendListener());
        del_bt.setOnClickListener(new DelListener());

        intent = getIntent();
        // The same value selects the loading mode below and is also the index that DelListener
        // removes from photoList.
        location = intent.getIntExtra("ID", 0);
        photoList = intent.getStringArrayListExtra("alreadySelectList");

        del_bt.setVisibility(View.GONE);
        rlBottom.setVisibility(View.GONE);

        pv_img = (PhotoView) findViewById(R.id.pv_img);

        if (location == 3) { //从网络加载

            String path = intent.getStringExtra("path");
            Uri uri = Uri.parse(path);
            Picasso.with(mContext).load(uri).config(Bitmap.Config.RGB_565).resize(requestWidth,requestHeight).into(pv_img, new Callback() {
                @Override
                public void onSuccess() {
                    Toast.makeText(GalleryActivity.this,"加载成功",Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onError() {
                    Toast.makeText(GalleryActivity.this,"加载失败",Toast.LENGTH_SHORT).show();
                }
            });
        }
        else {
            Bitmap bitmap;
            // Decoding at full size keeps the original resolution, so large photos cost more
            // memory than in the compressed branch.
            if (location == -1){ //不需要压缩
                bitmap = BitmapFactory.decodeFile(intent.getStringExtra("path"));
            } else { //压缩后加载
                bitmap = Utils.getCompressImage(intent.getStringExtra("path"), requestHeight, requestWidth);
            }
            pv_img.setImageBitmap(bitmap);
        }
        // Turns on the PhotoView's touch zoom, after its image source has been set.
        pv_img.enable();

        isShowOkBt();
    }


    @SuppressWarnings("deprecation")
    private Bitmap getimage(String srcPath, int reqHeight, int reqWidth) {
        BitmapFactory.Options newOpts = new BitmapFactory.Options();

        // 开始读入图片，此时把options.inJustDecodeBounds 设回true了
        newOpts.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, decodeFile returns null and only fills outWidth and
        // outHeight.
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, newOpts);// 此时返回bm为空

        newOpts.inJustDecodeBounds = false;
        int w = newOpts.outWidth;
        int h = newOpts.outHeight;
        // 缩放比, 取高宽比例中较小的一个
        int heightRatio = 1;
        int widthRatio = 1;
        int inSampleSize = 1;
        // An image already within both bounds keeps inSampleSize 1 and is decoded at full size.
        if (h > reqHeight || w > reqWidth) {
            heightRatio = Math.round((float) h / (float) reqHeight);
            widthRatio = Math.round((float) w / (float) reqWidth);
            if (heightRatio < widthRatio) {
                inSampleSize = heightRatio;
            } else {
                inSampleSize = widthRatio;
            }
        }
        newOpts.inSampleSize = inSampleSize;
        bitmap = BitmapFactory.decodeFile(srcPath, newOpts);
        return bitmap;
    }

    /**
     * Re-encodes as JPEG, lowering quality in steps of 10 from 100 until the output drops to 150
     * KB or less, then decodes those bytes into a new Bitmap.
     */
    private Bitmap compressImage(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);// 质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
        int options = 100;
        // The integer division means the loop stops once the output is 154,623 bytes or smaller,
        // since 154,624 / 1024 = 151.
        while (baos.toByteArray().length / 1024 > 150) { // 循环判断如果压缩后图片是否大于150kb,大于继续压缩
            baos.reset();// 重置baos即让下一次的写入覆盖之前的内容
            options -= 10;// 图片质量每次减少10
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);// 将压缩后的图片保存到baos中
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());// 把压缩后的数据baos存放到ByteArrayInputStream中
        Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);// 把ByteArrayInputStream数据生成图片
        return bitmap;
    }

    // 返回按钮添加的监听器
    private class BackListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            finish();
        }

    }

    // 发送按钮添加的监听器
    private class GallerySendListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            finish();
        }
    }

    private int location = 0;
    private ArrayList<String> photoList;

    // 删除按钮添加的监听器
    private class DelListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Only the last or the first position removes anything; a photo in the middle leaves
            // the list unchanged. Example: three photos with location 2 removes index 2 and shows
            // index 1, which is the new last photo.
            if(photoList.size() == location +1){ // 最后一张图片
                if (photoList.size() == 1)
                {
                    // Removing the only photo leaves the current bitmap on screen, because nothing
                    // else is loaded.
                    photoList.remove(location);
                } else {
                    photoList.remove(location);
                    pv_img.setImageBitmap(Utils.getCompressImage(photoList.get(location-1), requestHeight, requestWidth));

                }
            } else if(location == 0){ // 第一张
                photoList.remove(location);
            }
        }

    }

    private void initListViews(Bitmap bm) {
        if (listViews == null)
            listViews = new ArrayList<View>();
    }

    private ArrayList<View> listViews = null;
    public List<Bitmap> bmp = new ArrayList<Bitmap>();
    public List<String> drr = new ArrayList<String>();
    public List<String> del = new ArrayList<String>();

    public void isShowOkBt() {

    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The back key is consumed here and closes the screen, the same as the on-screen back
        // button.
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
