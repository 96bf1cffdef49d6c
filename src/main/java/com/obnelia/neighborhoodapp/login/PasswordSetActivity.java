/*
 * Collects a new password twice and sends it to the server. PwdTextWatcher on the confirm field
 * enables the enter button once that field holds at least six characters. A throttled tap runs
 * enterHome, which rejects blank, short or mismatched input and otherwise calls modifyPassword.
 * After a reply with code 1, the int stored under WHICHKIND in SharedPreferences picks the next
 * screen: 0 goes back to LoadingPageActivity, 1 opens SelectNeighborhoodActivity, and any other
 * value stays here. The intent extras isFirst and modify are read into fields in findViews.
 */
package com.obnelia.neighborhoodapp.login;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.jakewharton.rxbinding.view.RxView;
import com.obnelia.neighborhoodapp.R;
import com.obnelia.neighborhoodapp.base.BaseActivity;
import com.obnelia.neighborhoodapp.beans.ReturnReslut;
import com.obnelia.neighborhoodapp.utils.ApiServices;
import com.obnelia.neighborhoodapp.utils.ConstantValue;
import com.obnelia.neighborhoodapp.utils.SharedPreferencesUtil;
import com.obnelia.neighborhoodapp.utils.Utils;

import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import rx.functions.Action1;

public class PasswordSetActivity extends BaseActivity {
    private Button btn_enterHome;//进入首页
    private Intent intent;
    private boolean modify;
    private EditText et_pwd_first, et_pwd_confirm;
    private String phoneNum;
    private String isFirst;//判断是首次登陆还是忘记密码后登陆
    public boolean b;

    @Override
    protected void findViews() {
        setContentView(R.layout.activity_passwordset);
        TAG = PasswordSetActivity.class.getSimpleName();
        btn_enterHome = (Button) findViewById(R.id.btn_enterHome);
        et_pwd_first = (EditText) findViewById(R.id.et_pwd_first);
        et_pwd_confirm = (EditText) findViewById(R.id.et_pwd_confirm);
        b = false;
        Intent intent = getIntent();
        if (intent != null) {
            isFirst = intent.getStringExtra("isFirst");
            // modify falls back to false and isFirst to null when the intent lacks those extras.
            modify = intent.getBooleanExtra("modify", false);
        }
        // Only the confirm field is watched, so the button state depends on its length alone. For
        // example, a first entry of "123" with a confirm entry of "123456" enables the button, and
        // enterHome then rejects the short first entry.
        et_pwd_confirm.addTextChangedListener(new PwdTextWatcher());

        // A burst of taps within one ConstantValue.INTERVALTIME-second window runs enterHome once.
        RxView.clicks(btn_enterHome).throttleFirst(ConstantValue.INTERVALTIME, TimeUnit.SECONDS)//3秒内只响应第一次点击
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        enterHome();
                    }
                });

    }


    /**
     * FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing LoadingPageActivity in the
     * task and brings it forward; this screen is finished as well.
     */
    private void backLoadingPage() {
        intent = new Intent(this, LoadingPageActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Moves on to SelectNeighborhoodActivity and closes this screen, so back does not return to
     * it.
     */
    private void fillDetailInfo(){
        startActivity(new Intent(PasswordSetActivity.this,SelectNeighborhoodActivity.class));
        finish();
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        // Every title bar button is hidden, including the left one, so this screen offers no title
        // bar way back.
        imgBtn_titlebar_left.setVisibility(View.INVISIBLE);
        imgBtn_titlebar_search.setVisibility(View.INVISIBLE);
        imgBtn_titlebar_right.setVisibility(View.INVISIBLE);
        btn_titlebar_right.setVisibility(View.INVISIBLE);
        tv_titlebar_context.setText("密码设置");
    }

    @Override
    protected void setListeners() {

    }

    /**
     * Overridden with an empty body, so a right-button event does nothing here.
     */
    @Override
    public void rightBtnRespond() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_enterHome:
                enterHome();
                break;
        }

    }

    /**
     * Both entries are trimmed, so whitespace-only input counts as empty. Only the first entry is
     * length-checked; since a passing pair must be equal, the confirm entry is then at least six
     * characters too. A short first entry clears both fields, which through the watcher disables
     * the button. A mismatch keeps the text so the user can correct it.
     */
    private void enterHome() {
        String pwd_first = et_pwd_first.getText().toString().trim();
        String pwd_confirm = et_pwd_confirm.getText().toString().trim();
        if (!TextUtils.isEmpty(pwd_first) && !TextUtils.isEmpty(pwd_confirm)) {
            if (pwd_first.length() < 6) {
                Toast.makeText(PasswordSetActivity.this, "您输入的密码过短,请输入6-20位密码", Toast.LENGTH_LONG).show();
                et_pwd_first.getText().clear();
                et_pwd_confirm.getText().clear();
            } else {
                if (pwd_first.equals(pwd_confirm)) {
                    modifyPassword(pwd_confirm);
                } else {
                    Toast.makeText(PasswordSetActivity.this, "两次输入密码不一致", Toast.LENGTH_SHORT).show();
                }
            }
        }else {
            Toast.makeText(PasswordSetActivity.this, "密码不允许为空", Toast.LENGTH_SHORT).show();
        }
    }

    private void modifyPassword(String pwd_confirm) {
        // The trimmed confirm value is the only data sent. The call is asynchronous and its
        // callback runs on the main thread.
        ApiServices apiServices=  Utils.getApiServices("https://service.example:8080/services/v2/");
        apiServices.modifyPassword(pwd_confirm).enqueue(new Callback<ReturnReslut>() {
            @Override
            public void onResponse(Call<ReturnReslut> call, Response<ReturnReslut> response) {
                if(response.body()!=null){
                  int code= response.body().getCode();
                    if(code==1){
                        // WHICHKIND defaults to -1 when it was never saved. In that case neither
                        // branch runs, so success leaves the user on this screen with no message.
                        int whichkind=SharedPreferencesUtil.getIntData(PasswordSetActivity.this,"WHICHKIND",-1);
                        if (whichkind==0){
                            backLoadingPage();
                        }else if(whichkind==1){
                            fillDetailInfo();
                        }

                    }else if(code==0){
                        // Code 0 shows the server's message, or an unknown-reason text when it is
                        // empty; other codes show nothing.
                        if(TextUtils.isEmpty(response.body().getMsg())){
                            Toast.makeText(PasswordSetActivity.this,"失败原因未知",Toast.LENGTH_SHORT).show();
                        }else {
                            Toast.makeText(PasswordSetActivity.this,"失败原因 "+response.body().getMsg(),Toast.LENGTH_SHORT).show();
                        }

                    }
                }else{
                    // A null body comes from a non-success HTTP reply; its status, e.g. 401, goes
                    // to Utils.showWebErrorTipInActivity.
                    int code=response.raw().code();
                    Utils.showWebErrorTipInActivity(PasswordSetActivity.this,code);
                }
            }

            @Override
            public void onFailure(Call<ReturnReslut> call, Throwable t) {
                Toast.makeText(PasswordSetActivity.this, "网络连接失败,访问服务器失败 ", Toast.LENGTH_LONG).show();
            }
        });
    }

    public class PwdTextWatcher implements TextWatcher {


        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Counts raw characters, spaces included, while enterHome trims: 5 characters disable
            // the button, 6 enable it.
            if(s.length() >= 6){
                btn_enterHome.setEnabled(true);
                btn_enterHome.setClickable(true);
                btn_enterHome.setActivated(true);
            }else{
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
