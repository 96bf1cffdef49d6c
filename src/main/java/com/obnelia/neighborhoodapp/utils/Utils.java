/*
 * Gathers app-wide helpers: building the Retrofit service for the server, toast text for failed
 * HTTP replies, date conversion, shrinking pictures and Base64-encoding them for upload, labels
 * for work-order and satisfaction codes, manifest meta-data lookup, and reading the newest crash
 * log. Every service client is derived from one shared OkHttpClient and reads the login token from
 * SharedPreferencesUtil on each request. Picture upload runs scaleImage, then getImageBase64Code;
 * both that and getLogText read files through the private readBytes helper.
 */
package com.obnelia.neighborhoodapp.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.Toast;

import com.alibaba.fastjson.support.retrofit.Retrofit2ConverterFactory;
import com.obnelia.neighborhoodapp.base.EApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executor;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;

public class Utils {
    /**
     * 启动时读到的崩溃日志内容
     */
    public static String logStringCache = "";

    /**
     * One pattern is shared by longToDate and convertDateStringToLong, so a formatted string
     * parses back to the same second, with milliseconds dropped (1500 ms formats and parses back
     * as 1000 ms).
     */
    private static final String DATE_PATTERN = "yyyy-MM-dd HH:mm:ss";
    // 压缩上传图片时长边的最大像素
    private static final int MAX_UPLOAD_SIDE = 800;
    // 所有接口共用连接池和线程池
    private static final OkHttpClient BASE_CLIENT = new OkHttpClient();

