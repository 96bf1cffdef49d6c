package com.obnelia.neighborhoodapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.lling.photopicker.PhotoPickerActivity;
import com.obnelia.neighborhoodapp.login.LoadingPageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextWrapper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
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

    /** Scrolls the list to its end and lets it come to rest there, as a user asking for the next page does. */
    protected static void loadMore(ListView lv) {
        shadowOf(lv).populateItems();
        lv.setSelection(lv.getAdapter().getCount() - 1);
        shadowOf(lv).populateItems();
        ((AbsListView.OnScrollListener) lv).onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the picker from the screen's grid add cell, ticks the first n pictures, returns what the screen got. */
    protected static List<String> pick(Activity from, AdapterView<?> grid, int n) {
        grid.performItemClick(null, grid.getAdapter().getCount() - 1, 0);
        Intent intent = nextIntent(from);
        final PhotoPickerActivity picker = Robolectric.buildActivity(PhotoPickerActivity.class, intent).setup().get();
        assertTrue(waitFor(new BooleanSupplier() {
            public boolean getAsBoolean() {
                return picker.gridView.getAdapter().getCount() > 0;
            }
        }));
        int max = intent.getIntExtra("max_num", 9);
        List<String> ticked = new ArrayList<String>();
        for (int i = 0; i < n; i++) {
            picker.gridView.performItemClick(null, i, i);
            if (i < max) {
                ticked.add((String) picker.gridView.getAdapter().getItem(i));
            }
        }
        if (n > max) {
            assertToast("最多只能选择" + max + "张图片");
        }
        picker.doneButton.performClick();
        shadowOf(from).receiveResult(intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ticked, shadowOf(picker).getResultIntent().getStringArrayListExtra("picker_result"));
        return ticked;
    }

    /** A JPEG of width x width pixels in the device's storage, for the photo picker to offer. */
    protected static File picture(String name, int width) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return file;
    }
}
