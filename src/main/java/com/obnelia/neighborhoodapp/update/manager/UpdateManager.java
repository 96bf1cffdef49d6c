/*
 * Checks for a newer app version and offers to download it. checkUpdate stores the isToast choice
 * and fetches a version XML asynchronously with OkHttp. ParseXmlService parses that XML into
 * updateInfo, and the callback posts message 0 (failure) or 1 (version found) to mHandler.
 * handleMessage compares the installed version code with the server's, then shows the update
 * dialog or, when isToast is set, a toast. The dialog's confirm button starts DownLoadService with
 * the parsed url. updateInfo is written on the OkHttp callback thread and read later by the
 * handler and the dialog, so it is assigned before message 1 is sent.
 */
package com.obnelia.neighborhoodapp.update.manager;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.obnelia.neighborhoodapp.update.DownLoadService;
import com.obnelia.neighborhoodapp.utils.DeviceUtils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class UpdateManager {
    private Context mContext;
    private HashMap<String, String> updateInfo;
    /**
     * Set on every checkUpdate call; when false, an already-current version produces no message at
     * all.
     */
    private boolean isToast; //已是最新版本时是否提示

    /**
     * Built with the no-argument constructor, so handleMessage runs on the looper of the thread
     * that creates this UpdateManager. Toasts and dialogs shown from here therefore appear there,
     * not on the OkHttp callback thread. Message 0 shows the failure toast and message 1 runs the
     * version comparison.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // 获取版本信息失败
                    Toast.makeText(mContext, "获取版本信息失败", Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    // The dialog text is this fixed string; nothing from the server XML is shown
                    // to the user.
                    String versionInfo = "更新内容\n    1. 车位分享异常处理\n    2. 发布车位折扣格式统一\n    ";
                    // 判断是否需要更新
                    int localVersionCode = DeviceUtils.getVersionCode(mContext);
                    // Message 1 is only sent when updateInfo has a version key, so get() returns a
                    // value here, and it must be a decimal integer for Integer.valueOf. Example:
                    // installed 5 and server 6 shows the dialog; installed 6 and server 6 toasts
                    // only if isToast is true.
                    int serverVersionCode = Integer.valueOf(updateInfo.get("version"));
                    if (localVersionCode < serverVersionCode) {
                        // 显示提示对话框
                        showNoticeDialog(versionInfo);
                    } else if (isToast) {
                        Toast.makeText(mContext, "已经是最新版本", Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    public UpdateManager(Context context) {
        this.mContext = context;
    }

    // 联网获取version.xml并检查版本
    public void checkUpdate(final boolean isToast) {
        // Kept in a field because the handler reads it later, after the asynchronous request has
        // returned.
        this.isToast = isToast;
        OkHttpClient client = new OkHttpClient();
        //创建一个Request对象
        //不带参数
        Request request = new Request.Builder().url("https://192.168.1.159:8080/version.xml").build();
        //new call异步操作
        Call call = client.newCall(request);
        //请求加入调度
        call.enqueue(new Callback() {
            //请求失败
            @Override
            public void onFailure(Call call, IOException e) {
                // Connection or request failures reach the handler as message 0, so the failure
                // toast is shown on the handler's thread.
                Message msg = new Message();
                msg.what = 0;  //失败操作
                mHandler.sendMessage(msg);
                Log.d("h_bl", "失败");
            }
            //请求成功的响应
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                InputStream inputStream = null;
                FileOutputStream fileOutputStream = null;
                try {
                    inputStream = response.body().byteStream();
                    ParseXmlService parseXmlService = new ParseXmlService();   //解析xml文件
                    updateInfo = parseXmlService.parseXml(inputStream);  //执行解析方法，
                    //更新动作
                    Message msg = new Message();
                    // A parsed map without a version key is reported as a fetch failure instead of
                    // being compared.
                    msg.what = updateInfo.containsKey("version") ? 1 : 0; //没有版本号按获取失败处理
                    mHandler.sendMessage(msg);
                    if (updateInfo.size() == 0) {
                        String versionInfo = "更新内容\n    1. 车位分享异常处理\n    2. 发布车位折扣格式统一\n    ";
                        int localVersionCode = DeviceUtils.getVersionCode(mContext);
                        int serverVersionCode = Integer.valueOf(updateInfo.get("version"));
                        if (localVersionCode < serverVersionCode) {
                            // 显示提示对话框
                            showNoticeDialog(versionInfo);
                        } else {
                            if(isToast) {
                                Toast.makeText(mContext, "已经是最新版本", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                    if (fileOutputStream != null) {
                        fileOutputStream.flush();
                    }
                    Log.d("h_bl", "文件下载成功");
                } catch (Exception e) {
                    // Any exception while reading or parsing the body is turned into failure
                    // message 0.
                    mHandler.sendEmptyMessage(0);
                    Log.d("h_bl", "文件下载失败");
                } finally {
                    // Close errors are ignored here; the outcome has already been posted to the
                    // handler.
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                        }
                    }
                    if (fileOutputStream != null) {
                        try {
                            fileOutputStream.close();
                        } catch (IOException e) {
                        }
                    }
                }
            }
        });
    }

    /*
     * 更新提示
     */
    private void showNoticeDialog(String versionInfo) {
        // 构造对话框
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("更新提示");
        builder.setMessage(versionInfo);
        // 更新
        builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
            private Intent intent;
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 隐藏当前对话框
                dialog.dismiss();
                //使用service 执行下载任务
                intent = new Intent(mContext, DownLoadService.class);
                // The download address comes from the url entry of the last parsed XML; if that
                // entry is absent, the extra is null.
                intent.putExtra("url", updateInfo.get("url"));
                mContext.startService(intent);

            }
        });
        // 稍后更新
        builder.setNegativeButton("以后更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 隐藏当前对话框
                dialog.dismiss();
            }
        });
        Dialog noticeDialog = builder.create();
        noticeDialog.show();
    }



}
