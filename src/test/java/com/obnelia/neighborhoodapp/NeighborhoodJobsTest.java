/*
 * Walks the neighbourhood flows: the my-neighbourhoods picker (delete, select, add), the
 * neighbourhood → building → unit → room path that binds a house, pinyin search and ordering, and
 * NeighborHoodListAdapter on its own. rows polls until an adapter holds exactly the expected count
 * and the list has laid out its children. That lets tap and getChildAt, which click drawn rows
 * only, find them. longPress sends real touch events and advances the main looper past the
 * long-press timeout. The current project choice is read back from the CURRENTPROJECTID and
 * CURRENTPROJECTADDRESS preferences.
 */
package com.obnelia.neighborhoodapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;
import android.widget.TextView;

import com.obnelia.neighborhoodapp.adapters.NeighborHoodListAdapter;
import com.obnelia.neighborhoodapp.beans.NeighborhoodBean;
import com.obnelia.neighborhoodapp.beans.RoomBean;
import com.obnelia.neighborhoodapp.login.SelectBuildingActivity;
import com.obnelia.neighborhoodapp.login.SelectNeighborhoodActivity;
import com.obnelia.neighborhoodapp.login.SelectRoomNoActivity;
import com.obnelia.neighborhoodapp.login.SelectUnitActivity;
import com.obnelia.neighborhoodapp.mine.MyComplaintOrderActivity;
import com.obnelia.neighborhoodapp.mine.MyNeighborhoodsActivity;
import com.obnelia.neighborhoodapp.mine.MyWorkOrderActivity;
import com.obnelia.neighborhoodapp.utils.PinyinComparator;
import com.obnelia.neighborhoodapp.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class NeighborhoodJobsTest extends AppTest {
    /**
     * An account with two neighbourhoods; PHONE has one.
     */
    private static final String PHONE2 = "13900139000";

    @Test
    public void myNeighborhoodsDeleteSelectAdd() {
        MainActivity main = login(PHONE2, "654321");
        Activity picker = fromMine(main, 0);
        ListView lv = rows(picker, R.id.lv_myNeighborhoods, 2);
        // A long press selects nothing and opens the delete dialog. Confirming leaves one row, and
        // the backend keeps only project 102.
        longPress(lv, 0);
        assertEquals("", pref(picker, "CURRENTPROJECTID"));
        assertEquals("删除地址", text(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title)));
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick());
        rows(picker, R.id.lv_myNeighborhoods, 1);
        assertEquals(Arrays.asList("102"), server.user(PHONE2).getJSONArray("projects"));
        // A tap selects the row: its checkbox becomes activated, both current-project keys are
        // saved, and this picker, opened from mine row 0, stays open.
        tap(lv, 0);
        assertTrue(waitFor(() -> lv.getChildAt(0).findViewById(R.id.cb_neighborhood).isActivated()));
        assertEquals("102", pref(picker, "CURRENTPROJECTID"));
        assertEquals("碧水湾A座1单元101室", pref(picker, "CURRENTPROJECTADDRESS"));
        assertFalse(picker.isFinishing());
        click(picker, R.id.btn_addNeighborhood);
        assertEquals(SelectNeighborhoodActivity.class.getName(), nextIntent(picker).getComponent().getClassName());
    }

    @Test
    public void singleNeighborhoodGoesOnAtOnce() {
        MainActivity main = login(PHONE, PASSWORD);
        // Clicks the tab and runs fragment transactions directly, so lv_mine exists before
        // tapping, without waiting for the tab's data.
        main.findViewById(R.id.tab_mine).performClick();
        main.getSupportFragmentManager().executePendingTransactions();
        tap((ListView) main.findViewById(R.id.lv_mine), 1); // before the tab's own count of neighbourhoods came
        Activity picker = next(main);
        // With one neighbourhood, the picker selects it by itself, opens the work-order screen and
        // finishes.
        assertSame(MyNeighborhoodsActivity.class, picker.getClass());
        assertEquals(MyWorkOrderActivity.class.getName(), nextIntent(picker).getComponent().getClassName());
        assertEquals("101", pref(picker, "CURRENTPROJECTID"));
        assertEquals("阳光花园1号楼1单元301室", pref(picker, "CURRENTPROJECTADDRESS"));
        assertTrue(picker.isFinishing());
    }

    @Test
    public void pickerTapOpensScreenNamedByActivityName() {
        Activity picker = fromMine(login(PHONE2, "654321"), 2);
        // Opened from mine row 2, the picker hides the add button; a tap opens the complaint
        // screen, sets project 102 and finishes the picker.
        assertEquals(View.GONE, picker.findViewById(R.id.btn_addNeighborhood).getVisibility());
        tap(rows(picker, R.id.lv_myNeighborhoods, 2), 1);
        assertEquals(MyComplaintOrderActivity.class.getName(), nextIntent(picker).getComponent().getClassName());
        assertEquals("102", pref(picker, "CURRENTPROJECTID"));
        assertTrue(picker.isFinishing());
    }

    @Test
    public void addNeighborhoodBuildingUnitRoomBindsHouse() {
        Activity mine = fromMine(login(PHONE, PASSWORD), 0);
        click(mine, R.id.btn_addNeighborhood);
        Activity select = next(mine);
        ListView lv = rows(select, R.id.lv_neighborhhood, 8);
        // cui is matched against pinyin starts and leaves only 翠湖苑.
        type(select, R.id.et_search, "cui");
        tap(rows(select, R.id.lv_neighborhhood, 1), 0);
        Activity building = next(select);
        assertSame(SelectBuildingActivity.class, building.getClass());
        assertEquals("翠湖苑", text(building.findViewById(R.id.tv_location)));
        tap(rows(building, R.id.lv_building, 1), 0);
        Activity unit = next(building);
        assertSame(SelectUnitActivity.class, unit.getClass());
        ListView units = rows(unit, R.id.lv_unit, 4);
        assertEquals("3单元", text(units.getChildAt(2).findViewById(R.id.tv_neighborhood)));
        tap(units, 2);
        Activity room = next(unit);
        assertSame(SelectRoomNoActivity.class, room.getClass());
        assertEquals("翠湖苑1栋3单元", text(room.findViewById(R.id.tv_location)));
        // Ten rooms; the row at position 2 is house 201, and tapping it binds the house and
        // returns to MainActivity.
        ListView rooms = rows(room, R.id.lv_roomNo, 10);
        assertEquals("201", ((RoomBean) rooms.getItemAtPosition(2)).getHouse());
        tap(rooms, 2);
        assertEquals(MainActivity.class.getName(), nextIntent(room).getComponent().getClassName());
        // The backend now lists project 103 and a house keyed 10301-3-201.
        assertTrue(server.user(PHONE).getJSONArray("projects").contains("103"));
        assertTrue(server.user(PHONE).getJSONArray("houses").toString().contains("10301-3-201"));
    }

    @Test
    public void searchFiltersByNameOrPinyinStartInPinyinOrder() {
        Activity select = launch(new Intent(login(PHONE, PASSWORD), SelectNeighborhoodActivity.class));
        ListView lv = rows(select, R.id.lv_neighborhhood, 8);
        // The full list comes sorted by pinyin. A Chinese substring matches names, a latin letter
        // matches the pinyin start, and clearing the search brings back all 8.
        assertEquals(Arrays.asList("碧水湾", "翠湖苑", "东方明珠苑", "和平里", "金色家园", "绿地小区", "万科城", "阳光花园"), names(lv));
        type(select, R.id.et_search, "花园");
        assertEquals(Arrays.asList("阳光花园"), names(lv));
        type(select, R.id.et_search, "j");
        assertEquals(Arrays.asList("金色家园"), names(lv));
        type(select, R.id.et_search, "");
        assertEquals(8, names(lv).size());
        List<NeighborhoodBean> beans = Arrays.asList(bean("#", "1haoyuan"), bean("B", "bishuiwan"), bean("A", "anhe"));
        // Beans whose first letter is # sort after lettered ones, so A, B and # come out as anhe,
        // bishuiwan, 1haoyuan.
        Collections.sort(beans, new PinyinComparator());
        assertEquals("anhe bishuiwan 1haoyuan", beans.get(0).getPinYin() + " " + beans.get(1).getPinYin() + " " + beans.get(2).getPinYin());
        NeighborhoodBean two = bean("#", "2haoyuan"), one = bean("#", "1haoyuan");
        // A zero sum shows the two directions agree, either opposite signs or both zero.
        assertEquals(0, new PinyinComparator().compare(two, one) + new PinyinComparator().compare(one, two));
    }

    @Test
    public void adapterBindsInPlaceButShowsFilteredListApart() {
        List<NeighborhoodBean> datas = new ArrayList<NeighborhoodBean>();
        NeighborHoodListAdapter adapter = new NeighborHoodListAdapter(RuntimeEnvironment.getApplication(), datas, R.layout.item_neighborhood);
        // Trace over the caller's list: true on empty gives [A, B], false appends C for 3 entries,
        // and true again clears and gives [D].
        adapter.bindData(Arrays.asList(bean("A", "a"), bean("B", "b")), true);
        adapter.bindData(Arrays.asList(bean("C", "c")), false);
        assertEquals(3, datas.size());
        adapter.bindData(Arrays.asList(bean("D", "d")), true);
        assertEquals("d", datas.get(0).getPinYin());
        // updateListView shows another list without touching datas, which still holds D; updating
        // with datas itself lets deleteDataByID(0) remove from datas.
        adapter.updateListView(new ArrayList<NeighborhoodBean>());
        assertEquals(0, adapter.getCount());
        assertEquals(1, datas.size());
        adapter.updateListView(datas);
        adapter.deleteDataByID(0);
        assertEquals(0, datas.size());
    }

    /**
     * Only the two pinyin fields are set; name and id stay at their defaults.
     */
    private static NeighborhoodBean bean(String first, String pinyin) {
        NeighborhoodBean b = new NeighborhoodBean();
        b.setFirstPinYin(first);
        b.setPinYin(pinyin);
        return b;
    }

    /** Tab 我的, then the given row of the mine list; returns the screen it opens. */
    private static Activity fromMine(MainActivity main, int row) {
        click(main, R.id.tab_mine);
        tap((ListView) main.findViewById(R.id.lv_mine), row);
        return next(main);
    }

    /**
     * Requires the exact count, not a minimum, and no pending layout, so getChildAt reflects the
     * current data.
     */
    private static ListView rows(Activity activity, int id, final int count) {
        final ListView lv = (ListView) activity.findViewById(id);
        assertTrue("rows " + count, waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == count
                && lv.getChildCount() > 0 && !lv.isLayoutRequested()));
        return lv;
    }

    private static void tap(ListView lv, int i) {
        // performItemClick returns true only if an item click listener ran; idling then runs what
        // the click posted.
        assertTrue(lv.performItemClick(lv.getChildAt(i), i, i));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses a row as a finger does: down, hold past the long-press time, up. */
    private static void longPress(ListView lv, int i) {
        View row = lv.getChildAt(i);
        // Centre of the row in the list's own coordinates, where the touch events are delivered.
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Advancing the looper clock by twice the timeout lets the posted long-press check fire
        // while the finger is still down.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() * 2L));
        // The up event keeps the down time t, so both events form one gesture.
        lv.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads the adapter's items, so the names follow the current filter, not the full data.
     */
    private static List<String> names(ListView lv) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            names.add(((NeighborhoodBean) lv.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /**
     * Read through the given activity as context; absent keys read as "".
     */
    private static String pref(Activity activity, String key) {
        return SharedPreferencesUtil.getStringData(activity, key, "");
    }
}
