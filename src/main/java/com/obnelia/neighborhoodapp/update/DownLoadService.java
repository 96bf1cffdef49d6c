/*
 * Started with a "url" extra, it downloads the file on a new thread into app storage, then
 * switches back to the main thread to either start the package installer on the file or show a
 * failure toast, and finally stops itself for that start id. Each start command runs its own
 * download thread.
 */
package com.obnelia.neighborhoodapp.update;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 下载新版本安装包(extra "url"), 下载完成后打开安装界面
 */
public class DownLoadService extends Service {
    private static final String APK_TYPE = "application/vnd.android.package-archive";
    private Handler mainHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        mainHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        final String url = intent == null ? null : intent.getStringExtra("url");
        if (TextUtils.isEmpty(url)) {
            Toast.makeText(this, "下载地址为空", Toast.LENGTH_SHORT).show();
            // stopSelf(startId) stops the service only if no later start command has arrived, so
            // an earlier failure does not cut off a newer download.
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        Toast.makeText(this, "正在下载新版本...", Toast.LENGTH_SHORT).show();
        // Network I/O must stay off the main thread, so the blocking OkHttp call runs here; toasts
        // and startActivity are posted back to the main looper.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final File apk = download(url);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (apk != null) {
                            installApk(apk);
                        } else {
                            Toast.makeText(DownLoadService.this, "下载失败", Toast.LENGTH_SHORT).show();
                        }
                        stopSelf(startId);
                    }
                });
            }
        }, "DownLoadService").start();
        return START_NOT_STICKY;
    }

    /**
     * 下载到 files/Download(外部)或缓存目录, 失败返回 null
     */
    private File download(String url) {
        File dir = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        // Falls back to the internal cache dir when external storage is unavailable or the folder
        // cannot be made.
        if (dir == null || (!dir.exists() && !dir.mkdirs())) {
            dir = getCacheDir();
        }
        // The file is named after the last path segment, so a path ending in /apk/app-2.apk gives
        // app-2.apk, and a URL without a path gives update.apk; an existing file of that name is
        // overwritten.
        String name = Uri.parse(url).getLastPathSegment();
        if (TextUtils.isEmpty(name)) {
            name = "update.apk";
        }
        File file = new File(dir, name);
        Response response = null;
        try {
            Request request = new Request.Builder().url(url).build();
            response = new OkHttpClient().newCall(request).execute();
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                return null;
            }
            InputStream in = body.byteStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            } finally {
                out.close();
            }
            return file;
        } catch (IOException | IllegalArgumentException e) {
            file.delete();
            return null;
        } finally {
            if (response != null) {
                // Closing the response releases its connection on every path, including the early
                // null return.
                response.close();
            }
        }
    }

    private void installApk(File apk) {
        Intent install = new Intent(Intent.ACTION_VIEW);
        Uri uri = FileProvider.getUriForFile(this, "com.obnelia.neighborhoodapp.fileprovider", apk);
        install.setDataAndType(uri, APK_TYPE);
        // NEW_TASK is required when starting an activity from a Service context; the read grant
        // lets the installer open the content URI.
        install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(install);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
