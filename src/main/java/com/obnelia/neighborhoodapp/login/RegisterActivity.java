/*
 * Drives either registration or password recovery, chosen by the int extra kind: 1 titles the
 * screen 注册 and shows the owner tip, 0 titles it 忘记密码. Tapping the get-code view checks the phone
 * number, starts a 60-second TimeCount on that view and asks the server to text a code. The
 * next-step button, enabled by PhoneTextWatcher at exactly 11 phone characters and throttled
 * through RxView, runs nextStep, which requires a code and calls validateMsgCode with the stored
 * channelId and kind. On success the phone number and any Authorization token are saved to
 * SharedPreferences, and PasswordSetActivity opens with the phone as an extra.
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jakewharton.rxbinding.view.RxView;
import com.obnelia.neighborhoodapp.R;
import com.obnelia.neighborhoodapp.base.BaseActivity;
import com.obnelia.neighborhoodapp.beans.ReturnReslut;
import com.obnelia.neighborhoodapp.utils.ApiServices;
import com.obnelia.neighborhoodapp.utils.ConstantValue;
import com.obnelia.neighborhoodapp.utils.RegexpUtil;
import com.obnelia.neighborhoodapp.utils.SharedPreferencesUtil;
import com.obnelia.neighborhoodapp.utils.Utils;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import rx.functions.Action1;

/**
 * 控制 注册/忘记密码 Activity
 *
 * @注册成功 跳转到密码 设置Acitivty
 * @忘记密码 获取验证码/登陆
 */
public class RegisterActivity extends BaseActivity {
    private Button btn_nextStep;    //下一步按钮
    private ImageView img_delete;   //删除按钮
    private TextView tv_serviceAgreement;//服务协议
    private TextView et_getVcode;    //获取验证码
    private EditText et_Vcode;  //输入验证码
    private EditText et_inputPhoneMunber; //输入手机号码
    private LinearLayout ll_property_tip;//是否显示小区 业主提示文字
    private int kind =-1;//是注册 还是忘记密码
    private TimeCount time;//倒计时60s


    @Override
    protected void findViews() {
        setContentView(R.layout.activity_register);
        TAG = RegisterActivity.class.getSimpleName();
        ll_property_tip = (LinearLayout) findViewById(R.id.ll_property_tip);
        btn_nextStep = (Button) findViewById(R.id.btn_nextStep);
        img_delete = (ImageView) findViewById(R.id.img_delete);
        img_delete.setOnClickListener(this);
        et_inputPhoneMunber = (EditText) findViewById(R.id.et_phoneNumber);
        et_inputPhoneMunber.addTextChangedListener(new PhoneTextWatcher());
        et_getVcode = (TextView) findViewById(R.id.et_getVcode);
        et_Vcode = (EditText) findViewById(R.id.et_Vcode);
        tv_serviceAgreement = (TextView) findViewById(R.id.tv_serviceAgreement);
        //获取 是注册还是忘记密码界面跳转过来
        Intent intent = getIntent();
        if (intent != null) {
            // kind stays -1 when the extra is missing. initView then leaves the title unchanged,
            // and validateMsgCode still sends -1 to the server.
            kind = intent.getIntExtra("kind", -1);
        }
        // throttleFirst lets one tap per ConstantValue.INTERVALTIME-second window through to
        // nextStep, so a double tap validates once.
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
        //设置并显示标题旁边按钮的样式
        if (kind == 1) {
            tv_titlebar_context.setText("注册");
            // The button label follows the flow: 下一步 for registering, 验证 for recovery.
            btn_nextStep.setText("下一步");
            ll_property_tip.setVisibility(View.VISIBLE);
        } else if (kind == 0) {
            tv_titlebar_context.setText("忘记密码");
            btn_nextStep.setText("验证");
            ll_property_tip.setVisibility(View.INVISIBLE);
        }
        btn_titlebar_right.setVisibility(View.INVISIBLE);
        imgBtn_titlebar_search.setVisibility(View.GONE);
        imgBtn_titlebar_right.setVisibility(View.GONE);
        // 60000 ms with 1000 ms ticks; each tick writes the whole seconds left onto the get-code
        // view, e.g. 37800 ms shows 37秒.
        time = new TimeCount(60000, 1000);
    }

