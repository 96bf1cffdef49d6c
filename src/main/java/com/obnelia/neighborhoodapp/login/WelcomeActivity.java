/*
 * Acts as the splash screen. It locks to portrait, plays a fade animation and, if there is a
 * network, fetches a version XML in the background; offline it goes straight to
 * LoadingPageActivity. The OkHttp callback stores the parsed map in updateInfo and posts 1 or 0 to
 * mHandler on the main thread. There a newer server version shows an update dialog, and anything
 * else leads to autoLogin. autoLogin uses the stored account and password to log in, then opens
 * MainActivity or returns to LoadingPageActivity. saveLogin is static and package-visible so
 * another screen can store a login the same way.
 */
package com.obnelia.neighborhoodapp.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.umeng.analytics.MobclickAgent;
import com.obnelia.neighborhoodapp.MainActivity;
import com.obnelia.neighborhoodapp.R;
import com.obnelia.neighborhoodapp.beans.LoginBean;
import com.obnelia.neighborhoodapp.beans.ReturnReslut;
import com.obnelia.neighborhoodapp.update.DownLoadService;
import com.obnelia.neighborhoodapp.update.manager.ParseXmlService;
import com.obnelia.neighborhoodapp.utils.ApiServices;
import com.obnelia.neighborhoodapp.utils.ConstantValue;
import com.obnelia.neighborhoodapp.utils.DeviceUtils;
import com.obnelia.neighborhoodapp.utils.NetWorkConnectivities;
import com.obnelia.neighborhoodapp.utils.SharedPreferencesUtil;
import com.obnelia.neighborhoodapp.utils.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 欢迎页面
 */

public class WelcomeActivity extends Activity {

    private static final String TAG = WelcomeActivity.class.getSimpleName();
    private boolean noRestore;
    private View splashView;
    private String phone = "";
    private String pwd = "";
    private HashMap<String, String> updateInfo;
    /**
     * Created in a field initializer on the main thread, so it is bound to the main looper.
     * Messages from OkHttp's background thread are therefore handled on the UI thread, where
     * dialogs and navigation are allowed.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                // 获取版本信息成功
                case 1:
                    String[] infoList = updateInfo.get("info").split(";");
                    String version_info = "1," + updateInfo.get("versionName") + "\n";
                    for (int i = 0; i < infoList.length; i++) {
                        String one = (i + 2) + "," + infoList[i] + "\n";
                        version_info = version_info + one;
                    }
                    int localVersionCode = DeviceUtils.getVersionCode(WelcomeActivity.this);
                    // Integer.valueOf throws NumberFormatException on a non-numeric version. Only
                    // the presence of the keys is checked before the message is sent, not the
                    // number. A local code equal to or above the server code skips the dialog.
                    int serverVersionCode = Integer.valueOf(updateInfo.get("version"));
                    if (localVersionCode < serverVersionCode) {
                        showNoticeDialog(version_info, splashView);
                    } else {
                        autoLogin();
                    }
                    break;
                // Sent on a network failure, on any parse exception, or when "version" or "info"
                // is missing. Login still goes ahead.
                case 0:
                    Toast.makeText(WelcomeActivity.this, "获取版本信息失败", Toast.LENGTH_SHORT).show();
                    autoLogin(); //不检查更新,照常登录
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fresco is set up here, before any layout that may use its views is inflated.
        Fresco.initialize(this);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 锁定为竖屏
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        splashView = View.inflate(this, R.layout.splash_screen, null);
        setContentView(splashView);

        Utils.logStringCache = Utils.getLogText(getApplicationContext());
        initAnima(splashView);
        noRestore = false;

        // Without a connection the activity finishes at once and no update check or login runs.
        boolean conn = NetWorkConnectivities.isConnected(WelcomeActivity.this);

        if (conn) {
            checkUpdate(splashView);
        } else {
            Toast.makeText(WelcomeActivity.this, "当前无网络,请打开网络后重新登录", Toast.LENGTH_SHORT).show();
            startActivity(new Intent(WelcomeActivity.this, LoadingPageActivity.class));
            finish();
        }
        // Read after checkUpdate is started, but mHandler runs on the main looper. No message can
        // be handled until onCreate returns, so autoLogin always sees these values.
        phone = SharedPreferencesUtil.getStringData(WelcomeActivity.this, "AccountId", "");
        pwd = SharedPreferencesUtil.getStringData(WelcomeActivity.this, "AccountPwd", "");
    }

    /**
     * 初始化欢迎页动画
     *
     * @param splashView
     */
    private void initAnima(View splashView) {
        Animation mAnima = AnimationUtils.loadAnimation(this, R.anim.splash_alpha);
        // The listener callbacks are empty, so the animation does not drive any navigation.
        splashView.setAnimation(mAnima);
        mAnima.setAnimationListener(new Animation.AnimationListener() {
                                        @Override
                                        public void onAnimationStart(Animation animation) {

                                        }

                                        @Override
                                        public void onAnimationEnd(Animation animation) {

                                        }

                                        @Override
                                        public void onAnimationRepeat(Animation animation) {

                                        }
                                    }
        );
    }

