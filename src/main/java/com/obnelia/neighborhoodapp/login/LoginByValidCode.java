/*
 * Lets a user request a login code by phone number. PhoneTextWatcher enables the next-step button
 * only while exactly 11 characters are entered. A tap on that button (throttled through RxView) or
 * on the get-code view runs nextStep. nextStep checks the number with RegexpUtil, starts the
 * 60-second TimeCount that writes the remaining seconds onto the button, and sends the number
 * through the API service's sendLoginCode. The reply is reported by toasts or by
 * Utils.showWebErrorTip, and onDestroy cancels the countdown.
 */
package com.obnelia.neighborhoodapp.login;

import android.content.Intent;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jakewharton.rxbinding.view.RxView;
import com.obnelia.neighborhoodapp.R;
import com.obnelia.neighborhoodapp.base.BaseActivity;
import com.obnelia.neighborhoodapp.beans.ReturnReslut;
import com.obnelia.neighborhoodapp.utils.ConstantValue;
import com.obnelia.neighborhoodapp.utils.RegexpUtil;
import com.obnelia.neighborhoodapp.utils.Utils;

import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import rx.functions.Action1;

/**
 * 验证码登陆页面
 */
public class LoginByValidCode extends BaseActivity {
    private Button btn_nextStep;//下一步按钮
    private ImageView img_delete;//删除按钮
    private TextView et_getVcode;//获取验证码
    private EditText et_inputPhoneMunber;//输入手机号码
    private Intent intent = null;
    private TimeCount time;//倒计时60s



    @Override
    protected void findViews() {
        setContentView(R.layout.activity_loginbyvalidcode);
        TAG = LoginByValidCode.class.getSimpleName();
        btn_nextStep = (Button) findViewById(R.id.btn_nextStep);
        img_delete = (ImageView) findViewById(R.id.img_delete);
        img_delete.setOnClickListener(this);
        et_inputPhoneMunber = (EditText) findViewById(R.id.et_phoneNumber);
        et_inputPhoneMunber.addTextChangedListener(new PhoneTextWatcher());
        et_getVcode = (TextView) findViewById(R.id.et_getVcode);
        // The button's taps are subscribed here through RxView, so a quick double tap sends one
        // request: throttleFirst keeps the first click of each ConstantValue.INTERVALTIME-second
        // window and drops the rest.
        RxView.clicks(btn_nextStep).throttleFirst(ConstantValue.INTERVALTIME, TimeUnit.SECONDS)//3秒内只响应第一次点击
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        nextStep();
                    }
                });
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        imgBtn_titlebar_right.setVisibility(View.INVISIBLE);
        imgBtn_titlebar_search.setVisibility(View.INVISIBLE);
        tv_titlebar_context.setText("身份验证");
        // 60000 ms in total with 1000 ms ticks, so onTick writes labels from about 59秒 downward;
        // e.g. 42600 ms left shows 42秒 because of integer division.
        time = new TimeCount(60000, 1000);
    }

    @Override
    protected void setListeners() {

        et_getVcode.setOnClickListener(this);
    }

    @Override
    public void leftBtnRespond() {
        // Returns to LoadingPageActivity and closes this screen before letting the base class run
        // its own left-button handling.
        startActivity(new Intent(LoginByValidCode.this,LoadingPageActivity.class));
        finish();
        super.leftBtnRespond();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_delete:
                // Clearing the text fires PhoneTextWatcher with length 0, which disables the
                // next-step button and hides this delete icon again.
                et_inputPhoneMunber.getText().clear();
                break;
            case R.id.et_getVcode:
            case R.id.btn_nextStep:
                nextStep();
                break;
        }

    }

    /**
     * Blank input does nothing and shows no message. A number that fails RegexpUtil.isMobileNumber
     * is cleared, which through the watcher also disables the button. The countdown starts before
     * the request is sent, so it runs even when the request later fails.
     */
    private void nextStep() {
        String phoneNum = et_inputPhoneMunber.getText().toString().trim();
        if (!TextUtils.isEmpty(phoneNum)) {
            if (RegexpUtil.isMobileNumber(phoneNum)) {
                time.start();//倒计时60s
                sendPhoneToServer(phoneNum);
            } else {
                Toast.makeText(LoginByValidCode.this, "手机格式错误!", Toast.LENGTH_SHORT).show();
                et_inputPhoneMunber.getText().clear();
            }
        }
    }

    private void sendPhoneToServer(String phoneNum) {
        // The call is asynchronous, and Retrofit delivers the callback on the main thread, which
        // lets it show toasts directly. A body code of 1 means the code was sent. A code of 0
        // shows the server message, or an unknown-reason text when it is empty. Any other code
        // shows nothing.
        Utils.getApiServices("https://service.example:8080/services/v2/").sendLoginCode(phoneNum)
                .enqueue(new Callback<ReturnReslut>() {
                    @Override
                    public void onResponse(Call<ReturnReslut> call, Response<ReturnReslut> response) {
                        if (response.body() != null) {
                            int code = response.body().getCode();
                            if (code == 1) {
                                Toast.makeText(LoginByValidCode.this, "验证码已经发送,请注意查收", Toast.LENGTH_SHORT).show();
                            } else if (code == 0) {
                                if (TextUtils.isEmpty(response.body().getMsg())) {
                                    Toast.makeText(LoginByValidCode.this, "失败原因未知", Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(LoginByValidCode.this, "失败原因 " + response.body().getMsg(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        } else {
                            // A null body comes from a non-success HTTP reply, so the raw status,
                            // e.g. 500, is handed to Utils.showWebErrorTip for the message.
                            int code = response.raw().code();
                            Utils.showWebErrorTip(LoginByValidCode.this, code);
                        }
                    }

                    @Override
                    public void onFailure(Call<ReturnReslut> call, Throwable t) {
                        // Reached when no HTTP reply arrives at all, such as on a connection
                        // error, or when the reply cannot be converted.
                        Toast.makeText(LoginByValidCode.this, "网络连接失败,访问服务器失败 ", Toast.LENGTH_LONG).show();
                    }
                });
    }


    public class PhoneTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Every non-empty change first disables the button, then re-enables it only at exactly
            // 11 characters: 10 or 12 characters leave it disabled, 11 enables it. The delete icon
            // shows for any non-empty text.
            if (s.length() > 0) {
                img_delete.setVisibility(View.VISIBLE);
                btn_nextStep.setActivated(false);
                btn_nextStep.setEnabled(false);
                if (s.length() == 11) {
                    btn_nextStep.setActivated(true);
                    btn_nextStep.setEnabled(true);

                }
            } else {

                btn_nextStep.setActivated(false);
                btn_nextStep.setEnabled(false);
                img_delete.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

    }

    @Override
    protected void onDestroy() {
        time.cancel(); //页面关闭后不再倒计时
        super.onDestroy();
    }

    class TimeCount extends CountDownTimer {

        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Each tick blocks taps on the button and writes the seconds left; onFinish only
            // restores clickability.
            btn_nextStep.setClickable(false);
            btn_nextStep.setText(millisUntilFinished / 1000 + "秒");
        }

        @Override
        public void onFinish() {
            btn_nextStep.setClickable(true);
        }
    }
}
