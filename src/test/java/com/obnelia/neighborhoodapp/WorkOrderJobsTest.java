/*
 * Drives the work-order screens end to end under Robolectric, then checks the records the backend
 * in server stored. The tests file a repair request with region, category, address, reservation
 * time and pictures, and page the my-orders list per segment while opening each status's detail.
 * They also evaluate a handled order, show pictures in GalleryActivity, and check the labels
 * WorkOrderListAdapter gives each status and type. Each scenario logs in and walks the UI with
 * helpers inherited from AppTest. The private helpers at the end poll with waitFor, because list
 * and detail data arrive only after network answers. They also skip the first and last adapter
 * positions, which hold no ServiceOrderBean.
 */
package com.obnelia.neighborhoodapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bm.library.PhotoView;
import com.jzxiang.pickerview.TimePickerDialog;
import com.obnelia.neighborhoodapp.adapters.WorkOrderListAdapter;
import com.obnelia.neighborhoodapp.beans.ServiceOrderBean;
import com.obnelia.neighborhoodapp.defined.PaginationListView;
import com.obnelia.neighborhoodapp.mine.MyWorkOrderActivity;
import com.obnelia.neighborhoodapp.services.GalleryActivity;
import com.obnelia.neighborhoodapp.utils.SharedPreferencesUtil;
import com.obnelia.neighborhoodapp.utils.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

public class WorkOrderJobsTest extends AppTest {

    @Test
    public void repairOrderIsSubmittedWithTimeAndPictures() throws Exception {
        // Four distinct pictures are put in place so the picker has more to offer than the grid
        // can take.
        for (int i = 0; i < 4; i++) {
            picture("p" + i + ".jpg", 1200 + i);
        }
        Activity page = openRepair();
        View tag2 = page.findViewById(R.id.tag2), tag3 = page.findViewById(R.id.tag3);
        ((ViewGroup) page.findViewById(R.id.tag1)).getChildAt(1).performClick();
        // Choosing the second entry of tag1 swaps the category row, hiding tag2 and showing tag3,
        // so the category click must go to tag3. The server later stores these choices as index
        // plus one: tag1 child 1 gives type 2, and tag3 child 4 gives projectType 5.
        assertEquals(View.GONE, tag2.getVisibility());
        assertEquals(View.VISIBLE, tag3.getVisibility());
        ((ViewGroup) tag3).getChildAt(4).performClick();
        type(page, R.id.et_service_address, "3号楼电梯");
        type(page, R.id.et_service_desp, "电梯停运");
        // The counter shows characters typed against a limit of 200; "电梯停运" is four characters,
        // hence "4/200".
        assertEquals("4/200", ((TextView) page.findViewById(R.id.tv_text_num)).getText().toString());

        click(page, R.id.rl_timePick);
        TimePickerDialog picker = (TimePickerDialog) ((FragmentActivity) page).getSupportFragmentManager().findFragmentByTag("all");
        // Next year's date keeps the reserved time after now, whatever day the test runs.
        int year = Calendar.getInstance().get(Calendar.YEAR) + 1;
        picker.yearPicker.setValue(year);
        picker.monthPicker.setValue(6);
        picker.dayPicker.setValue(15);
        picker.hourPicker.setValue(10);
        picker.minutePicker.setValue(30);
        picker.sureButton.performClick();
        assertEquals(year + "-06-15 10:30:00", ((TextView) page.findViewById(R.id.tv_mine_desp)).getText().toString());

        AdapterView<?> grid = (AdapterView<?>) page.findViewById(R.id.gridview);
        List<String> picked = pick(page, grid, 2);
        // Asking for 4 after 2 adds only one, so the grid holds three pictures at most.
        picked.addAll(pick(page, grid, 4)); // the picker offers the one place left
        assertEquals(3, picked.size());
        // With three pictures the grid holds exactly three items.
        assertEquals(3, grid.getAdapter().getCount());

        // Tapping position 1 opens the gallery with that position as its ID extra; the default of
        // -9 makes a missing extra fail the check.
        grid.performItemClick(null, 1, 1);
        Intent show = nextIntent(page);
        assertEquals(1, show.getIntExtra("ID", -9));
        GalleryActivity gallery = (GalleryActivity) launch(show);
        assertNotNull(((PhotoView) gallery.findViewById(R.id.pv_img)).getDrawable());

        // Deleting one of three pictures still leaves 3 grid items, yet only 2 pictures reach the
        // server below. This fits two pictures plus one extra item once the grid is no longer
        // full.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
        assertTrue(dialogButton(R.id.dialog_positive, "确定"));
        assertEquals(3, grid.getAdapter().getCount());

        click(page, R.id.btn_service_submit);
        // Submission answers asynchronously, so this polls until the success dialog offers
        // "查看我的工单" and taps it, which opens the user's order list.
        assertTrue(waitFor(new BooleanSupplier() {
            public boolean getAsBoolean() {
                return dialogButton(R.id.dialog_positive, "查看我的工单");
            }
        }));
        List<String> ids = server.workOrdersOf(PHONE);
        // workOrdersOf lists oldest first, so the order just filed is the last id.
        String id = ids.get(ids.size() - 1);
        Activity mine = next(page);
        assertEquals(MyWorkOrderActivity.class, mine.getClass());
        // The new order leads the list ahead of seed order 10001 because the list is newest first
        // by creation time.
        assertEquals(id + ",10001", rows((ListView) mine.findViewById(R.id.lv_workorder), 2));
        JSONObject order = server.workOrder(id);
        assertEquals(2, order.getIntValue("type"));
        assertEquals(5, order.getIntValue("projectType"));
        assertEquals("3号楼电梯", order.getString("address"));
        assertEquals(2, order.getIntValue("reserveType"));
        Calendar at = Calendar.getInstance();
        at.clear();
        // Calendar months count from 0, so 5 here is the June picked as 6 above; clear() zeroes
        // the seconds and milliseconds so the stored millisecond value matches exactly.
        at.set(year, 5, 15, 10, 30, 0);
        assertEquals(at.getTimeInMillis(), order.getLongValue("reserveTime"));
        // Two pictures, not three, because one was deleted by the long press above.
        assertEquals(2, order.getJSONArray("applyPics").size());
    }

