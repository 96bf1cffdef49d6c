package com.obnelia.neighborhoodapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obnelia.neighborhoodapp.message.MessageFragment;
import com.obnelia.neighborhoodapp.message.NotifyDetailMsgActivity;
import com.obnelia.neighborhoodapp.mine.MineFragment;
import com.obnelia.neighborhoodapp.mine.MyNeighborhoodsActivity;
import com.obnelia.neighborhoodapp.services.ComplaintActivity;
import com.obnelia.neighborhoodapp.services.ContactPropertyActivity;
import com.obnelia.neighborhoodapp.services.PropertyServicesActivity;
import com.obnelia.neighborhoodapp.services.ServicesFragment;
import com.obnelia.neighborhoodapp.services.ServicesPriceActivity;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsServer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

public class MainScreenJobsTest extends AppTest {
    /**
     * The fixed-reply listener from answer; null until a test calls it.
     */
    private HttpsServer fake;

    @After
    public void stopFake() {
        if (fake != null) {
            fake.stop(0);
        }
    }

    @Test
    public void tabsShowTheirFragmentsAndTitles() {
        MainActivity main = login(PHONE, PASSWORD);
        // assertTab checks both the title bar and that exactly one visible fragment is of the
        // tab's type; coming back to the message tab must show a MessageFragment again.
        assertTab(main, "消息", MessageFragment.class);
        click(main, R.id.tab_services);
        assertTab(main, "服务", ServicesFragment.class);
        click(main, R.id.tab_mine);
        assertTab(main, "我的", MineFragment.class);
        click(main, R.id.tab_msg);
        assertTab(main, "消息", MessageFragment.class);
    }

