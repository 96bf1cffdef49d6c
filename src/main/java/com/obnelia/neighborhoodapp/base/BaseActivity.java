/*
 * Base class for the app's activities: onCreate hides the window title, locks the screen to
 * portrait, and then runs one fixed setup order. That order is findViews, initHeader, back,
 * initData, initView, setListeners and rightClick. The title bar fields stay null when the layout
 * has no rl_titlebar, so every title bar helper checks for null first. The class also hides the
 * soft keyboard on a press that no view consumes, finishes the activity only on a second back
 * press within 2 seconds, and reports page start and end to Umeng under TAG.
 */
package com.obnelia.neighborhoodapp.base;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.obnelia.neighborhoodapp.R;

/**
 * 每个Activity都需要的功能：将标题和内容栏进行分离多个Activity采用不同的标题样式，但内容可能相同。
 * 标题栏包括：标题的左Button、中间TextView（可置空）、右Button
 */
public abstract class BaseActivity extends Activity implements View.OnClickListener {

    /**
     * Page name handed to Umeng in onResume and onPause; nothing in this class assigns it, so it
     * stays null unless a subclass sets it.
     */
    public String TAG;
    public Button btn_titlebar_right;
    public ImageButton imgBtn_titlebar_left;
    public ImageButton imgBtn_titlebar_right;
    public ImageButton imgBtn_titlebar_search;
    /**
     * Reference to this same activity, set at the start of onCreate.
     */
    public Activity mMainActivity;
    public LinearLayout rl_titlebar = null;
    public TextView tv_titlebar_context;
    /**
     * Time in milliseconds of the last back press that showed the exit toast; it starts at 0, so
     * the first back press always shows the toast instead of closing.
     */
    private long mExitTime;
    /**
     * Input method service fetched once in onCreate and used by onTouchEvent to hide the keyboard.
     */
    private InputMethodManager manager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requesting no title has to happen before any content view is set, which is why it comes
        // before findViews.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mMainActivity = this;
        manager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        // Forces portrait, calling the setter only when some other orientation is requested.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // initHeader looks up the title bar in the current content view, so the layout has to be
        // in place by the time findViews returns; otherwise rl_titlebar is null and no title bar
        // button gets wired.
        findViews();

        initHeader(); // 如果需要，可重写此方法
        // back and rightClick read the fields that initHeader just filled, so they have to run
        // after it.
        back();
        initData();

        initView();

        setListeners();
        rightClick();
    }

    /**
     * 初始化Topbar控件
     */
    public void initHeader() {
        rl_titlebar = (LinearLayout) this.findViewById(R.id.rl_titlebar);
        // Without an rl_titlebar view, every title bar field stays null and the setters and click
        // wiring below do nothing.
        if (rl_titlebar != null) {
            imgBtn_titlebar_left = (ImageButton) this.findViewById(R.id.imgBtn_titlebar_left);
            imgBtn_titlebar_search = (ImageButton) this.findViewById(R.id.imgBtn_titlebar_search);
            imgBtn_titlebar_right = (ImageButton) this.findViewById(R.id.imgBtn_titlebar_right);
            tv_titlebar_context = (TextView) this.findViewById(R.id.tv_titlebar_context);

            btn_titlebar_right = (Button) this.findViewById(R.id.btn_titlebar_right);
        }
    }

    public void back() {
        if (imgBtn_titlebar_left != null) {
            imgBtn_titlebar_left.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Delegates, so a subclass changes the left button's action by overriding
                    // leftBtnRespond instead of replacing the listener.
                    leftBtnRespond();
                }
            });
        }
    }

    public void rightClick() {
        if (imgBtn_titlebar_right != null) {
            imgBtn_titlebar_right.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    rightBtnRespond();
                }
            });
        }
    }

    /**
     * Default left button action closes this activity.
     */
    public void leftBtnRespond() {
        this.finish();
    }

    /**
     * Default right button action does nothing.
     */
    public void rightBtnRespond() {
    }

    /**
     * 查找控件Id
     */
    protected abstract void findViews();

    /**
     * 初始化数据data
     */
    protected abstract void initData();

    /**
     * 初始化View的数据显示
     */
    protected abstract void initView();

    /**
     * 设置对各控件监听
     */
    protected abstract void setListeners();

    /**
     * Like the two image setters below, does nothing when the layout has no title text view.
     */
    public void setTitlebarContext(String str) {
        if (tv_titlebar_context != null) {
            tv_titlebar_context.setText(str);
        }
    }

    public void setLeftImgBtnResource(int resID) {
        if (imgBtn_titlebar_left != null) {
            imgBtn_titlebar_left.setBackgroundResource(resID);
        }
    }

    public void setRightImgBtnResource(int resID) {
        if (imgBtn_titlebar_right != null) {
            imgBtn_titlebar_right.setBackgroundResource(resID);
        }
    }

    /**
     * Receives only touches that no child view consumed; on a press it hides the soft keyboard for
     * the focused view, then returns whatever the default handling returns.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 判断手势是按下操作
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // 当前有焦点视图且其窗口令牌存在
            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                // 隐藏软键盘，忽略键盘隐藏的结果
                manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 两次按返回键间隔不超过2秒才退出
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Example: a press at 10000 ms with mExitTime 0 shows the toast and stores 10000; a
            // press at 11500 is 1500 ms later, not over 2000, so the activity finishes; a press at
            // 13000 would instead show the toast again. This holds for every subclass.
            if ((System.currentTimeMillis() - mExitTime) > 2000) {
                Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                mExitTime = System.currentTimeMillis();
            } else {
                finish();
            }
            // Returning true keeps the default back handling, which would finish at once, from
            // running.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
        // ---umeng
        MobclickAgent.onPageStart(TAG);
        // The page start here pairs with onPageEnd in onPause, and both use TAG.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ends the page opened in onResume; EApplication turns off automatic activity tracking, so
        // page timing relies on these calls.
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
    }
}
