/*
 * Installed as the process-wide default uncaught-exception handler, it writes a report with the
 * time, app version, device and stack trace to a new file under the app's files dir, then passes
 * the exception to the handler that was the default before init, or prints it to stderr if there
 * was none. init must run before a crash for anything to be saved, since the report needs
 * mContext.
 */
package com.obnelia.neighborhoodapp.utils;

import android.content.Context;
import android.os.Build;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 未捕获异常处理: 把异常写入应用 files/crash/ 下的日志文件, 再交给原来的处理器
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String LOG_DIR = "crash";
    private static CrashHandler instance;

    private Context mContext;
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    private CrashHandler() {
    }

    /**
     * synchronized so two threads calling it first cannot create two instances.
     */
    public static synchronized CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    public void init(Context context) {
        // The application context is kept so the handler does not hold an Activity for the life of
        // the process.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // init 可能被调用多次, 不能把自己当作原来的处理器
        if (current != this) {
            mDefaultHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            saveCrashInfo(thread, ex);
        } catch (Throwable t) {
            // 写日志失败也要交给原来的处理器
        }
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        } else {
            // Prints the thread name and stack trace to stderr so the crash is not silent.
            System.err.print("Exception in thread \"" + thread.getName() + "\" ");
            ex.printStackTrace(System.err);
        }
    }

    /**
     * 日志目录: files/crash
     */
    static File getLogDir(Context context) {
        return new File(context.getFilesDir(), LOG_DIR);
    }

    private void saveCrashInfo(Thread thread, Throwable ex) throws IOException {
        if (mContext == null) {
            return;
        }
        Date now = new Date();
        StringBuilder sb = new StringBuilder();
        sb.append("time=").append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(now)).append('\n');
        sb.append("versionName=").append(DeviceUtils.getVersionName(mContext)).append('\n');
        sb.append("versionCode=").append(DeviceUtils.getVersionCode(mContext)).append('\n');
        sb.append("manufacturer=").append(Build.MANUFACTURER).append('\n');
        sb.append("model=").append(Build.MODEL).append('\n');
        sb.append("release=").append(Build.VERSION.RELEASE).append('\n');
        sb.append("sdk=").append(Build.VERSION.SDK_INT).append('\n');
        sb.append("thread=").append(thread == null ? "" : thread.getName()).append('\n');
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        ex.printStackTrace(printWriter);
        printWriter.close();
        sb.append(writer.toString());

        File dir = getLogDir(mContext);
        // If the folder cannot be created the report is dropped; the caller still delegates the
        // exception.
        if (!dir.exists() && !dir.mkdirs()) {
            return;
        }
        // A timestamp to the second plus the millisecond remainder (0 to 999, not zero-padded, so
        // 7 ms gives "-7") keeps two crashes in the same second apart in most cases.
        String name = "crash-" + new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(now)
                + "-" + now.getTime() % 1000 + ".log";
        FileOutputStream fos = new FileOutputStream(new File(dir, name));
        try {
            fos.write(sb.toString().getBytes("UTF-8"));
        } finally {
            fos.close();
        }
    }
}