    @Test
    public void myWorkOrdersPageBySegmentAndOpenDetailPerStatus() throws Exception {
        Activity page = openMyOrders();
        final PaginationListView lv = (PaginationListView) page.findViewById(R.id.lv_workorder);
        // The first load of the first segment shows two orders; loadMore appends the next two, in
        // the same order.
        assertEquals("10001,10002", rows(lv, 2));
        assertEquals("已登记", rowText(lv, 0, R.id.tv_record_state));
        assertEquals("水电维修", rowText(lv, 0, R.id.tv_record_title));
        loadMore(lv);
        assertEquals("10001,10002,10003,10004", rows(lv, 4));

        Activity detail = detail(page, lv, 0, "10001");
        click(detail, R.id.frsco_img1);
        Intent show = nextIntent(detail);
        // ID 3 is the value that makes the gallery fetch its picture over the network; the gallery
        // test below uses it with a server URL too.
        assertEquals(3, show.getIntExtra("ID", -9));
        launch(show);
        assertToast("加载成功");
        // Row index 2 is order 10003; detail waits until the detail screen shows that id before
        // its status is read.
        assertEquals("已指派", ((TextView) detail(page, lv, 2, "10003").findViewById(R.id.tv_service_status)).getText().toString());
        detail = detail(page, lv, 3, "10004");
        click(detail, R.id.btn_titlebar_right);
        Intent dial = nextIntent(detail);
        // The title-bar button of 10004's detail opens the dialer with the contact's number as a
        // tel: URI rather than calling directly.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13700137002", dial.getDataString());

        ((ViewGroup) page.findViewById(R.id.segment_control)).getChildAt(1).performClick();
        assertEquals("10005,10006", rows(lv, 2));
        loadMore(lv);
        assertEquals("10005,10006,10007", rows(lv, 3));
        assertEquals("已处理", ((TextView) detail(page, lv, 0, "10005").findViewById(R.id.tv_service_status)).getText().toString());
        assertEquals("已评价", ((TextView) detail(page, lv, 2, "10007").findViewById(R.id.tv_service_status)).getText().toString());

        ViewGroup segments = (ViewGroup) page.findViewById(R.id.segment_control);
        segments.getChildAt(0).performClick();
        segments.getChildAt(1).performClick(); // before the first segment's answer came
        // The sleep lets both segment answers arrive, and idling the main looper runs their
        // callbacks. The check that follows only passes if the late answer for the first segment
        // did not replace the second segment's rows.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("10005,10006", rows(lv, 2));
    }

