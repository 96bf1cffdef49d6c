/*
 * Stand-in for the PhotoPicker library's PhotoPickerActivity (com.lling.photopicker), written for
 * this app from the way its screens start it: extras "is_show_camera", "select_mode" (1 = pick
 * several, anything else = pick one) and "max_num", result RESULT_OK with the chosen file paths
 * as an ArrayList<String> under "picker_result".
 *
 * It lists the pictures in device storage: those MediaStore knows, merged with a scan of the
 * external storage directory for .jpg/.jpeg/.png files (MediaStore can lag behind, and is empty
 * under Robolectric). They show in a three-column grid; a tap ticks or unticks a picture, up to
 * max_num (a toast says so when the user tries more), "完成" returns the ticked paths and "取消"
 * (or back) returns RESULT_CANCELED. In single mode a tap returns that picture at once. The
 * stand-in offers no camera cell; is_show_camera is read and left unused. The screen is built
 * in code, since a stand-in has no resources.
 */
package com.lling.photopicker;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lling.photopicker.utils.ImageLoader;
import com.lling.photopicker.utils.OtherUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class PhotoPickerActivity extends Activity {

    public static final String EXTRA_SHOW_CAMERA = "is_show_camera";
    public static final String EXTRA_SELECT_MODE = "select_mode";
    public static final String EXTRA_MAX_MUM = "max_num";
    public static final String KEY_RESULT = "picker_result";
    public static final int MODE_SINGLE = 0;
    public static final int MODE_MULTI = 1;

    private static final int DEFAULT_MAX_NUM = 9;
    private static final int NUM_COLUMNS = 3;
    private static final int REQUEST_READ_PICTURES = 1;

    /** The grid of pictures; its adapter's getItem(position) is the picture's path. */
    public GridView gridView;
    /** "完成": returns the ticked paths. */
    public Button doneButton;
    /** "取消": returns RESULT_CANCELED. */
    public Button cancelButton;

    private TextView mTitle;
    private TextView mEmptyView;
    private int mSelectMode;
    private int mMaxNum;
    private int mCellSize;
    private int mLoadGeneration;
    private final List<String> mPaths = new ArrayList<String>();
    private final ArrayList<String> mSelected = new ArrayList<String>();
    private PictureAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        mSelectMode = intent.getIntExtra(EXTRA_SELECT_MODE, MODE_SINGLE);
        mMaxNum = Math.max(1, intent.getIntExtra(EXTRA_MAX_MUM, DEFAULT_MAX_NUM));

        int spacing = OtherUtils.dip2px(this, 2);
        mCellSize = (OtherUtils.getWidthInPx(this) - spacing * (NUM_COLUMNS + 1)) / NUM_COLUMNS;
        int barPadding = OtherUtils.dip2px(this, 8);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.BLACK);

        LinearLayout bar = new LinearLayout(this);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackgroundColor(0xFF303030);
        bar.setPadding(barPadding, barPadding, barPadding, barPadding);
        cancelButton = new Button(this);
        cancelButton.setText("取消");
        bar.addView(cancelButton);
        mTitle = new TextView(this);
        mTitle.setTextColor(Color.WHITE);
        mTitle.setTextSize(18);
        mTitle.setGravity(Gravity.CENTER);
        bar.addView(mTitle, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        doneButton = new Button(this);
        doneButton.setText("完成");
        bar.addView(doneButton);
        root.addView(bar, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        FrameLayout body = new FrameLayout(this);
        gridView = new GridView(this);
        gridView.setNumColumns(NUM_COLUMNS);
        gridView.setColumnWidth(mCellSize);
        gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        gridView.setHorizontalSpacing(spacing);
        gridView.setVerticalSpacing(spacing);
        gridView.setPadding(spacing, spacing, spacing, spacing);
        body.addView(gridView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mEmptyView = new TextView(this);
        mEmptyView.setTextColor(Color.WHITE);
        mEmptyView.setGravity(Gravity.CENTER);
        body.addView(mEmptyView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        gridView.setEmptyView(mEmptyView);
        root.addView(body, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);

        if (mSelectMode != MODE_MULTI) {
            doneButton.setVisibility(View.GONE);
        }
        mAdapter = new PictureAdapter();
        gridView.setAdapter(mAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onPictureClick(mPaths.get(position));
            }
        });
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnResult(mSelected);
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        updateTitle();

        // Pictures readable without the permission still show; the list is read again once the
        // user grants it.
        String permission = readPermission();
        if (Build.VERSION.SDK_INT >= 23
                && checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{permission}, REQUEST_READ_PICTURES);
        }
        loadPictures();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_READ_PICTURES && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            loadPictures();
        }
    }

    private static String readPermission() {
        return Build.VERSION.SDK_INT >= 33
                ? "android.permission.READ_MEDIA_IMAGES" : Manifest.permission.READ_EXTERNAL_STORAGE;
    }

    private void onPictureClick(String path) {
        if (mSelectMode != MODE_MULTI) {
            ArrayList<String> one = new ArrayList<String>();
            one.add(path);
            returnResult(one);
            return;
        }
        if (mSelected.contains(path)) {
            mSelected.remove(path);
        } else if (mSelected.size() >= mMaxNum) {
            Toast.makeText(this, "最多只能选择" + mMaxNum + "张图片", Toast.LENGTH_SHORT).show();
            return;
        } else {
            mSelected.add(path);
        }
        updateTitle();
        mAdapter.notifyDataSetChanged();
    }

    private void returnResult(ArrayList<String> paths) {
        Intent data = new Intent();
        data.putStringArrayListExtra(KEY_RESULT, new ArrayList<String>(paths));
        setResult(RESULT_OK, data);
        finish();
    }

    private void updateTitle() {
        if (mSelectMode == MODE_MULTI) {
            mTitle.setText("已选 " + mSelected.size() + "/" + mMaxNum);
        } else {
            mTitle.setText("选择图片");
        }
    }

    /** Reads the picture list on a background thread, then shows it. */
    private void loadPictures() {
        final int generation = ++mLoadGeneration;
        mEmptyView.setText("正在加载图片...");
        Thread loader = new Thread(new Runnable() {
            @Override
            public void run() {
                final List<String> found = findPictures();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (generation != mLoadGeneration || isFinishing()) {
                            return;
                        }
                        mPaths.clear();
                        mPaths.addAll(found);
                        mSelected.retainAll(found);
                        mEmptyView.setText("没有找到图片");
                        updateTitle();
                        mAdapter.notifyDataSetChanged();
                    }
                });
            }
        }, "photopicker-scan");
        loader.setDaemon(true);
        loader.start();
    }

    /** MediaStore's pictures, newest first, then any others found on external storage. */
    private List<String> findPictures() {
        Set<String> paths = new LinkedHashSet<String>();
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media.DATA}, null, null,
                    MediaStore.Images.Media.DATE_ADDED + " DESC");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String path = cursor.getString(0);
                    if (path != null && isPicture(path)) {
                        paths.add(path);
                    }
                }
            }
        } catch (RuntimeException e) {
            // No media provider or no permission: the scan below still runs.
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        List<File> files = new ArrayList<File>();
        try {
            File root = Environment.getExternalStorageDirectory();
            if (root != null) {
                scan(root, files, 0);
            }
        } catch (RuntimeException e) {
            // Storage not readable: keep what MediaStore gave.
        }
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                long diff = b.lastModified() - a.lastModified();
                return diff > 0 ? 1 : (diff < 0 ? -1 : 0);
            }
        });
        for (File file : files) {
            paths.add(file.getAbsolutePath());
        }
        return new ArrayList<String>(paths);
    }

    private static void scan(File dir, List<File> out, int depth) {
        File[] children = dir.listFiles();
        if (children == null || depth > 16) {
            return;
        }
        for (File child : children) {
            if (child.getName().startsWith(".")) {
                continue;
            }
            if (child.isDirectory()) {
                scan(child, out, depth + 1);
            } else if (isPicture(child.getName()) && child.length() > 0) {
                out.add(child);
            }
        }
    }

    private static boolean isPicture(String name) {
        String lower = name.toLowerCase(Locale.US);
        return lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".png");
    }

    private class PictureAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mPaths.size();
        }

        @Override
        public String getItem(int position) {
            return mPaths.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Cell cell;
            if (convertView == null) {
                cell = new Cell();
                FrameLayout frame = new FrameLayout(PhotoPickerActivity.this);
                frame.setLayoutParams(new AbsListView.LayoutParams(mCellSize, mCellSize));
                cell.image = new ImageView(PhotoPickerActivity.this);
                cell.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                cell.image.setBackgroundColor(0xFF505050);
                frame.addView(cell.image, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                cell.check = new CheckBox(PhotoPickerActivity.this);
                // The grid handles the tap; the box only shows the state.
                cell.check.setClickable(false);
                cell.check.setFocusable(false);
                frame.addView(cell.check, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                        Gravity.TOP | Gravity.RIGHT));
                frame.setTag(cell);
                convertView = frame;
            } else {
                cell = (Cell) convertView.getTag();
            }
            String path = mPaths.get(position);
            ImageLoader.getInstance().display(path, cell.image, mCellSize, mCellSize);
            boolean checked = mSelected.contains(path);
            cell.check.setVisibility(mSelectMode == MODE_MULTI ? View.VISIBLE : View.GONE);
            cell.check.setChecked(checked);
            if (checked) {
                cell.image.setColorFilter(0x66000000);
            } else {
                cell.image.clearColorFilter();
            }
            return convertView;
        }
    }

    private static class Cell {
        ImageView image;
        CheckBox check;
    }
}
