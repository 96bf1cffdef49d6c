/*
 * Lets a signed-in user change their password: three fields take the current, new and confirmation
 * passwords, and two image buttons switch the new and confirm fields between masked and plain
 * text. findViews must run first, because it binds the views, builds the ApiServices client, reads
 * the intent extras and attaches the confirm-field watcher and the throttled submit click. A
 * submit runs two chained requests. enterHome checks the input locally and asks the server to
 * validate the current password, and only a result code of 1 leads to modifyPassword.
 * modifyPassword sends the new password and closes the screen when it succeeds.
 */
package com.obnelia.neighborhoodapp.mine;

import android.content.Intent;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.jakewharton.rxbinding.view.RxView;
import com.obnelia.neighborhoodapp.R;
import com.obnelia.neighborhoodapp.base.BaseActivity;
import com.obnelia.neighborhoodapp.beans.ReturnReslut;
import com.obnelia.neighborhoodapp.utils.ApiServices;
import com.obnelia.neighborhoodapp.utils.Utils;

import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import rx.functions.Action1;

public class PasswordmodifyActivity extends BaseActivity {

    //布局控件
    private Button btn_enterHome;
    private EditText et_pwd_current;   //当前密码
    private EditText et_pwd_first;   //新密码
    private EditText et_pwd_confirm;    //确认密码
    private ImageButton imgbtn_pwd_unvisiable_first;
    private ImageButton imgbtn_pwd_unvisiable_confirm;
    //声明变量
    private String isFirst;//记录之前是否设置过
    private String phoneNum;

    /**
     * Public flag that findViews resets to false; nothing else in this class reads or changes it.
     */
    public boolean initialized;
    /**
     * Taken from the "modify" boolean extra; it stays false when there is no intent or the extra
     * is absent.
     */
    private boolean modify = false;

    /**
     * Built in findViews; enterHome and modifyPassword both call through it, so they need
     * findViews to have run.
     */
    private ApiServices apiServices ;
    @Override
    protected void findViews() {
        setContentView(R.layout.activity_passwordmodify);
        TAG = PasswordmodifyActivity.class.getSimpleName();
        //注册界面布局
        btn_enterHome = (Button) findViewById(R.id.btn_enterHome);
        et_pwd_current = (EditText) findViewById(R.id.et_pwd_current);
        et_pwd_first = (EditText) findViewById(R.id.et_pwd_first);
        et_pwd_confirm = (EditText) findViewById(R.id.et_pwd_confirm);
        imgbtn_pwd_unvisiable_first = (ImageButton) findViewById(R.id.img_pwd_unvisiable_first);
        imgbtn_pwd_unvisiable_confirm = (ImageButton) findViewById(R.id.img_pwd_unvisiable_confirm);
        //注册接口
        apiServices = Utils.getApiServices("https://api.example:8080/services/v2/");
        //是否初始化完成
        initialized = false;
        //接收是否已经登录过的值
        Intent intent = getIntent();
        if (intent != null) {
            // isFirst is null when the extra is missing.
            isFirst = intent.getStringExtra("isFirst");
            modify = intent.getBooleanExtra("modify", false);
        }

        //确认密码输入框的监听器
        et_pwd_confirm.addTextChangedListener(new PwdTextWatcher());

        // throttleFirst passes the first click in each 3-second window and drops the rest, which
        // keeps double taps from sending duplicate requests. For example, taps at 0 s and 1 s call
        // enterHome once, and a tap at 3.5 s calls it again.
        RxView.clicks(btn_enterHome)
                .throttleFirst(3, TimeUnit.SECONDS)
                .subscribe(new Action1<Void>() {
                    @Override public void call(Void aVoid) {
                        enterHome();
                    }
                });
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {

        // All title-bar buttons are hidden, including btn_titlebar_right, even though setListeners
        // still registers it.
        imgBtn_titlebar_left.setVisibility(View.INVISIBLE);
        imgBtn_titlebar_search.setVisibility(View.INVISIBLE);
        imgBtn_titlebar_right.setVisibility(View.INVISIBLE);
        btn_titlebar_right.setVisibility(View.INVISIBLE);
        tv_titlebar_context.setText("密码设置");
    }

    @Override
    protected void setListeners() {
        imgbtn_pwd_unvisiable_first.setOnClickListener(this);
        imgbtn_pwd_unvisiable_confirm.setOnClickListener(this);
        btn_titlebar_right.setOnClickListener(this);
    }

    @Override
    public void rightBtnRespond() {
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_pwd_unvisiable_first:
                // The button's activated state doubles as the "password shown" flag. A button that
                // is not activated switches the field to plain TYPE_CLASS_TEXT and becomes
                // activated, and an activated one goes back to the masked password variation.
                boolean showFirst = imgbtn_pwd_unvisiable_first.isActivated();
                imgbtn_pwd_unvisiable_first.setActivated(!showFirst);
                if (!showFirst) {
                    et_pwd_first.setInputType(InputType.TYPE_CLASS_TEXT);
                } else {
                    et_pwd_first.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }

                // Changing the input type moves the caret, so it is put back at the end of the
                // text and typing continues after the existing characters.
                Editable firstPwdText = et_pwd_first.getText();
                Selection.setSelection(firstPwdText, firstPwdText.length());
                break;
            case R.id.img_pwd_unvisiable_confirm:
                boolean showConfirm = imgbtn_pwd_unvisiable_confirm.isActivated();
                imgbtn_pwd_unvisiable_confirm.setActivated(!showConfirm);
                if (!showConfirm) {
                    et_pwd_confirm.setInputType(InputType.TYPE_CLASS_TEXT);
                } else {
                    et_pwd_confirm.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }

                Editable confirmPwdText = et_pwd_confirm.getText();
                Selection.setSelection(confirmPwdText, confirmPwdText.length());
                break;
            default:
                break;
        }
    }

