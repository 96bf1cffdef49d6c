/*
 * Drives the splash, login, register, password-reset and verification-code screens under
 * Robolectric against the backend held in server. It checks which screen each step starts, which
 * toast it shows, and what the backend and the app's shared preferences hold afterwards. Small
 * static helpers build a screen, tap a control and fill the password fields, so each test reads as
 * one user path: splash, login-page link, code step, password step. To reach failure branches,
 * some tests stop server or bind another HTTPS listener. That extra listener is stopped in finally
 * so its port is released even when an assertion fails.
 */
package com.obnelia.neighborhoodapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.StrictMode;
import android.webkit.WebView;
import android.widget.TextView;

import com.obnelia.neighborhoodapp.login.LoadingPageActivity;
import com.obnelia.neighborhoodapp.login.LoginByValidCode;
import com.obnelia.neighborhoodapp.login.PasswordSetActivity;
import com.obnelia.neighborhoodapp.login.RegisterActivity;
import com.obnelia.neighborhoodapp.login.SelectNeighborhoodActivity;
import com.obnelia.neighborhoodapp.login.ServiceAgreementActivity;
import com.obnelia.neighborhoodapp.login.WelcomeActivity;
import com.obnelia.neighborhoodapp.update.DownLoadService;
import com.obnelia.neighborhoodapp.utils.SharedPreferencesUtil;

import com.sun.net.httpserver.HttpsServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.BackendServer;

import java.net.InetSocketAddress;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipInputStream;

public class LoginJobsTest extends AppTest {
    /**
     * A phone with no backend user until the register test creates one;
     * codeAndPasswordStepsRefuseBadInput checks it still has none after a wrong code.
     */
    private static final String NEW_PHONE = "13600136000";

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Absent keys read as the empty default rather than null, so length checks and equals on the
     * result never meet null.
     */
    private static String pref(String key) {
        return SharedPreferencesUtil.getStringData(app(), key, "");
    }

    /**
     * Runs WelcomeActivity through setup, which lets the splash pick its next screen (login page,
     * main screen or update dialog) from the version check and the saved account; the tests then
     * read that choice from nextIntent.
     */
    private static Activity welcome() {
        return Robolectric.buildActivity(WelcomeActivity.class).setup().get();
    }

    /**
     * Compares the explicit component's class name; an intent without a component makes
     * getComponent return null and this throws NullPointerException instead of failing the
     * assertion.
     */
    private static void assertOpens(Class<?> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
    }

    /** Taps a link of the login page and returns the screen it opens. */
    private static Activity fromLoginPage(int link) {
        Activity page = Robolectric.buildActivity(LoadingPageActivity.class).setup().get();
        click(page, link);
        return next(page);
    }

    /** Asks for a code on the register page, types it and goes on; returns the page. */
    private Activity codeStep(Activity register, String phone, boolean rightCode) {
        type(register, R.id.et_phoneNumber, phone);
        click(register, R.id.et_getVcode);
        assertToast("验证码已经发送,请注意查收");
        type(register, R.id.et_Vcode, rightCode ? server.lastCode(phone) : "000000x");
        click(register, R.id.btn_nextStep);
        return register;
    }

    /**
     * Fills both fields, then presses btn_enterHome, and returns the same page so callers can read
     * its next intent or its toast.
     */
    private static Activity setPassword(Activity set, String first, String confirm) {
        type(set, R.id.et_pwd_first, first);
        type(set, R.id.et_pwd_confirm, confirm);
        click(set, R.id.btn_enterHome);
        return set;
    }

    @Test
    public void splashWithSameVersionOpensLoginPage() {
        assertOpens(LoadingPageActivity.class, nextIntent(welcome()));
        // No dialog means the backend's version gave no reason to prompt for an update.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the splash still goes to the login page, but it shows the
        // no-network toast.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertOpens(LoadingPageActivity.class, nextIntent(welcome()));
        assertToast("当前无网络,请打开网络后重新登录");
    }

    @Test
    public void splashGoesOnToLoginPageWhenTheVersionCheckFails() throws Exception {
        // With the backend stopped the version request cannot connect, and the splash must still
        // move on after the version-failure toast.
        server.stop();
        assertOpens(LoadingPageActivity.class, nextIntent(welcome()));
        assertToast("获取版本信息失败");

        // an update host that answers every path with its error page, which is no version file
        HttpsServer errors = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        // Uses the backend's TLS setup so the connection succeeds and only the reply is unusable.
        errors.setHttpsConfigurator(BackendServer.tls());
        errors.start();
        try {
            assertOpens(LoadingPageActivity.class, nextIntent(welcome()));
        } finally {
            // Stopped at once in finally so port 443 is not left bound if the assertion fails.
            errors.stop(0);
        }
    }