    @Override
    protected void setListeners() {

        tv_serviceAgreement.setOnClickListener(this);
        et_getVcode.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.et_getVcode:
                // Empty input prompts for a number. A number failing RegexpUtil.isMobileNumber is
                // cleared with an error toast. Only a valid one starts the countdown and sends the
                // request, with the countdown started first so it runs even if the request fails.
                String phoneNum = et_inputPhoneMunber.getText().toString().trim();
                if (!TextUtils.isEmpty(phoneNum)) {
                    if (RegexpUtil.isMobileNumber(phoneNum)) {
                        time.start();//倒计时60s
                        getVcodeByPhone(phoneNum);
                    } else {
                        et_inputPhoneMunber.getText().clear();
                        Toast.makeText(RegisterActivity.this, "手机号码格式错误", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(RegisterActivity.this, "请输入手机号码", Toast.LENGTH_SHORT).show();

                }

                break;
            case R.id.tv_serviceAgreement:
                // Opens the agreement screen on top without finishing this one, so back returns
                // here.
                Intent intent = new Intent(RegisterActivity.this, ServiceAgreementActivity.class);
                startActivity(intent);
                break;
        }
    }

    private void nextStep() {
        // Checks only that a trimmed code was typed; validateMsgCode then reads both fields again
        // itself instead of taking them as arguments.
        String code = et_Vcode.getText().toString().trim();
        if(!TextUtils.isEmpty(code)){
            validateMsgCode();
        }else{
            Toast.makeText(RegisterActivity.this,"验证码为空!",Toast.LENGTH_SHORT).show();
        }
    }
    /*
    * 通过拿到的手机号获取验证码*/
    private void getVcodeByPhone(String phoneNum) {
        // Sends the phone number with ConstantValue.USERTYPE and a literal 0 as the third
        // argument, the same for both flows. A code of 1 confirms the text was sent; 0 shows the
        // server message or an unknown-reason text; other codes show nothing.
        Utils.getApiServices("https://service.example:8080/services/v2/").sendMsgCode(phoneNum, ConstantValue.USERTYPE, 0)
                .enqueue(new Callback<ReturnReslut>() {
                    @Override
                    public void onResponse(Call<ReturnReslut> call, Response<ReturnReslut> response) {
                        if (response.body() != null) {
                            int code = response.body().getCode();
                            if (code == 1) {
                                Toast.makeText(RegisterActivity.this, "验证码已经发送,请注意查收", Toast.LENGTH_SHORT).show();
                            } else if (code == 0) {
                                if(TextUtils.isEmpty(response.body().getMsg())){
                                    Toast.makeText(RegisterActivity.this, "失败原因未知", Toast.LENGTH_SHORT).show();
                                }else{
                                    Toast.makeText(RegisterActivity.this, "失败原因 " + response.body().getMsg(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        } else {
                            // Non-success HTTP replies leave the body null, so the raw status is
                            // passed to Utils.showWebErrorTip.
                            int code = response.raw().code();
                            Utils.showWebErrorTip(RegisterActivity.this, code);

                        }
                    }

                    @Override
                    public void onFailure(Call<ReturnReslut> call, Throwable t) {
                        // Runs when no reply arrives, such as on a connection error, or when the
                        // reply cannot be converted.
                        Toast.makeText(RegisterActivity.this, "网络连接失败,访问服务器失败 ", Toast.LENGTH_LONG).show();
                    }
                });

    }

    private void validateMsgCode() {
        ApiServices apiServices = Utils.getApiServices("https://service.example:8080/services/v2/");
        // Declared final so the asynchronous callback can still use the phone number after this
        // method returns.
        final String phoneNum = et_inputPhoneMunber.getText().toString().trim();
        final String validateCode = et_Vcode.getText().toString();
        // channelId is read from SharedPreferences with an empty default; when it is empty, no
        // request is made and only a toast is shown.
        String channelID =SharedPreferencesUtil.getStringData(RegisterActivity.this,"channelId","");
        if(TextUtils.isEmpty(channelID)){
            Toast.makeText(RegisterActivity.this,"获取到的ChannelID为空,请联系示例公司",Toast.LENGTH_SHORT).show();
        }else{
            // kind goes to the server unchanged, including -1 when the extra was missing.
            apiServices.validateMsgCode(phoneNum, ConstantValue.USERTYPE, validateCode,ConstantValue.DEVICETYPE,channelID,kind).enqueue(new Callback<ReturnReslut>() {
                @Override
                public void onResponse(Call<ReturnReslut> call, Response<ReturnReslut> response) {
                    if (response.body() != null) {
                        int code = response.body().getCode();
                        if (code == 1) {
                            // Saved before the token, so the account id is stored even when no
                            // token header comes back.
                            SharedPreferencesUtil.saveStringData(RegisterActivity.this,"AccountId",phoneNum);
                            //获取token值  将token值存到本地
                            Headers headers = response.raw().headers();
                            // toMultimap groups header values by name. Only the first
                            // Authorization value is kept; when none is present, no token is
                            // stored but navigation still continues.
                            Map<String ,List<String>> headermap = headers.toMultimap();
                            List<String> tokenlist = headermap.get("Authorization");
                            if (tokenlist != null && !tokenlist.isEmpty()) {
                                // The header name and its value are stored separately under
                                // TOKENNAME and TOKENVALUE.
                                SharedPreferencesUtil.saveStringData(RegisterActivity.this,"TOKENNAME","Authorization");
                                SharedPreferencesUtil.saveStringData(RegisterActivity.this,"TOKENVALUE",tokenlist.get(0));
                            }
                            // The phone number travels as the phone extra, and this screen is
                            // finished so back does not return to code entry.
                            Intent intent = new Intent(RegisterActivity.this, PasswordSetActivity.class);
                            intent.putExtra("phone", phoneNum);
                            startActivity(intent);
                            RegisterActivity.this.finish();
                        } else if (code == 0) {
                            // Code 0 shows the server message, or an unknown-reason text when it
                            // is empty; other codes show nothing.
                            if(TextUtils.isEmpty(response.body().getMsg())){
                                Toast.makeText(RegisterActivity.this,"失败原因未知",Toast.LENGTH_SHORT).show();
                            }else{
                                Toast.makeText(RegisterActivity.this,"失败原因 "+response.body().getMsg(),Toast.LENGTH_SHORT).show();
                            }

                        }
                    } else {
                        // A null body means a non-success HTTP reply; its status, e.g. 403, goes
                        // to Utils.showWebErrorTipInActivity.
                        int errorCode = response.raw().code();
                       Utils.showWebErrorTipInActivity(RegisterActivity.this, errorCode);

                    }

                }

                @Override
                public void onFailure(Call<ReturnReslut> call, Throwable t) {
                    Toast.makeText(RegisterActivity.this, "网络连接失败,访问服务器失败 ", Toast.LENGTH_SHORT).show();
                }
            });
        }

    }



    //文本监听器
    public class PhoneTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Any non-empty change first disables the button, then re-enables it only at exactly
            // 11 characters: 10 or 12 leave it disabled.
            if (s.length() > 0) {
                btn_nextStep.setActivated(false);
                btn_nextStep.setEnabled(false);
                if (s.length() == 11) {
                    btn_nextStep.setActivated(true);
                    btn_nextStep.setEnabled(true);

                }
            } else {

                btn_nextStep.setActivated(false);
                btn_nextStep.setEnabled(false);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

    }

    /*
    * 计时器*/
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
            // Clickable and enabled are both turned off on each tick, so the get-code view cannot
            // start a second countdown or request while one runs.
            et_getVcode.setClickable(false);
            et_getVcode.setEnabled(false);
            et_getVcode.setText(millisUntilFinished / 1000 + "秒");
        }

        @Override
        public void onFinish() {
            // Switches the label to 重发验证码 and allows another request once the 60 seconds have
            // passed.
            et_getVcode.setText("重发验证码");
            et_getVcode.setEnabled(true);
            et_getVcode.setClickable(true);
        }
    }

}