    /**
     * 登录成功后保存令牌、账号密码和用户信息(也用于登录页面)
     */
    static void saveLogin(Context context, Response<ReturnReslut> response, String phone, String pwd) {
        // Only the first Authorization header value is kept, under the fixed name "Authorization".
        // If the header is absent, any token saved earlier is left unchanged.
        Headers headers = response.raw().headers();
        List<String> authorization = headers.toMultimap().get("Authorization");
        if (authorization != null && !authorization.isEmpty()) {
            SharedPreferencesUtil.saveStringData(context, "TOKENNAME", "Authorization");
            SharedPreferencesUtil.saveStringData(context, "TOKENVALUE", authorization.get(0));
        }
        // The result object is serialized to JSON and parsed again as a LoginBean to get typed
        // fields. response.body() must be non-null, and the callers check this before calling.
        String jsonString = JSONObject.toJSONString(response.body().getResult());
        LoginBean user = JSON.parseObject(jsonString, LoginBean.class);
        // The account and password are saved exactly as passed in, which is what onCreate reads
        // back on the next launch.
        SharedPreferencesUtil.saveStringData(context, "AccountId", phone);
        SharedPreferencesUtil.saveStringData(context, "AccountPwd", pwd);
        SharedPreferencesUtil.saveStringData(context, "person_name", user.getName());
        SharedPreferencesUtil.saveStringData(context, "email", user.getEmial());
        SharedPreferencesUtil.saveStringData(context, "personalduty", user.getTitle());
        SharedPreferencesUtil.saveStringData(context, "headimage", user.getAvatar());
        SharedPreferencesUtil.saveIntData(context, "role", user.getRole());
        SharedPreferencesUtil.saveStringData(context, "companyname", user.getCompany());
        SharedPreferencesUtil.saveStringData(context, "building", user.getBuilding());
    }