    @Test
    public void handledOrderIsEvaluatedWithStarsTextAndPicture() throws Exception {
        for (int i = 0; i < 3; i++) {
            picture("e" + i + ".png", 300);
        }
        Activity page = openMyOrders();
        PaginationListView lv = (PaginationListView) page.findViewById(R.id.lv_workorder);
        ((ViewGroup) page.findViewById(R.id.segment_control)).getChildAt(1).performClick();
        assertEquals("10005,10006", rows(lv, 2));
        // Adapter position 1 is the first order row, 10005, which is in the handled state.
        // performClick returns true only if a click listener ran.
        assertTrue(lv.getAdapter().getView(1, null, lv).findViewById(R.id.btn_record).performClick());
        Activity eval = next(page);
        ((ViewGroup) eval.findViewById(R.id.star_judge1)).getChildAt(4).performClick();
        ((ViewGroup) eval.findViewById(R.id.star_attidute)).getChildAt(3).performClick();
        ((ViewGroup) eval.findViewById(R.id.star_time)).getChildAt(2).performClick();
        type(eval, R.id.et_desc, "很好");
        // "很好" is two characters, hence "2/200".
        assertEquals("2/200", ((TextView) eval.findViewById(R.id.tv_text_num)).getText().toString());
        AdapterView<?> grid = (AdapterView<?>) eval.findViewById(R.id.gridview);
        pick(eval, grid, 1);
        // One picture gives two grid items, one more than the pictures while the grid is not full.
        assertEquals(2, grid.getAdapter().getCount());
        pick(eval, grid, 3);
        // Asking for 3 after 1 adds only two, since three is the cap; the server stores 3
        // assessPics.
        assertEquals(3, grid.getAdapter().getCount());
        click(eval, R.id.btn_titlebar_right);
        assertToast("服务评价提交成功");
        JSONObject order = server.workOrder("10005");
        assertEquals(5, order.getIntValue("status"));
        // Star child index plus one is stored: child 4 of star_judge1 gives assess 5, child 3 of
        // star_attidute gives attitude 4, and child 2 of star_time gives responseTime 3.
        assertEquals(5, order.getIntValue("assess"));
        assertEquals(4, order.getIntValue("attitude"));
        assertEquals(3, order.getIntValue("responseTime"));
        assertEquals(3, order.getJSONArray("assessPics").size());

        ((ViewGroup) page.findViewById(R.id.segment_control)).getChildAt(1).performClick();
        // Tapping the segment again reloads the list from the server, so the row and button
        // reflect the stored evaluation.
        assertEquals("10005,10006", rows(lv, 2));
        assertEquals("已评价", rowText(lv, 0, R.id.tv_record_state));
        assertEquals(View.INVISIBLE, lv.getAdapter().getView(1, null, lv).findViewById(R.id.btn_record).getVisibility());
        ViewGroup stars = (ViewGroup) detail(page, lv, 0, "10005").findViewById(R.id.star_judge);
        // Child 4 selected in the detail matches the assess value of 5.
        assertTrue(stars.getChildAt(4).isSelected());
    }

    @Test
    public void galleryShowsLocalAsIsOrCompressedAndReportsNetworkFailure() throws Exception {
        String path = picture("big.jpg", 3000).getPath();
        // With ID -1 the local file is shown at its full 3000 width; with ID 0 it is scaled to
        // 1500, half of it.
        assertEquals(3000, shown(path, -1).getIntrinsicWidth());
        assertEquals(1500, shown(path, 0).getIntrinsicWidth());
        // A file name the server does not hold gets a 404, which the gallery reports with a toast.
        shown(BackendServer.FILES_URL + "missing.jpg", 3);
        assertToast("加载失败");
    }

