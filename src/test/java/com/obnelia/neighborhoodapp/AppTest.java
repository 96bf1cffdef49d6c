package com.obnelia.neighborhoodapp;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.obnelia.neighborhoodapp.login.LoadingPageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextWrapper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/** Base of the job tests: the backend stand-in runs for each test; screens are driven as a user does. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static final String PHONE = "13800138000";
    protected static final String PASSWORD = "123456";

    protected BackendServer server;

    @Before
    public void startServer() {
        server = BackendServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper, advancing its clock, until done holds or 10 s pass. */
    protected static boolean waitFor(BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return done.getAsBoolean();
    }

    /** Waits until the toast with this text was shown. */
    protected static void assertToast(final String text) {
        assertTrue("toast " + text + ", latest: " + ShadowToast.getTextOfLatestToast(),
                waitFor(new BooleanSupplier() {
                    public boolean getAsBoolean() {
                        return ShadowToast.showedToast(text);
                    }
                }));
    }

    /** Waits for the intent the activity or service starts next. */
    protected static Intent nextIntent(final ContextWrapper from) {
        final Intent[] next = new Intent[1];
        waitFor(new BooleanSupplier() {
            public boolean getAsBoolean() {
                if (next[0] == null) {
                    next[0] = ((ShadowContextWrapper) Shadow.extract(from)).getNextStartedActivity();
                }
                return next[0] != null;
            }
        });
        assertNotNull("no activity started from " + from.getClass().getSimpleName() + ", toast: "
                + ShadowToast.getTextOfLatestToast(), next[0]);
        return next[0];
    }

    /** Creates and resumes the activity that the given one starts next, as Android would. */
    protected static Activity next(Activity from) {
        return launch(nextIntent(from));
    }

    protected static Activity launch(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        assertTrue(activity.findViewById(id).performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs in through the login page and returns the main screen it opens. */
    protected static MainActivity login(String phone, String password) {
        Activity page = Robolectric.buildActivity(LoadingPageActivity.class).setup().get();
        type(page, R.id.et_login_phone, phone);
        type(page, R.id.et_login_pwd, password);
        click(page, R.id.btn_login);
        return (MainActivity) next(page);
    }
}