    /**
     * Logs in only when both the stored account and password are non-empty; otherwise it opens the
     * login page. channelId defaults to an empty string when none was saved.
     */
    private void autoLogin() {
        if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(pwd)) {
            ApiServices api = Utils.getApiServices("https://api.example:8080/services/v2/");
            String channelID = SharedPreferencesUtil.getStringData(WelcomeActivity.this, "channelId", "");
            Call<ReturnReslut> call = api.loginIn(phone, pwd, channelID, ConstantValue.DEVICETYPE);
            // Retrofit on Android delivers these callbacks on the main thread, so the Toasts and
            // startActivity calls are made on the UI thread.
            call.enqueue(new retrofit2.Callback<ReturnReslut>() {
                @Override
                public void onResponse(Call<ReturnReslut> call, Response<ReturnReslut> response) {
                    if (response.body() != null) {
                        int code = response.body().getCode();
                        // Code 1 means success: the login is saved before MainActivity opens. Code
                        // 0 goes to the login page with the server message. Any other code leaves
                        // the splash screen showing with no navigation.
                        if (code == 1) {
                            saveLogin(WelcomeActivity.this, response, phone, pwd);
                            startActivity(new Intent(WelcomeActivity.this, MainActivity.class));
                            finish();
                        } else if (code == 0) {

                            if (TextUtils.isEmpty(response.body().getMsg())) {
                                Toast.makeText(WelcomeActivity.this, "失败原因未知", Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent(WelcomeActivity.this, LoadingPageActivity.class);
                                // CLEAR_TOP: if LoadingPageActivity is already in the task, the
                                // activities above it are removed instead of stacking a new copy.
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                finish();
                            } else {
                                Toast.makeText(WelcomeActivity.this, "失败原因 " + response.body().getMsg(), Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent(WelcomeActivity.this, LoadingPageActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                finish();
                            }
                        }
                    } else {
                        Toast.makeText(WelcomeActivity.this, "网络无返回数据,返回体为空", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(WelcomeActivity.this, LoadingPageActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    }
                }

                // Covers transport errors such as no route or a timeout. The exception message is
                // shown to the user before the app returns to the login page.
                @Override
                public void onFailure(Call<ReturnReslut> call, Throwable t) {
                    Toast.makeText(WelcomeActivity.this, "网络连接失败,访问服务器失败 " + t.getMessage(), Toast.LENGTH_LONG).show();
                    Intent intent = new Intent(WelcomeActivity.this, LoadingPageActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                }
            });
        } else {
            startActivity(new Intent(WelcomeActivity.this, LoadingPageActivity.class));
            finish();
        }
    }

    public void checkUpdate(final View splashView) {

        // A new OkHttpClient is built for each call. enqueue runs the callbacks on a background
        // thread, so the results reach the UI only through mHandler.
        OkHttpClient mOkHttpClient = new OkHttpClient();

        Request request = new Request.Builder()
                .url("https://update.example/version.xml")
                .build();
        okhttp3.Call call = mOkHttpClient.newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                Message msg = new Message();
                msg.what = 0;
                mHandler.sendMessage(msg);
                Log.d("h_bl", "失败");
            }

            @Override
            public void onResponse(okhttp3.Call call, final okhttp3.Response response) throws IOException {
                InputStream is = null;

                try {
                    //解析服务器返回的版本信息
                    is = response.body().byteStream();
                    ParseXmlService pxs = new ParseXmlService();
                    updateInfo = pxs.parseXml(is);
                    Message msg = new Message();
                    // 版本号或更新说明缺失(例如服务器回了错误页)时按获取失败处理
                    msg.what = updateInfo.containsKey("version") && updateInfo.containsKey("info") ? 1 : 0;
                    mHandler.sendMessage(msg);
                    Log.d("h_bl", "文件下载成功");
                } catch (Exception e) {
                    mHandler.sendEmptyMessage(0);
                    Log.d("h_bl", "文件下载失败");
                } finally {
                    // The stream is closed in every outcome, and a failure to close is ignored
                    // because the result has already been sent.
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                        }
                    }
                }
            }
        });
    }

    /**
     * The dialog cannot be cancelled by a touch outside it, by setCancelable, or by the back key
     * through keylistener, so the user must press one of the two buttons.
     */
    private void showNoticeDialog(String version_info, View splashView) {
        // 创建更新对话框
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("更新提示");
        // 设置对话框消息
        builder.setMessage(version_info);
        // 设置按钮
        builder.setPositiveButton("立即更新",
                new DialogInterface.OnClickListener() {
                    private Intent intent;

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Starts DownLoadService with the URL from the version XML. autoLogin is
                        // not called on this path, so the splash screen stays while the service
                        // runs.
                        intent = new Intent(WelcomeActivity.this,
                                DownLoadService.class);
                        intent.putExtra("url", updateInfo.get("url"));
                        startService(intent);
                    }
                });
        builder.setNegativeButton("以后更新",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Choosing to update later goes on to the normal login path.
                        autoLogin();
                    }
                });
        // 禁用返回键
        builder.setOnKeyListener(keylistener).setCancelable(false);
        // 创建对话框
        Dialog noticeDialog = builder.create();
        // 设置不能取消
        noticeDialog.setCanceledOnTouchOutside(false);
        // 显示对话框
        noticeDialog.show();
    }

    /**
     * Consumes the first back key event so the dialog stays open. All other keys return false and
     * get the default handling.
     */
    DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener() {
        public boolean onKey(DialogInterface dialog, int keyCode,
                             KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                return true;
            }
            return false;
        }
    };

    /**
     * Left empty so the back key cannot leave the splash screen while the update check or login is
     * still running.
     */
    @Override
    public void onBackPressed() {
        //屏蔽返回键

    }

    @Override
    public void onResume() {
        super.onResume();
        // The page start and end calls are paired by TAG in onResume and onPause, so time on this
        // screen is counted between them.
        MobclickAgent.onPageStart(TAG); //统计页面
        MobclickAgent.onResume(this);       //统计时长
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
    }

}
