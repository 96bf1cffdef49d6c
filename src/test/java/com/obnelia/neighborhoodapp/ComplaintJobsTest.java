/*
 * Robolectric tests of the complaint flow against the backend that AppTest starts for each test.
 * They cover filing a complaint with photos, the toasts shown when the form is empty or the server
 * is down, paging "my complaints" by status segment and opening each status's detail screen, and
 * evaluating a handled complaint. The helpers navigate from login through the services tab to the
 * complaint form and its list. List rows are read from the CommonAdapter wrapped by a
 * HeaderViewListAdapter, so every list position is shifted by one for the header.
 */
package com.obnelia.neighborhoodapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.obnelia.neighborhoodapp.adapters.CommonAdapter;
import com.obnelia.neighborhoodapp.defined.PaginationListView;
import com.obnelia.neighborhoodapp.mine.ComplaintEvaluateActivity;
import com.obnelia.neighborhoodapp.mine.ComplaintOrderEvaluatedDetailActivity;
import com.obnelia.neighborhoodapp.mine.ComplaintOrderHandledDetailActivity;
import com.obnelia.neighborhoodapp.mine.ComplaintOrderRegisteredDetailActivity;
import com.obnelia.neighborhoodapp.mine.MyComplaintOrderActivity;
import com.obnelia.neighborhoodapp.services.ComplaintActivity;
import com.obnelia.neighborhoodapp.services.GalleryActivity;
import com.obnelia.neighborhoodapp.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

public class ComplaintJobsTest extends AppTest {

    /** login → 服务 → 投诉: the complaint screen, CURRENTPROJECTID of the user's one neighbourhood saved. */
    private static ComplaintActivity complaintScreen() {
        MainActivity main = login(PHONE, PASSWORD);
        click(main, R.id.tab_services);
        // The test waits until the services tab has saved CURRENTPROJECTID as "101", since a filed
        // complaint is later checked to carry projectId "101".
        assertTrue(waitFor(() -> "101".equals(SharedPreferencesUtil.getStringData(main, "CURRENTPROJECTID", ""))));
        ListView services = (ListView) main.findViewById(R.id.lv_services);
        // Position 1 must open the complaint form; the cast in the return fails if it opens
        // another screen.
        services.performItemClick(null, 1, 1);
        return (ComplaintActivity) next(main);
    }

    private static MyComplaintOrderActivity myComplaints() {
        ComplaintActivity form = complaintScreen();
        click(form, R.id.btn_titlebar_right);
        return (MyComplaintOrderActivity) next(form);
    }

    /** Writes n small JPEGs to storage, then picks them through the grid's plus cell. */
    private static void pickPhotos(Activity from, int n) throws Exception {
        for (int i = 0; i < n; i++) {
            // Files are named c0.jpg, c1.jpg and so on, so a later call rewrites the same names
            // before picking.
            picture("c" + i + ".jpg", 64);
        }
        pick(from, (GridView) from.findViewById(R.id.gridview), n);
    }

    private static PaginationListView lv(MyComplaintOrderActivity list) {
        PaginationListView lv = (PaginationListView) list.findViewById(R.id.lv_complaintorder);
        // populateItems lays out the row views, so getChildAt and performItemClick reach real
        // rows.
        shadowOf(lv).populateItems();
        return lv;
    }

    private static List<?> rows(MyComplaintOrderActivity list) {
        // Unwrapping the header adapter counts only data rows, not header or footer views.
        return ((CommonAdapter<?>) ((HeaderViewListAdapter) lv(list).getAdapter()).getWrappedAdapter()).getDataList();
    }

    private static void loadMore(MyComplaintOrderActivity list, int expect) {
        loadMore(lv(list));
        // Waits because the next page arrives asynchronously, for example growing from 2 rows to
        // 3.
        assertTrue("rows " + rows(list).size(), waitFor(() -> rows(list).size() == expect));
    }