    /**
     * @Title: enterHome
     * @Description:进入主页面之前的动作
     */
    private void enterHome() {
        //全部输入的密码,trim函数去除两端的空格
        final String pwd_first = et_pwd_first.getText().toString().trim();
        // Both values are trimmed, so leading and trailing spaces never count: "  abc12  " is
        // checked as the 5-character "abc12".
        final String pwd_confirm = et_pwd_confirm.getText().toString().trim();
        //获取全部输入完成的结果并处理
        if (!TextUtils.isEmpty(pwd_first) && !TextUtils.isEmpty(pwd_confirm)) {
            // The minimum is 6 trimmed characters of the new password. For example, 5 characters
            // shows the toast and clears both the new and confirm fields, so the user must retype
            // both.
            if (pwd_first.length() < 6) {
                Toast.makeText(this, "您输入的新密码过短,请输入6-20位密码", Toast.LENGTH_LONG).show();
                et_pwd_first.getText().clear();
                et_pwd_confirm.getText().clear();
            } else {
                // Exact, case-sensitive comparison after trimming; a mismatch only shows a toast
                // and leaves both fields as typed.
                if (pwd_first.equals(pwd_confirm)) {

                    // The trimmed current password goes to the server, and the reply's code
                    // decides whether the change may proceed. Retrofit's enqueue runs
                    // asynchronously and, on Android, delivers the callback on the main thread, so
                    // the toasts below can touch the UI directly.
                    apiServices.validatePassword(et_pwd_current.getText().toString().trim()).enqueue(new Callback<ReturnReslut>() {
                        @Override
                        public void onResponse(Call<ReturnReslut> call, Response<ReturnReslut> response) {
                            if (response.body() != null) {

                                int returnFlag = response.body().getCode();
                                // Code 1 means the current password was accepted, and the
                                // already-confirmed new password is sent. Code 0 shows the
                                // server's message, or a generic text when that message is empty.
                                // Any other code produces no feedback.
                                if (returnFlag == 1) {
                                    modifyPassword(pwd_confirm);
                                } else if (returnFlag == 0) {
                                    if (TextUtils.isEmpty(response.body().getMsg())) {
                                        Toast.makeText(PasswordmodifyActivity.this, "失败原因未知", Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(PasswordmodifyActivity.this, "失败原因 " + response.body().getMsg(), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            } else {
                                // A null body happens on non-2xx replies, so the raw HTTP status
                                // is passed to the shared error-tip helper.
                                int code = response.raw().code();
                                Utils.showWebErrorTipInActivity(PasswordmodifyActivity.this, code);
                            }
                        }

                        @Override
                        public void onFailure(Call<ReturnReslut> call, Throwable t) {
                            // Called when the request could not complete at all, for example
                            // because of no connection or a timeout.
                            Toast.makeText(PasswordmodifyActivity.this, "网络连接失败,访问服务器失败 ", Toast.LENGTH_LONG).show();
                        }
                    });
                } else {
                    Toast.makeText(this, "两次输入密码不一致", Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            Toast.makeText(this, "密码不允许为空", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * @param newPwd
     * @Title: modifyPassword
     * @Description: 修改密码
     */
    private void modifyPassword(final String newPwd) {
        // Only reached after the current password was validated; the request carries just the new
        // password.
        apiServices.modifyPassword(newPwd).enqueue(new Callback<ReturnReslut>() {
            @Override
            public void onResponse(Call<ReturnReslut> call, Response<ReturnReslut> response) {
                if (response.body() != null) {
                    int returnFlag = response.body().getCode();
                    // On success the activity finishes and returns to the screen that opened it.
                    if (returnFlag == 1) {//成功
                        Toast.makeText(PasswordmodifyActivity.this, "密码修改成功", Toast.LENGTH_SHORT).show();
                        //我的--》修改密码
                        finish();
                    } else if (returnFlag == 0) {//失败
                        if (TextUtils.isEmpty(response.body().getMsg())) {
                            Toast.makeText(PasswordmodifyActivity.this, "失败原因未知", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(PasswordmodifyActivity.this, "失败原因 " + response.body().getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    int code = response.raw().code();
                    Utils.showWebErrorTipInActivity(PasswordmodifyActivity.this, code);
                }
            }

            @Override
            public void onFailure(Call<ReturnReslut> call, Throwable t) {
                Toast.makeText(PasswordmodifyActivity.this, "网络连接失败,访问服务器失败 ", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * 确认密码框的监听器
     */
    public class PwdTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The raw, untrimmed confirm text is measured against the same 6-character minimum
            // enterHome uses. For example, "12345" disables the button and "123456" enables it.
            // setEnabled, setClickable and setActivated are all switched together so the look and
            // the behaviour stay in step.
            if (s.length() >= 6) {
                btn_enterHome.setEnabled(true);
                btn_enterHome.setClickable(true);
                btn_enterHome.setActivated(true);
            } else {
                btn_enterHome.setEnabled(false);
                btn_enterHome.setClickable(false);
                btn_enterHome.setActivated(false);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }
}