    @Test
    public void newerVersionAsksThenLaterGoesOnAndNowDownloadsForInstall() throws Exception {
        // The backend now advertises code 5 named V1.2.0, which raises the update dialog whose
        // message must name that version.
        server.setVersion(5, "V1.2.0");
        Activity later = welcome();
        AlertDialog dialog = latestDialog(null);
        assertEquals("更新提示", shadowOf(dialog).getTitle().toString());
        assertTrue(shadowOf(dialog).getMessage().toString().contains("V1.2.0"));
        // The negative button (later) closes the prompt, and the splash goes on to the login page.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertOpens(LoadingPageActivity.class, nextIntent(later));

        Activity now = welcome();
        // Passing the first dialog makes latestDialog wait for this second splash's own prompt
        // instead of returning the one already dismissed.
        latestDialog(dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main-looper work posted by the click so the service start is recorded before it
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent start = shadowOf(now).getNextStartedService();
        assertEquals(DownLoadService.class.getName(), start.getComponent().getClassName());
        // Robolectric only records the start, so the service is built from the captured intent and
        // given one startCommand (flags 0, startId 1) to download and emit the install intent.
        Service service = Robolectric.buildService(DownLoadService.class, start).create().startCommand(0, 1).get();
        Intent install = nextIntent(service);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // Android 7+ refuses a file:// URI handed out of the app; switch that check on as the platform does
        StrictMode.class.getMethod("enableDeathOnFileUriExposure").invoke(null);
        try {
            // prepareToLeaveProcess is where the platform throws for an exposed file URI, so
            // reaching the next line means the data is not a file URI.
            install.prepareToLeaveProcess(service);
        } finally {
            StrictMode.class.getMethod("disableDeathOnFileUriExposure").invoke(null);
        }
        assertEquals("content", install.getData().getScheme());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Reading through the content resolver checks that the provider really serves the file. A
        // first entry named assets/version.txt shows a package archive arrived rather than an
        // error body.
        try (ZipInputStream apk = new ZipInputStream(app().getContentResolver().openInputStream(install.getData()))) {
            assertEquals("assets/version.txt", apk.getNextEntry().getName());
        }
    }

    /**
     * Polls through waitFor until the latest AlertDialog is a different object from previous, then
     * returns it; null accepts any dialog. Identity is compared, so the same dialog shown again
     * does not count.
     */
    private static AlertDialog latestDialog(final AlertDialog previous) {
        assertTrue(waitFor(new BooleanSupplier() {
            public boolean getAsBoolean() {
                return ShadowAlertDialog.getLatestAlertDialog() != previous;
            }
        }));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void autoLoginWithSavedAccountOpensMainScreenElseLoginPage() {
        // With both account keys saved, the splash logs in by itself, opens MainActivity and
        // stores the token the backend issued.
        SharedPreferencesUtil.saveStringData(app(), "AccountId", PHONE);
        SharedPreferencesUtil.saveStringData(app(), "AccountPwd", PASSWORD);
        assertOpens(MainActivity.class, nextIntent(welcome()));
        assertEquals(server.tokenOf(PHONE), pref("TOKENVALUE"));

        // Only the password is now wrong, so the saved account is tried and refused; the splash
        // falls back to the login page with the backend's reason.
        SharedPreferencesUtil.saveStringData(app(), "AccountPwd", "wrong1");
        assertOpens(LoadingPageActivity.class, nextIntent(welcome()));
        assertToast("失败原因 用户名或密码错误");
    }

    @Test
    public void loginSavesTokenAndUserAndSendsPushChannel() {
        // Waits for a 19-character channelId in preferences before logging in, because the test
        // expects the backend's user record to carry that exact value.
        assertTrue(waitFor(new BooleanSupplier() {
            public boolean getAsBoolean() {
                return pref("channelId").length() == 19;
            }
        }));
        String channel = pref("channelId");
        MainActivity main = login(PHONE, PASSWORD);
        assertEquals(server.tokenOf(PHONE), SharedPreferencesUtil.getStringData(main, "TOKENVALUE", ""));
        assertEquals(PHONE, pref("AccountId"));
        assertEquals(server.user(PHONE).getString("name"), pref("person_name"));
        assertEquals(channel, server.user(PHONE).getString("channelId"));
    }

    @Test
    public void loginRefusesEmptyFieldsAndWrongPassword() {
        Activity page = Robolectric.buildActivity(LoadingPageActivity.class).setup().get();
        // Checks run in order: an empty phone is refused first, then an empty password, and only
        // then does the backend see the request.
        click(page, R.id.btn_login);
        assertToast("请输入手机号码");
        type(page, R.id.et_login_phone, PHONE);
        click(page, R.id.btn_login);
        assertToast("请输入密码");
        type(page, R.id.et_login_pwd, "wrong1");
        click(page, R.id.btn_login);
        assertToast("失败原因 用户名或密码错误");
        // A refused login starts no screen and leaves the backend with no token for the phone.
        assertNull(shadowOf(page).getNextStartedActivity());
        assertNull(server.tokenOf(PHONE));
    }

    @Test
    public void registerWithCodeAndPasswordOpensNeighbourhoodChoice() {
        Activity register = codeStep(fromLoginPage(R.id.tv_register), NEW_PHONE, true);
        // After a successful send, the get-code control shows a countdown whose text ends in 秒.
        assertTrue(((TextView) register.findViewById(R.id.et_getVcode)).getText().toString().endsWith("秒"));
        Activity set = next(register);
        assertTrue(set instanceof PasswordSetActivity);
        assertOpens(SelectNeighborhoodActivity.class, nextIntent(setPassword(set, "secret7", "secret7")));
        // Registration stores the chosen password on the backend and also sends the app's push
        // channel id.
        assertEquals("secret7", server.user(NEW_PHONE).getString("password"));
        assertEquals(pref("channelId"), server.user(NEW_PHONE).getString("channelId"));
    }

    @Test
    public void forgottenPasswordIsReplacedThenLoginWorks() {
        // The forgot-password link reuses the code and password steps. After the new password is
        // set, the app returns to the login page, and login then works only if the backend stored
        // it.
        Activity set = next(codeStep(fromLoginPage(R.id.tv_forgetPwd), PHONE, true));
        assertOpens(LoadingPageActivity.class, nextIntent(setPassword(set, "newpass1", "newpass1")));
        login(PHONE, "newpass1");
    }

    @Test
    public void codeAndPasswordStepsRefuseBadInput() {
        Activity register = fromLoginPage(R.id.tv_register);
        // Each refusal happens before any request: empty phone, a number that fails the format
        // check (so no code is recorded), then an empty code.
        click(register, R.id.et_getVcode);
        assertToast("请输入手机号码");
        type(register, R.id.et_phoneNumber, "12345678901");
        click(register, R.id.et_getVcode);
        assertToast("手机号码格式错误");
        assertNull(server.lastCode("12345678901"));
        click(register, R.id.btn_nextStep);
        assertToast("验证码为空!");
        // A fresh register page launched with kind extra 1 gets a wrong code; the backend refuses
        // it and creates no user.
        Intent kind1 = new Intent(app(), RegisterActivity.class).putExtra("kind", 1);
        codeStep(launch(kind1), NEW_PHONE, false);
        assertToast("失败原因 验证码错误");
        assertNull(server.user(NEW_PHONE));

        // A fresh password page for each case: empty is refused, 5 characters is too short for the
        // 6-20 range, and a mismatched confirmation is refused.
        Intent set = new Intent(app(), PasswordSetActivity.class);
        setPassword(launch(set), "", "");
        assertToast("密码不允许为空");
        setPassword(launch(set), "12345", "12345");
        assertToast("您输入的密码过短,请输入6-20位密码");
        setPassword(launch(set), "123456", "1234567");
        assertToast("两次输入密码不一致");
    }

    @Test
    public void validCodePageSendsCodeAndCountsDownButRefusesBadPhone() {
        Activity page = fromLoginPage(R.id.tv_loginByValidCode);
        assertTrue(page instanceof LoginByValidCode);
        type(page, R.id.et_phoneNumber, "12345678901");
        click(page, R.id.btn_nextStep);
        assertToast("手机格式错误!");
        assertNull(server.lastCode("12345678901"));

        // A fresh page, so the refused attempt leaves nothing behind; a valid phone gets a code
        // and btn_nextStep starts its countdown.
        page = launch(new Intent(app(), LoginByValidCode.class));
        type(page, R.id.et_phoneNumber, PHONE);
        click(page, R.id.btn_nextStep);
        assertToast("验证码已经发送,请注意查收");
        assertNotNull(server.lastCode(PHONE));
        assertTrue(((TextView) page.findViewById(R.id.btn_nextStep)).getText().toString().endsWith("秒"));

        // Here the et_getVcode link asks for the code. No toast is checked, so the test polls the
        // backend until a code for NEW_PHONE exists.
        Activity byLink = launch(new Intent(app(), LoginByValidCode.class));
        type(byLink, R.id.et_phoneNumber, NEW_PHONE);
        click(byLink, R.id.et_getVcode);
        assertTrue(waitFor(() -> server.lastCode(NEW_PHONE) != null));
        assertTrue(((TextView) byLink.findViewById(R.id.btn_nextStep)).getText().toString().endsWith("秒"));
    }

    @Test
    public void serviceAgreementShowsAssetPage() {
        Activity register = fromLoginPage(R.id.tv_register);
        click(register, R.id.tv_serviceAgreement);
        Activity agreement = next(register);
        assertTrue(agreement instanceof ServiceAgreementActivity);
        WebView web = (WebView) agreement.findViewById(R.id.agreement_webview);
        // The agreement is a page bundled in the app's assets, so no request is involved.
        assertEquals("file:///android_asset/index.html", shadowOf(web).getLastLoadedUrl());
    }
}