    private static Activity openRow(MyComplaintOrderActivity list, int row) throws InterruptedException {
        Thread.sleep(1100); // the list ignores a tap within 1 s of the last
        // Position row + 1 skips the header row.
        lv(list).performItemClick(null, row + 1, row + 1);
        return next(list);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void clickDialog(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    private static View row(MyComplaintOrderActivity list, int i) {
        // getChildAt indexes visible children only, so the adapter position is shifted by the
        // first visible one.
        return lv(list).getChildAt(i + 1 - lv(list).getFirstVisiblePosition());
    }

    private static void segment(MyComplaintOrderActivity list, int i) {
        ((ViewGroup) list.findViewById(R.id.segment_control)).getChildAt(i).performClick();
        // The first page of each status segment is expected to hold 2 rows.
        assertTrue(waitFor(() -> rows(list).size() == 2));
    }

    @Test
    public void complaintWithPhotosIsStoredAndOpensMyComplaints() throws Exception {
        ComplaintActivity form = complaintScreen();
        type(form, R.id.et_complaint_desp, "x");
        // Clearing the text checks that the counter returns to its hint instead of showing
        // "0/200".
        type(form, R.id.et_complaint_desp, "");
        assertEquals("最多输入200字", text(form, R.id.tv_text_num));
        type(form, R.id.et_complaint_desp, "电梯夜间停运");
        // The counter counts characters, so the six Chinese characters show "6/200".
        assertEquals("6/200", text(form, R.id.tv_text_num));
        pickPhotos(form, 2);
        GridView grid = (GridView) form.findViewById(R.id.gridview);
        Dialog before = ShadowDialog.getLatestDialog();
        // After two photos, position 2 is the plus cell; long-pressing it must open no dialog,
        // which is checked by the latest dialog staying the same object.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 2, 0); // the plus cell is no photo
        assertSame(before, ShadowDialog.getLatestDialog());
        pickPhotos(form, 3); // the picker offers the one place left
        // Three photos fill the grid, so no plus cell is counted.
        assertEquals(3, grid.getAdapter().getCount());
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
        clickDialog(R.id.dialog_positive);
        // Deleting one photo brings the plus cell back, so the count stays 3 with two photos,
        // matching the 2 stored applyPics.
        assertEquals(3, grid.getAdapter().getCount());
        click(form, R.id.btn_complaint);
        // Success shows up as a dialog with a positive button rather than as a toast.
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive) != null));
        List<String> ids = server.complaintsOf(PHONE);
        JSONObject stored = server.complaint(ids.get(ids.size() - 1));
        // The user's 6 existing complaints plus this one make 7, and the newest id comes last.
        assertEquals(7, ids.size());
        assertEquals("电梯夜间停运", stored.getString("desc"));
        assertEquals("101", stored.getString("projectId"));
        assertEquals(2, stored.getJSONArray("applyPics").size());
        clickDialog(R.id.dialog_positive);
        assertEquals(MyComplaintOrderActivity.class.getName(), nextIntent(form).getComponent().getClassName());
        // Confirming the dialog opens the list and closes the form.
        assertTrue(form.isFinishing());
    }

    @Test
    public void refusedOrUnreachableComplaintSaysWhy() {
        ComplaintActivity form = complaintScreen();
        click(form, R.id.btn_complaint);
        assertToast("失败原因 请填写投诉内容");
        // The count staying at 6 shows that nothing was stored.
        assertEquals(6, server.complaintsOf(PHONE).size());
        server.stop();
        // With the server stopped, a fresh form is built directly, and its request fails with the
        // network toast, trailing space included.
        ComplaintActivity again = Robolectric.buildActivity(ComplaintActivity.class).setup().get();
        type(again, R.id.et_complaint_desp, "噪音");
        click(again, R.id.btn_complaint);
        assertToast("网络连接失败,访问服务器失败 ");
    }

    @Test
    public void myComplaintsPageByStatusAndOpenTheirDetails() throws Exception {
        MyComplaintOrderActivity list = myComplaints();
        assertTrue(waitFor(() -> rows(list).size() == 2));
        loadMore(list, 3);
        // Rows in the first segment hide the record button.
        assertEquals(View.INVISIBLE, row(list, 0).findViewById(R.id.btn_record).getVisibility());
        Activity registered = openRow(list, 0);
        assertTrue(registered instanceof ComplaintOrderRegisteredDetailActivity);
        assertTrue(waitFor(() -> text(registered, R.id.tv_registered_OrderID).equals("20001")));
        assertEquals("楼上夜间装修噪音扰民", text(registered, R.id.et_service_desp));

        segment(list, 1);
        loadMore(list, 3);
        // In the second segment, row 0 offers the record button (it can still be evaluated), while
        // row 2 does not and opens the evaluated detail.
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.btn_record).getVisibility());
        assertEquals(View.INVISIBLE, row(list, 2).findViewById(R.id.btn_record).getVisibility());
        Activity handled = openRow(list, 0);
        assertTrue(handled instanceof ComplaintOrderHandledDetailActivity);
        assertTrue(waitFor(() -> text(handled, R.id.tv_service_status).equals("已处理")));
        assertEquals("快递柜长期故障", text(handled, R.id.et_service_desp));

        Activity evaluated = openRow(list, 2);
        assertTrue(evaluated instanceof ComplaintOrderEvaluatedDetailActivity);
        assertTrue(waitFor(() -> text(evaluated, R.id.tv_statifis).equals("满意")));
        assertEquals("修好了，希望以后响应更快", text(evaluated, R.id.tv_elvate_desp));
        evaluated.findViewById(R.id.frsco_img1).performClick();
        Intent gallery = nextIntent(evaluated);
        assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
        // The gallery intent carries ID 3 and a remote path for the first image.
        assertEquals(3, gallery.getIntExtra("ID", 0));
        assertTrue(gallery.getStringExtra("path").startsWith("http"));

        ((ViewGroup) list.findViewById(R.id.segment_control)).getChildAt(0).performClick();
        // The first segment is requested and the second chosen before the first answer arrives;
        // after 500 ms and an idle looper, the late answer must not replace the 2 rows.
        segment(list, 1); // before the first segment's answer came
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, rows(list).size());
    }

    @Test
    public void evaluatingAComplaintMarksItEvaluated() throws Exception {
        MyComplaintOrderActivity list = myComplaints();
        assertTrue(waitFor(() -> rows(list).size() == 2));
        segment(list, 1);
        row(list, 0).findViewById(R.id.btn_record).performClick();
        Activity form = next(list);
        assertTrue(form instanceof ComplaintEvaluateActivity);
        ((ViewGroup) form.findViewById(R.id.tag_complaint_evaluate)).getChildAt(3).performClick();
        type(form, R.id.et_desc, "处理太慢");
        assertEquals("4/200", text(form, R.id.tv_text_num));
        pickPhotos(form, 2);
        // Picking 2 and then 3 ends with 3 photos, matching the 3 assessPics checked below.
        pickPhotos(form, 3);
        click(form, R.id.btn_titlebar_right);
        assertToast("投诉评价提交成功");
        assertTrue(form.isFinishing());
        JSONObject c = server.complaint("20004");
        // Evaluating complaint 20004, row 0 of the second segment, sets its status to 3.
        assertEquals(3, c.getIntValue("status"));
        assertEquals("4", c.getString("satisfaction"));
        assertEquals("处理太慢", c.getString("assessDesc"));
        assertEquals(3, c.getJSONArray("assessPics").size());
        // Reselecting the segment reloads it, so row 0 now reads "已评价" and hides its button.
        segment(list, 1);
        assertEquals("已评价", ((TextView) row(list, 0).findViewById(R.id.tv_record_state)).getText().toString());
        assertEquals(View.INVISIBLE, row(list, 0).findViewById(R.id.btn_record).getVisibility());
    }
}
