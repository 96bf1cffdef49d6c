/*
 * Covers the mine tab and what it reaches: password change, logout, the operator dialer and
 * version line, the crash handler, the JavaScript bridge object and the plain test screen. mine
 * logs in with a given password and opens the mine tab; it is reused after a change to prove the
 * new password works. row clicks a laid-out child of lv_mine by index, so the tab must already
 * have drawn that row.
 */
package com.obnelia.neighborhoodapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.obnelia.neighborhoodapp.ForJS.AndroidForJS;
import com.obnelia.neighborhoodapp.defined.DailerPopWin;
import com.obnelia.neighborhoodapp.login.LoadingPageActivity;
import com.obnelia.neighborhoodapp.mine.PasswordmodifyActivity;
import com.obnelia.neighborhoodapp.utils.CrashHandler;
import com.obnelia.neighborhoodapp.utils.SharedPreferencesUtil;
import com.obnelia.neighborhoodapp.utils.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

public class MineJobsTest extends AppTest {

    private static MainActivity mine(String password) {
        MainActivity main = login(PHONE, password);
        click(main, R.id.tab_mine);
        return main;
    }

    /**
     * getChildAt returns only drawn rows, so i must be on screen; position and id are both i.
     */
    private static void row(MainActivity main, int i) {
        ListView lv = (ListView) main.findViewById(R.id.lv_mine);
        lv.performItemClick(lv.getChildAt(i), i, i);
    }

    private static Activity changePassword(Activity page, String current, String first, String confirm) {
        type(page, R.id.et_pwd_current, current);
        type(page, R.id.et_pwd_first, first);
        type(page, R.id.et_pwd_confirm, confirm);
        click(page, R.id.btn_enterHome);
        return page;
    }

    @Test
    public void changePasswordThenLoginWithIt() {
        MainActivity main = mine(PASSWORD);
        row(main, 4);
        // Row 4 opens the password page; on success the page finishes, and the backend holds the
        // new password.
        Activity page = changePassword(next(main), PASSWORD, "abc1234", "abc1234");
        assertToast("密码修改成功");
        assertTrue(page.isFinishing());
        assertEquals("abc1234", server.user(PHONE).getString("password"));
        mine("abc1234");
    }

    @Test
    public void badPasswordInputIsRefused() {
        login(PHONE, PASSWORD);
        // Each case lists current, new and confirm passwords and the expected toast. The last case
        // gets past the local checks, and the backend refuses the wrong current password.
        String[][] cases = {{PASSWORD, "", "abcdef", "密码不允许为空"}, {PASSWORD, "abc", "abcdef", "您输入的新密码过短,请输入6-20位密码"},
                {PASSWORD, "abcdef", "abcdeg", "两次输入密码不一致"}, {"wrong1", "abcdef", "abcdef", "失败原因 原密码错误"}};
        for (String[] c : cases) {
            // Cleared first, so assertToast sees this case's toast and not one left from the
            // previous case.
            ShadowToast.reset();
            Activity page = changePassword(Robolectric.buildActivity(PasswordmodifyActivity.class).setup().get(), c[0], c[1], c[2]);
            assertToast(c[3]);
            assertFalse(page.isFinishing());
        }
        // The backend password is unchanged after every refusal, the backend one included.
        assertEquals(PASSWORD, server.user(PHONE).getString("password"));
    }

    @Test
    public void exitLogsOutAndOpensLoginPage() {
        MainActivity main = mine(PASSWORD);
        click(main, R.id.btn_exitApp);
        assertEquals(LoadingPageActivity.class.getName(), nextIntent(main).getComponent().getClassName());
        assertTrue(main.isFinishing());
        assertNull(server.tokenOf(PHONE));
        // The default x tells an absent key from an empty one; reading "" shows logout wrote the
        // account keys as empty strings.
        assertEquals("", SharedPreferencesUtil.getStringData(main, "AccountId", "x"));
        assertEquals("", SharedPreferencesUtil.getStringData(main, "AccountPwd", "x"));
    }

    @Test
    public void contactOperatorCarPermitAndVersion() throws Exception {
        // The version name is set before login so the mine tab shows V9.9.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionName = "V9.9";
        MainActivity main = mine(PASSWORD);
        assertEquals("V9.9", ((TextView) main.findViewById(R.id.tv_versionName)).getText().toString());
        row(main, 3);
        assertToast("正在开发中，敬请期待");
        // Waits out the spacing between two row clicks, as tap does in MainScreenJobsTest.
        Thread.sleep(1100);
        row(main, 5);
        // Row 5 opens the dialer popup with its title hidden; clicking the number dials it and
        // closes the popup.
        DailerPopWin pop = (DailerPopWin) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        assertEquals(View.GONE, pop.ll_title.getVisibility());
        assertEquals("010-55550100", pop.btn_pick_photo.getText().toString());
        pop.btn_pick_photo.performClick();
        Intent dial = nextIntent(main);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:010-55550100", dial.getDataString());
        assertFalse(pop.isShowing());
    }

    @Test
    public void crashIsLoggedAndHandedOn() throws Exception {
        final Throwable[] handed = new Throwable[1];
        // Installed before onCreate, so the crash handler set up there finds this capturing
        // handler and hands the exception on to it.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            public void uncaughtException(Thread t, Throwable e) {
                handed[0] = e;
            }
        });
        RuntimeEnvironment.getApplication().onCreate();
        try {
            Thread t = new Thread(new Runnable() {
                public void run() {
                    throw new IllegalStateException("boom");
                }
            });
            t.start();
            // The uncaught handler runs on the dying thread before join returns, so handed is
            // filled by the time of the assertions.
            t.join();
        } finally {
            // Clears the default handler and runs init again so the capturing handler above does
            // not outlast this test.
            Thread.setDefaultUncaughtExceptionHandler(null);
            CrashHandler.getInstance().init(RuntimeEnvironment.getApplication());
        }
        assertEquals("boom", handed[0].getMessage());
        assertTrue(Utils.getLogText(RuntimeEnvironment.getApplication()).contains("IllegalStateException: boom"));
    }

    @Test
    public void jsBridgeOnMainScreen() {
        MainActivity main = login(PHONE, PASSWORD);
        AndroidForJS js = new AndroidForJS(main);
        js.showToast("hello js");
        assertToast("hello js");
        assertEquals(5, js.sum(2, 3));
        // jsontohtml returns a JSON array of three people, and the third has the phone checked
        // here.
        JSONArray people = JSON.parseArray(js.jsontohtml());
        assertEquals(3, people.size());
        assertEquals("13888888888", people.getJSONObject(2).getString("phone"));
        // With no argument, startFunction shows its toast and dials a fixed number; with one, it
        // dials the number given.
        js.startFunction();
        assertToast("js调用了java函数");
        assertEquals("tel:13000000000", nextIntent(main).getDataString());
        js.startFunction("13700137002");
        Intent dial = nextIntent(main);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13700137002", dial.getDataString());
        SharedPreferencesUtil.saveStringData(main, "COOKIEVALUE", "abc");
        // exitAppToLoad clears the saved cookie, opens the login page and finishes the main
        // screen.
        js.exitAppToLoad();
        assertEquals("", SharedPreferencesUtil.getStringData(main, "COOKIEVALUE", "x"));
        assertEquals(LoadingPageActivity.class.getName(), nextIntent(main).getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void testScreenShowsItsLayout() {
        Activity page = Robolectric.buildActivity(TestActivity.class).setup().get();
        ArrayList<View> found = new ArrayList<View>();
        // Exactly one view in the window shows that text.
        page.getWindow().getDecorView().findViewsWithText(found, "测试页面", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
    }
}