    @Test
    public void workOrderRowsLabelStatusAndTypeAndOfferEvaluation() {
        String[] states = {"已登记", "已指派", "已接单", "已处理", "已评价", "已回访", "错误状态"};
        // Each pair is type then projectType. The same projectType maps to a different title under
        // type 1 and type 2 (6 gives 开锁/换锁 or 小区安保), and projectType 9 or type 3 fall outside the
        // mapping and give 错误状态.
        int[][] types = {{1, 6}, {2, 6}, {1, 9}, {3, 1}, {2, 7}, {1, 4}, {2, 8}};
        String[] titles = {"开锁/换锁", "小区安保", "错误状态", "错误状态", "小区环境保洁", "门窗维修", "其他"};
        List<ServiceOrderBean> beans = new ArrayList<ServiceOrderBean>();
        for (int i = 0; i < states.length; i++) {
            ServiceOrderBean bean = new ServiceOrderBean();
            // Statuses run 1 to 7, and 7 is outside the known states, hence the last label.
            bean.setStatus(i + 1);
            bean.setType(types[i][0]);
            bean.setProjectType(types[i][1]);
            beans.add(bean);
        }
        // A bare Activity only supplies a context for inflating rows.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WorkOrderListAdapter adapter = new WorkOrderListAdapter(activity, beans, R.layout.item_workorder);
        for (int operate = 0; operate < 2; operate++) {
            adapter.setOperateType(operate);
            for (int i = 0; i < states.length; i++) {
                View row = adapter.getView(i, null, null);
                assertEquals(states[i], ((TextView) row.findViewById(R.id.tv_record_state)).getText().toString());
                assertEquals(titles[i], ((TextView) row.findViewById(R.id.tv_record_title)).getText().toString());
                assertEquals(titles[i], Utils.getWorkOrderDesp(types[i][0], types[i][1]));
                // The evaluate button shows only with operate type 1, and even then not at indexes
                // 4 and 5 (status 5 已评价 and 6 已回访). The unknown status 7 still shows it.
                assertEquals(operate == 1 && i != 4 && i != 5 ? View.VISIBLE : View.INVISIBLE, row.findViewById(R.id.btn_record).getVisibility());
            }
        }
    }

    private static Drawable shown(String path, int id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GalleryActivity.class).putExtra("ID", id).putExtra("path", path);
        return ((PhotoView) launch(intent).findViewById(R.id.pv_img)).getDrawable();
    }

    /**
     * Item 1 of the mine tab's list is the entry that opens the user's work orders, which is why
     * its result is returned as the orders page.
     */
    private Activity openMyOrders() {
        final MainActivity main = login(PHONE, PASSWORD);
        click(main, R.id.tab_mine);
        waitProject(main);
        ((ListView) main.findViewById(R.id.lv_mine)).performItemClick(null, 1, 1);
        return next(main);
    }

    private static String rows(final ListView lv, final int n) {
        waitFor(new BooleanSupplier() {
            public boolean getAsBoolean() {
                // Count minus 2 is the number of order rows between the two edge positions. The
                // wait's outcome is not asserted here, because the caller's comparison fails
                // anyway if the rows never come.
                return lv.getAdapter().getCount() - 2 >= n;
            }
        });
        StringBuilder ids = new StringBuilder();
        // Positions 1 to count-2 hold orders; for example, a count of 4 yields positions 1 and 2,
        // giving "10001,10002".
        for (int i = 1; i < lv.getAdapter().getCount() - 1; i++) {
            ids.append(i > 1 ? "," : "").append(((ServiceOrderBean) lv.getAdapter().getItem(i)).getId());
        }
        return ids.toString();
    }

    private static String rowText(ListView lv, int row, int id) {
        // Row indexes are zero-based over orders, so one is added to skip the first adapter
        // position.
        View view = lv.getAdapter().getView(row + 1, null, lv);
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static Activity detail(Activity page, ListView lv, int row, final String id) {
        lv.performItemClick(null, row + 1, row + 1);
        final Activity detail = next(page);
        // The detail screen fills in after its own request, so this waits until it shows the
        // expected order id.
        assertTrue(waitFor(new BooleanSupplier() {
            public boolean getAsBoolean() {
                return id.equals(((TextView) detail.findViewById(R.id.tv_registered_OrderID)).getText().toString());
            }
        }));
        return detail;
    }

    private static void waitProject(final Activity main) {
        assertTrue(waitFor(new BooleanSupplier() {
            public boolean getAsBoolean() {
                // Polls shared preferences until the current project id stored after login is 101,
                // and fails the test if it never gets there.
                return "101".equals(SharedPreferencesUtil.getStringData(main, "CURRENTPROJECTID", ""));
            }
        }));
    }

    private Activity openRepair() {
        final MainActivity main = login(PHONE, PASSWORD);
        click(main, R.id.tab_services);
        waitProject(main);
        ListView services = (ListView) main.findViewById(R.id.lv_services);
        // Position 0 of the services list is the entry that opens the repair form the first test
        // fills in.
        services.performItemClick(null, 0, 0);
        return next(main);
    }

    /** Taps the button of the latest dialog if it shows this text. */
    private static boolean dialogButton(int id, String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView button = dialog == null ? null : (TextView) dialog.findViewById(id);
        // The conditions short-circuit, so the click happens only when the button exists and its
        // text matches. A missing dialog or button returns false, which lets waitFor keep polling.
        return button != null && text.equals(button.getText().toString()) && button.performClick();
    }
}