    @Test
    public void noticesLoadMoreAndOpenDetail() {
        MainActivity main = login(PHONE, PASSWORD);
        ListView lv = (ListView) main.findViewById(R.id.lv_message);
        // The first page brings two notices.
        waitRows(lv, 2);
        loadMore(lv);
        loadMore(lv); // while the next page is on its way: asks nothing
        // Four rows, not six, show that the second loadMore issued no request.
        waitRows(lv, 4);
        assertEquals("供暖费缴纳", title(lv, 3));
        // Pages three and four bring two notices and then one, so the list reaches 6 and then 7.
        for (int rows = 6; rows <= 7; rows++) {
            loadMore(lv);
            waitRows(lv, rows);
        }
        // An eighth request finds no data: the app shows a toast, and the count stays 7. The minus
        // one leaves out the list's single footer row.
        loadMore(lv);
        assertToast("没有获取到数据");
        assertEquals(7, lv.getAdapter().getCount() - 1);
        tap(lv, 2);
        Activity detail = next(main);
        assertTrue(detail instanceof NotifyDetailMsgActivity);
        final android.webkit.WebView web = (android.webkit.WebView) detail.findViewById(R.id.msgwebview);
        // The detail body arrives later and is loaded as HTML with a base URL, so the test polls
        // until that call was made.
        assertTrue(waitFor(new BooleanSupplier() {
            public boolean getAsBoolean() {
                return shadowOf(web).getLastLoadDataWithBaseURL() != null;
            }
        }));
        String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.startsWith("<h3>春节安全提示</h3><p>阳光花园的各位业主"));
    }

    @Test
    public void noticeListErrorBranches() throws Exception {
        MainActivity main = login(PHONE, PASSWORD);
        ListView lv = (ListView) main.findViewById(R.id.lv_message);
        waitRows(lv, 2);
        // A freshly started backend does not know the token the app holds, so the next page is
        // refused as not logged in.
        server.stop();
        server = BackendServer.start();
        loadMore(lv);
        assertToast("失败原因 未登录");
        // With nothing listening, the request fails to connect; the expected toast ends in a
        // space.
        server.stop();
        loadMore(lv);
        assertToast("网络连接失败,访问服务器失败 ");
        // A 200 reply whose code is 0 and which has no reason gives the unknown-reason toast; a
        // 500 reply names its status code instead.
        answer(200, "{\"code\":0}");
        loadMore(lv);
        assertToast("失败原因未知");
        answer(500, "boom");
        loadMore(lv);
        assertToast("访问服务器失败,错误代码:500");
        // None of the four failures added rows, so the list still holds the first page's two
        // notices.
        assertEquals(2, lv.getAdapter().getCount() - 1);
    }

    @Test
    public void servicesRowsOneNeighbourhood() {
        MainActivity main = login(PHONE, PASSWORD);
        ListView lv = servicesTab(main);
        // With one neighbourhood, the first three rows open their screens directly. The other
        // three show an in-development dialog whose positive button closes it.
        assertEquals(6, lv.getAdapter().getCount());
        tap(lv, 0);
        assertEquals(PropertyServicesActivity.class.getName(), nextIntent(main).getComponent().getClassName());
        tap(lv, 1);
        assertEquals(ComplaintActivity.class.getName(), nextIntent(main).getComponent().getClassName());
        tap(lv, 2);
        assertEquals(ContactPropertyActivity.class.getName(), nextIntent(main).getComponent().getClassName());
        for (int row = 3; row < 6; row++) {
            tap(lv, row);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertEquals("正在开发中...", ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
            dialog.findViewById(R.id.dialog_positive).performClick();
            assertFalse(dialog.isShowing());
        }
    }

    @Test
    public void servicesRowsSeveralNeighbourhoodsGoThroughPicker() {
        // This account has two neighbourhoods. The first rows go through MyNeighborhoodsActivity,
        // with activityName naming the target, and picking row 1 there then opens the complaint
        // screen.
        MainActivity main = login("13900139000", "654321");
        ListView lv = servicesTab(main);
        tap(lv, 0);
        Intent repair = nextIntent(main);
        assertEquals(MyNeighborhoodsActivity.class.getName(), repair.getComponent().getClassName());
        assertEquals("物业服务", repair.getStringExtra("activityName"));
        tap(lv, 1);
        Activity picker = next(main);
        assertTrue(picker instanceof MyNeighborhoodsActivity);
        assertEquals(ComplaintActivity.class.getName(), pick(picker, 1).getComponent().getClassName());
    }

    @Test
    public void chargeStandardOfCurrentProject() {
        MainActivity main = login("13900139000", "654321");
        // The second neighbourhood is picked before the services screen opens, and the price text
        // is filled in later, so the test polls for one fee line and then checks the heading.
        tap(servicesTab(main), 0);
        Activity picker = next(main);
        Activity services = launch(pick(picker, 1));
        assertTrue(services instanceof PropertyServicesActivity);
        click(services, R.id.tv_CheckPrice);
        Activity price = next(services);
        assertTrue(price instanceof ServicesPriceActivity);
        final TextView text = (TextView) price.findViewById(R.id.tv_servicesPrice);
        assertTrue(text.getText().toString(), waitFor(new BooleanSupplier() {
            public boolean getAsBoolean() {
                return text.getText().toString().contains("物业管理费：3.20 元/平方米·月");
            }
        }));
        assertTrue(text.getText().toString().startsWith("碧水湾 收费标准"));
    }

    @Test
    public void contactPropertyDialsTappedNumber() {
        MainActivity main = login(PHONE, PASSWORD);
        ListView lv = servicesTab(main);
        tap(lv, 2);
        Activity contacts = next(main);
        ListView list = (ListView) contacts.findViewById(R.id.lv_contactproperty);
        // Waits for the four contacts, then taps the second. The popup's btn_pick_photo carries
        // its number, and clicking it starts ACTION_DIAL with a tel: URI.
        waitRows(list, 4);
        tap(list, 1);
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        Button number = (Button) pop.getContentView().findViewById(R.id.btn_pick_photo);
        assertEquals("010-55550102", number.getText().toString());
        number.performClick();
        Intent dial = nextIntent(contacts);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:010-55550102", dial.getData().toString());
    }

    @Test
    public void contactListRefused() {
        MainActivity main = login(PHONE, PASSWORD);
        ListView lv = servicesTab(main);
        server.stop();
        // After the backend restart the contact request is refused as not logged in, and the list
        // stays empty.
        server = BackendServer.start();
        tap(lv, 2);
        Activity contacts = next(main);
        assertToast("失败原因 未登录");
        assertEquals(0, ((ListView) contacts.findViewById(R.id.lv_contactproperty)).getAdapter().getCount());
    }

    /**
     * Only visible fragments are counted; exactly one must be visible and of the given type, and
     * the title bar must show the tab's title.
     */
    private void assertTab(MainActivity main, String title, Class<? extends Fragment> type) {
        assertEquals(title, ((TextView) main.findViewById(R.id.tv_titlebar_context)).getText().toString());
        int visible = 0;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f.isVisible()) {
                visible++;
                assertTrue(f.getClass().getSimpleName(), type.isInstance(f));
            }
        }
        assertEquals(1, visible);
    }

    private static ListView servicesTab(MainActivity main) {
        click(main, R.id.tab_services);
        return (ListView) main.findViewById(R.id.lv_services);
    }

    /**
     * Waits for at least two picker rows, taps the given one and returns the intent that tap
     * started.
     */
    private static Intent pick(Activity picker, int row) {
        ListView list = (ListView) picker.findViewById(R.id.lv_myNeighborhoods);
        waitRows(list, 2);
        tap(list, row);
        return nextIntent(picker);
    }

    /**
     * Data rows are the adapter count minus footers, and at least rows are required; the failure
     * message carries the current count and the latest toast to show why rows did not come.
     */
    private static void waitRows(final ListView lv, final int rows) {
        assertTrue("rows " + lv.getAdapter().getCount() + ", toast " + ShadowToast.getTextOfLatestToast(),
                waitFor(new BooleanSupplier() {
                    public boolean getAsBoolean() {
                        return lv.getAdapter().getCount() - lv.getFooterViewsCount() >= rows;
                    }
                }));
    }

    /**
     * Lets 1100 ms of wall time pass through waitFor before every click, the same spacing
     * MineJobsTest sleeps between mine rows. The row view comes from getView, not from a laid-out
     * child, so rows off screen can be clicked; position doubles as the id. Idling afterwards runs
     * the work the click posted.
     */
    private static void tap(ListView lv, int position) {
        final long until = System.currentTimeMillis() + 1100;
        waitFor(new BooleanSupplier() {
            public boolean getAsBoolean() {
                return System.currentTimeMillis() > until;
            }
        });
        lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String title(ListView lv, int position) {
        // Binds a fresh row view, so the title is read even for rows that are not on screen.
        return ((TextView) lv.getAdapter().getView(position, null, lv).findViewById(R.id.tv_msgTitle)).getText().toString();
    }

    private void answer(final int status, final String body) throws Exception {
        server.stop();
        if (fake != null) {
            fake.stop(0);
        }
        fake = HttpsServer.create(new InetSocketAddress("127.0.0.1", 8080), 0);
        fake.setHttpsConfigurator(BackendServer.tls());
        fake.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws java.io.IOException {
                byte[] bytes = body.getBytes("UTF-8");
                ex.getResponseHeaders().set("Content-Type", "application/json");
                ex.sendResponseHeaders(status, bytes.length);
                ex.getResponseBody().write(bytes);
                ex.close();
            }
        });
        fake.start();
    }
}
