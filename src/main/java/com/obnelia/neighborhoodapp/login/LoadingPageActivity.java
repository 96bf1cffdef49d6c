/*
 * Login screen: checks that phone and password are non-empty after trimming, sends them with the
 * channelId string from preferences and the device type to the login API, and on a code of 1 saves
 * the login through WelcomeActivity.saveLogin, opens MainActivity and finishes. The register and
 * forgot-password links open RegisterActivity in one of two modes and leave this screen on the
 * back stack, while the validation-code link replaces this screen.
 */
package com.obnelia.neighborhoodapp.login;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obnelia.neighborhoodapp.MainActivity;
import com.obnelia.neighborhoodapp.R;
import com.obnelia.neighborhoodapp.base.BaseActivity;
import com.obnelia.neighborhoodapp.beans.ReturnReslut;
import com.obnelia.neighborhoodapp.utils.ApiServices;
import com.obnelia.neighborhoodapp.utils.ConstantValue;
import com.obnelia.neighborhoodapp.utils.SharedPreferencesUtil;
import com.obnelia.neighborhoodapp.utils.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 登录页面：手机号 + 密码登录，注册/忘记密码/验证码登录入口
 */
public class LoadingPageActivity extends BaseActivity {
    private EditText et_login_phone;
    private EditText et_login_pwd;
    private Button btn_login;
    private TextView tv_register;
    private TextView tv_forgetPwd;
    private TextView tv_loginByValidCode;

    @Override
    protected void findViews() {
        // The layout must be set before the findViewById calls below, otherwise each lookup
        // returns null.
        setContentView(R.layout.activity_loadingpage);
        TAG = LoadingPageActivity.class.getSimpleName();
        et_login_phone = (EditText) findViewById(R.id.et_login_phone);
        et_login_pwd = (EditText) findViewById(R.id.et_login_pwd);
        btn_login = (Button) findViewById(R.id.btn_login);
        tv_register = (TextView) findViewById(R.id.tv_register);
        tv_forgetPwd = (TextView) findViewById(R.id.tv_forgetPwd);
        tv_loginByValidCode = (TextView) findViewById(R.id.tv_loginByValidCode);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        tv_titlebar_context.setText("登录");
        imgBtn_titlebar_left.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void setListeners() {
        // All four views share this activity's onClick, which dispatches on the view id.
        btn_login.setOnClickListener(this);
        tv_register.setOnClickListener(this);
        tv_forgetPwd.setOnClickListener(this);
        tv_loginByValidCode.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                login();
                break;
            case R.id.tv_register:
                toRegister(1);
                break;
            case R.id.tv_forgetPwd:
                toRegister(0);
                break;
            case R.id.tv_loginByValidCode:
                startActivity(new Intent(LoadingPageActivity.this, LoginByValidCode.class));
                // Finishing here means back from the validation-code screen does not return to
                // this one; the register and forgot-password paths do not finish.
                finish();
                break;
        }
    }

    /**
     * kind 1 注册, 0 忘记密码 (PasswordSetActivity 读取 WHICHKIND)
     */
    private void toRegister(int kind) {
        // The same value goes to preferences and to the "kind" extra, so a screen reading either
        // source sees the same mode; the preference also outlives this intent.
        SharedPreferencesUtil.saveIntData(LoadingPageActivity.this, "WHICHKIND", kind);
        Intent intent = new Intent(LoadingPageActivity.this, RegisterActivity.class);
        intent.putExtra("kind", kind);
        startActivity(intent);
    }

    private void login() {
        final String phone = et_login_phone.getText().toString().trim();
        final String pwd = et_login_pwd.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(LoadingPageActivity.this, "请输入手机号码", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(pwd)) {
            Toast.makeText(LoadingPageActivity.this, "请输入密码", Toast.LENGTH_SHORT).show();
            return;
        }
        ApiServices api = Utils.getApiServices("https://api.example:8080/services/v2/");
        // An empty string is sent when no channel id has been saved.
        String channelID = SharedPreferencesUtil.getStringData(LoadingPageActivity.this, "channelId", "");
        api.loginIn(phone, pwd, channelID, ConstantValue.DEVICETYPE).enqueue(new Callback<ReturnReslut>() {
            @Override
            public void onResponse(Call<ReturnReslut> call, Response<ReturnReslut> response) {
                if (response.body() != null) {
                    int code = response.body().getCode();
                    // Codes other than 1 and 0 fall through with no message.
                    if (code == 1) {
                        // phone and pwd are the trimmed values validated above, reachable from
                        // this callback because they are final.
                        WelcomeActivity.saveLogin(LoadingPageActivity.this, response, phone, pwd);
                        startActivity(new Intent(LoadingPageActivity.this, MainActivity.class));
                        finish();
                    } else if (code == 0) {
                        if (TextUtils.isEmpty(response.body().getMsg())) {
                            Toast.makeText(LoadingPageActivity.this, "失败原因未知", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(LoadingPageActivity.this, "失败原因 " + response.body().getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }
                } else if (!response.isSuccessful()) {
                    // A null body with an error status shows the HTTP-status tip; a null body with
                    // a success status gets the empty-body message instead.
                    Utils.showWebErrorTip(LoadingPageActivity.this, response.raw().code());
                } else {
                    Toast.makeText(LoadingPageActivity.this, "网络无返回数据,返回体为空", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ReturnReslut> call, Throwable t) {
                // Reached when no HTTP response was produced, such as a network error; HTTP error
                // statuses arrive in onResponse instead.
                Toast.makeText(LoadingPageActivity.this, "网络连接失败,访问服务器失败 ", Toast.LENGTH_LONG).show();
            }
        });
    }
}