    /**
     * 创建访问服务器的接口: 带持久 cookie, 已保存 token 时加上 token 请求头, fastjson 解析, 回调在主线程
     */
    public static ApiServices getApiServices(String baseUrl) {
        // The application context is captured once for the cookie jar and for token lookups made
        // later on network threads.
        final Context context = EApplication.getContext();
        OkHttpClient client = BASE_CLIENT.newBuilder()
                .cookieJar(new CookiesManager(context))
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request request = chain.request();
                        // The token is read on every request rather than when the client is built,
                        // so a token saved after login also applies to services created before it;
                        // both name and value must be non-empty, otherwise the request goes out
                        // unchanged.
                        String tokenName = SharedPreferencesUtil.getStringData(context, ConstantValue.TOKENNAME, "");
                        String tokenValue = SharedPreferencesUtil.getStringData(context, ConstantValue.TOKENVALUE, "");
                        if (!TextUtils.isEmpty(tokenName) && !TextUtils.isEmpty(tokenValue)) {
                            // header() replaces any existing header with the same name instead of
                            // adding a second one.
                            request = request.newBuilder().header(tokenName, tokenValue).build();
                        }
                        return chain.proceed(request);
                    }
                })
                .build();
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(Retrofit2ConverterFactory.create())
                .callbackExecutor(new Executor() {
                    @Override
                    public void execute(Runnable command) {
                        mainHandler.post(command);
                    }
                })
                .build();
        // Each call builds a new client and Retrofit instance, so callers keep the returned
        // service rather than calling this per request.
        return retrofit.create(ApiServices.class);
    }

    /**
     * 服务器返回非成功的 HTTP 状态时提示
     */
    public static void showWebErrorTip(Context context, int code) {
        // With a null context the tip is silently skipped.
        if (context == null) {
            return;
        }
        Toast.makeText(context, webErrorText(code), Toast.LENGTH_SHORT).show();
    }

    /**
     * 同 showWebErrorTip, 页面已关闭时不再提示
     */
    public static void showWebErrorTipInActivity(Activity activity, int code) {
        // A finishing activity gets no toast, since the page is already on its way out.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        Toast.makeText(activity, webErrorText(code), Toast.LENGTH_SHORT).show();
    }

    private static String webErrorText(int code) {
        // For example, code 401 gives ResponseCODEFAIL + ",错误代码:401,可能是session过期或未登录"; any other
        // code gets only the part before the hint.
        String text = ConstantValue.ResponseCODEFAIL + ",错误代码:" + code;
        if (code == 401) {
            text = text + ",可能是session过期或未登录";
        }
        return text;
    }

    /**
     * 毫秒时间转为 yyyy-MM-dd HH:mm:ss
     */
    public static String longToDate(long longTime) {
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe; it
        // uses the default time zone and locale.
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_PATTERN);
        return sdf.format(new Date(longTime));
    }

    /**
     * yyyy-MM-dd HH:mm:ss 转为毫秒时间
     */
    public static long convertDateStringToLong(String date) throws ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_PATTERN);
        // parse throws ParseException when the start of the text does not match; DateFormat.parse
        // ignores any text left after a match.
        return sdf.parse(date).getTime();
    }

    /**
     * 把图片缩小到长边不超过 800 像素, 存为缓存目录下的 JPEG 文件; 失败时返回 null
     */
    public static File scaleImage(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode fills outWidth and outHeight without allocating pixels; a missing
        // or unreadable file leaves them non-positive, which the check below catches.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int longSide = Math.max(options.outWidth, options.outHeight);
        if (longSide <= 0) {
            return null;
        }
        // The sample size doubles until the long side divided by it fits 800: for 3000 px, 3000 →
        // 1500 → 750, giving 4 and a decode of about 750 px; a side of exactly 800 stays at 1.
        int sampleSize = 1;
        while (longSide / sampleSize > MAX_UPLOAD_SIDE) {
            sampleSize *= 2;
        }
        // Fresh options reset inJustDecodeBounds, so this decode allocates real pixels.
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        FileOutputStream fos = null;
        try {
            Context context = EApplication.getContext();
            File dir = context != null ? context.getCacheDir() : new File(System.getProperty("java.io.tmpdir"));
            File file = File.createTempFile("upload_", ".jpg", dir);
            fos = new FileOutputStream(file);
            // JPEG at quality 80; if compress reports failure, null is returned even though the
            // temp file was already created.
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos)) {
                return null;
            }
            return file;
        } catch (IOException e) {
            return null;
        } finally {
            // The bitmap is recycled on every path after decoding, including success, because only
            // the file is handed back.
            bitmap.recycle();
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * 文件内容的 Base64 编码(不换行); 读取失败时返回 null
     */
    public static String getImageBase64Code(File file) {
        if (file == null) {
            return null;
        }
        try {
            // NO_WRAP leaves out the line breaks that the default flag inserts every 76
            // characters.
            return Base64.encodeToString(readBytes(file), Base64.NO_WRAP);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * 每张图片缩放后的 Base64 编码; 缩放失败(scaleImage 返回 null)的跳过,所以结果可能比 paths 短
     */
    public static List<String> getImageBase64Codes(List<String> paths) {
        // A path whose file fails to scale is skipped, but a scaled file that then fails to read
        // adds null, so the list can hold null entries.
        List<String> codes = new ArrayList<String>();
        for (String path : paths) {
            File file = scaleImage(path);
            if (file != null) {
                codes.add(getImageBase64Code(file));
            }
        }
        return codes;
    }

    /**
     * 按要求的宽高缩小解码图片
     */
    public static Bitmap getCompressImage(String path, int reqHeight, int reqWidth) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int height = options.outHeight;
        int width = options.outWidth;
        int sampleSize = 1;
        // The sample doubles while the halved image still meets both requested sides: a 2000-high,
        // 1000-wide image with reqHeight 400 and reqWidth 300 stops at 2 (1000×500), because
        // 1000/4 = 250 < 300; a non-positive request keeps the full size.
        if (reqHeight > 0 && reqWidth > 0) {
            while (height / (sampleSize * 2) >= reqHeight && width / (sampleSize * 2) >= reqWidth) {
                sampleSize *= 2;
            }
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * 工单类型的文字, 与工单列表一致
     */
    public static String getWorkOrderDesp(int type, int projectType) {
        // The type picks one of two label sets, and projectType 1–8 indexes into it, so (2, 5)
        // gives "电梯维修"; any other type, or a projectType outside 1–8, keeps "错误状态".
        String strType = "错误状态";
        if (type == 1) {
            if (projectType == 1) {
                strType = "管道疏通";
            } else if (projectType == 2) {
                strType = "水电维修";
            } else if (projectType == 3) {
                strType = "房屋维修";
            } else if (projectType == 4) {
                strType = "门窗维修";
            } else if (projectType == 5) {
                strType = "家电维修";
            } else if (projectType == 6) {
                strType = "开锁/换锁";
            } else if (projectType == 7) {
                strType = "IT维修";
            } else if (projectType == 8) {
                strType = "其他";
            }
        } else if (type == 2) {
            if (projectType == 1) {
                strType = "公共照明";
            } else if (projectType == 2) {
                strType = "公共楼道";
            } else if (projectType == 3) {
                strType = "车禁维修";
            } else if (projectType == 4) {
                strType = "门禁维修";
            } else if (projectType == 5) {
                strType = "电梯维修";
            } else if (projectType == 6) {
                strType = "小区安保";
            } else if (projectType == 7) {
                strType = "小区环境保洁";
            } else if (projectType == 8) {
                strType = "其他";
            }
        }
        return strType;
    }

    /**
     * 投诉满意度的文字: 1 非常满意, 2 满意, 3 一般, 4 不满意
     */
    public static String getSatisfactionText(int satisfaction) {
        // Any other value, including 0, gives an empty string.
        switch (satisfaction) {
            case 1:
                return "非常满意";
            case 2:
                return "满意";
            case 3:
                return "一般";
            case 4:
                return "不满意";
            default:
                return "";
        }
    }

    /**
     * 读取 Manifest 中 application 的 meta-data, 没有时返回 null
     */
    public static String getMetaValue(Context context, String metaKey) {
        if (context == null || metaKey == null) {
            return null;
        }
        try {
            // Without GET_META_DATA, metaData would be null and every key would come back null.
            ApplicationInfo ai = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (ai == null || ai.metaData == null) {
                return null;
            }
            Object value = ai.metaData.get(metaKey);
            // String.valueOf is used because the platform stores numeric meta-data values as
            // Integer or Float, not String.
            return value == null ? null : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * 最近一次崩溃日志的内容(CrashHandler 写入), 没有时为空串
     */
    public static String getLogText(Context context) {
        if (context == null) {
            return "";
        }
        // listFiles returns null when the log directory is missing or is not a directory.
        File[] files = CrashHandler.getLogDir(context).listFiles();
        if (files == null || files.length == 0) {
            return "";
        }
        File latest = null;
        for (File file : files) {
            // Picks the newest regular file by lastModified, breaking ties by the greater name, so
            // the choice does not depend on listing order; directories are skipped.
            if (file.isFile() && (latest == null || file.lastModified() > latest.lastModified()
                    || (file.lastModified() == latest.lastModified() && file.getName().compareTo(latest.getName()) > 0))) {
                latest = file;
            }
        }
        if (latest == null) {
            return "";
        }
        try {
            // The log is decoded as UTF-8; a read failure gives an empty string, just like having
            // no log.
            return new String(readBytes(latest), "UTF-8");
        } catch (IOException e) {
            return "";
        }
    }

    /**
     * Reads the whole file into memory in 8 KB chunks; the stream is closed in finally even when a
     * read throws.
     */
    private static byte[] readBytes(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
