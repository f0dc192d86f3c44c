/*
 * Exercises the records tab of MainActivity against the stub HTTP server. setUp starts TestServer,
 * signs in, opens MainActivity and switches to the records tab; tearDown takes the activity
 * through pause, stop and destroy. Tests reach the lists through MrFragment's getters, drive them
 * with synthetic taps and pull-up gestures, and poll with TestServer.waitFor because replies
 * arrive off the main thread. The visit list is checked for paging, for filtering by visit type
 * and for asking a failed page again; the classes tab for its counts and for opening a class in
 * the end drawer, whose document pages are likewise asked again after a failure and continued
 * after the activity is recreated.
 */
package com.landatro.chaoyangmrb.mr.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.landatro.chaoyangmrb.R;
import com.landatro.chaoyangmrb.TestServer;
import com.landatro.chaoyangmrb.common.view.TagGroup;
import com.landatro.chaoyangmrb.common.view.refresh.PullToRefreshBase;
import com.landatro.chaoyangmrb.launcher.ui.MainActivity;
import com.landatro.chaoyangmrb.mr.vo.ClinicVisitRecord;
import com.landatro.chaoyangmrb.mr.vo.DocIndex;
import com.landatro.chaoyangmrb.mr.vo.ReportType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MrFragmentTest {

    private StubServer server;
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private MrFragment mr;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        TestServer.signIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtras(new Bundle());
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        main = controller.get();
        main.findViewById(R.id.rb_mr).performClick();
        mr = main.getMrFragment();
    }

    /** Gone, it no longer hears the app's events. */
    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    /** Lets a second of frames pass: layouts, and the drawers' slides (which a frame's drawing moves on). */
    private void settle() {
        // 50 steps of 20 ms make the 1000 ms; stepping rather than one long idle gives
        // computeScroll a turn between frames.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            main.getDrawerLayout().computeScroll();
        }
    }

    /** A finger pulling the list up from its end, past the refresh height. */
    public static void pullUp(PullToRefreshBase<?> ptr) {
        ListView list = (ListView) ptr.getRefreshableView();
        // The gesture only counts as a pull-up once the list sits at its last row, and the
        // one-second idle lets that selection lay out first.
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The finger lands 10 px above the bottom, moves up 100 px every 10 ms for five moves and
        // lifts 500 px higher at time 60.
        float x = ptr.getWidth() / 2f, y = ptr.getHeight() - 10;
        ptr.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++) {
            ptr.dispatchTouchEvent(MotionEvent.obtain(0, 10 * i, MotionEvent.ACTION_MOVE, x, y - 100 * i, 0));
        }
        ptr.dispatchTouchEvent(MotionEvent.obtain(0, 60, MotionEvent.ACTION_UP, x, y - 500, 0));
    }

    /** Twenty-five CT pictures more on a self-made visit of the member: two pages of the class in the drawer. */
    private void addCtPictures() {
        // Changes to the stub's records are made holding the same server.accounts lock the other
        // tests take around server data.
        synchronized (server.accounts) {
            JSONObject visit = server.records.newVisit("10001", "p1001");
            visit.putAll(JSON.parseObject("{visitType:'0',startDateTime:'2020.12.01'}"));
            for (int i = 0; i < 25; i++) {
                // Each picture is stored with type "2" and class "CT"; with what the member
                // already has, the tests expect 20 documents on the first page and 26 after the
                // second.
                server.records.addPicture(visit.getString("visitId"), "2", "CT", "1", new byte[]{(byte) 0xFF, (byte) 0xD8});
            }
        }
    }

    /** Taps the classes tab; its list of report types, once the seven have arrived. */
    private ExpandableListView openCategories() throws InterruptedException {
        // The category fragment is created only after the classes tab is tapped, so both waits are
        // needed before its list can be read.
        assertTrue(TestServer.waitFor(() -> mr.getView() != null, 10000));
        main.findViewById(R.id.rb_classify).performClick();
        assertTrue(TestServer.waitFor(() -> mr.getmRecordCategoryFragment() != null && mr.getmRecordCategoryFragment().getView() != null, 10000));
        ExpandableListView categories = (ExpandableListView) ((PullToRefreshBase<?>) mr.getmRecordCategoryFragment().getView()
                .findViewById(R.id.ptr_expandableListview)).getRefreshableView();
        // Seven groups means the report types have arrived from the server, not just an empty
        // adapter.
        assertTrue(TestServer.waitFor(() -> categories.getExpandableListAdapter().getGroupCount() == 7, 10000));
        return categories;
    }

    /** Taps the class CT of 检查 in the classes tab; the drawer's list of its documents. */
    private PullToRefreshBase<?> openCtInTheDrawer() throws InterruptedException {
        ExpandableListView categories = openCategories();
        ExpandableListAdapter adapter = categories.getExpandableListAdapter();
        for (int group = 0; group < adapter.getGroupCount(); group++) {
            // Children are scanned only inside the 检查 group, and every child labelled CT is
            // clicked, through the flat position derived from its packed group and child.
            for (int child = 0; "检查".equals(((ReportType) adapter.getGroup(group)).getReportTypeName()) && child < adapter.getChildrenCount(group); child++) {
                View row = adapter.getChildView(group, child, false, null, categories);
                if ("CT".contentEquals(((TextView) row.findViewById(R.id.tv_report_category)).getText())) {
                    categories.performItemClick(row, categories.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), 0);
                }
            }
        }
        settle();
        // The drawer's list fills from a server reply, so its count is polled until the first page
        // is in.
        assertTrue(TestServer.waitFor(() -> docCount() > 0, 10000));
        return main.findViewById(R.id.right_layer).findViewById(R.id.ptr_expandableListview);
    }

    /** How many documents the drawer lists. */
    private int docCount() {
        View ptr = main.findViewById(R.id.right_layer).findViewById(R.id.ptr_expandableListview);
        // No list yet counts as zero documents, which keeps waitFor polling instead of throwing.
        if (ptr == null) {
            return 0;
        }
        ExpandableListAdapter docs = ((ExpandableListView) ((PullToRefreshBase<?>) ptr).getRefreshableView()).getExpandableListAdapter();
        int count = 0;
        for (int group = 0; group < docs.getGroupCount(); group++) {
            count += docs.getChildrenCount(group);
        }
        return count;
    }

    /** Pulls the list up and waits for the reply from the path; the page it asked for. */
    private int pullUpFor(PullToRefreshBase<?> ptr, String path) throws InterruptedException {
        // The call count is taken before pulling, so a rise proves a new request; isRefreshing,
        // read by reflection, turning false shows the reply was handled.
        int calls = server.count(path);
        pullUp(ptr);
        assertTrue(TestServer.waitFor(() -> server.count(path) > calls && !(Boolean) ReflectionHelpers.getField(ptr, "isRefreshing"), 10000));
        // The returned number is the currentPage the app put in its latest request body, not what
        // the server answered.
        return JSON.parseObject(server.last(path).body).getIntValue("currentPage");
    }

    private int pullUpDocs(PullToRefreshBase<?> ptr) throws InterruptedException {
        return pullUpFor(ptr, "/app/doc/select_by_report_class");
    }

    /** Lets the path (its key on the server) answer with a gateway's error page; the handler it had. */
    private List<String> visitIds(ListView list) {
        List<String> ids = new ArrayList<>();
        // Starting after the header views skips positions that hold no ClinicVisitRecord; ids come
        // back in list order.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            ids.add(((ClinicVisitRecord) list.getAdapter().getItem(i)).getVisitId());
        }
        return ids;
    }

    @Test
    public void visitList_pagesOnPullUp_andFiltersByVisitType() throws Exception {
        assertTrue(TestServer.waitFor(() -> mr.getmRecordListFragment() != null && mr.getmRecordListFragment().getView() != null, 10000));
        PullToRefreshBase<?> ptr = mr.getmRecordListFragment().getView().findViewById(R.id.lv_pulltorefreshlistview);
        ListView list = (ListView) ptr.getRefreshableView();
        // Pages hold five visits: 5, then 10, then 13 once the last page brings three.
        assertTrue(TestServer.waitFor(() -> visitIds(list).size() == 5, 10000));
        assertEquals("v1001", visitIds(list).get(0));
        pullUp(ptr);
        assertTrue(TestServer.waitFor(() -> visitIds(list).size() == 10, 10000));
        pullUp(ptr);
        assertTrue(TestServer.waitFor(() -> visitIds(list).size() == 13, 10000));
        assertEquals("v1013", visitIds(list).get(12));

        // The filter button opens the end drawer; picking the 住院 tag and finishing reloads the
        // list from page one with only those visits.
        mr.getTitleBar_filter().performClick();
        settle();
        DrawerLayout drawer = main.getDrawerLayout();
        assertTrue(drawer.isDrawerOpen(GravityCompat.END));
        TagGroup types = drawer.findViewById(R.id.tg_visit_type);
        for (int i = 0; i < types.getChildCount(); i++) {
            if ("住院".contentEquals(((TagGroup.TagView) types.getChildAt(i)).getTagViewText())) {
                types.getChildAt(i).performClick();
            }
        }
        drawer.findViewById(R.id.tv_finish_filter).performClick();
        settle();
        assertTrue(TestServer.waitFor(() -> visitIds(list).size() == 3, 10000));
        assertEquals("[v1002, v1008, v1013]", visitIds(list).toString());
        // The visit types go out as a JSON array of strings.
        assertEquals("[\"1\"]", JSON.parseObject(server.last("/app/clinic_visit/list").body).getString("visitTypes"));
        assertEquals(1, JSON.parseObject(server.last("/app/clinic_visit/list").body).getIntValue("currentPage"));
    }

    @Test
    public void categories_ofTheMembersDocuments_openTheClassInTheDrawer() throws Exception {
        ExpandableListView categories = openCategories();
        ExpandableListAdapter adapter = categories.getExpandableListAdapter();
        int inspect = -1;
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            // The loop keeps the last group named 检查, and stays at -1 if there is none.
            inspect = "检查".equals(((ReportType) adapter.getGroup(i)).getReportTypeName()) ? i : inspect;
        }
        assertEquals(5, (int) ((ReportType) adapter.getGroup(inspect)).getReportTypeCount());
        // The 检查 group reports five documents and is already expanded without any tap.
        assertTrue(categories.isGroupExpanded(inspect));

        View ct = null;
        int child = 0;
        // The loop stops at the first child labelled CT, leaving child at that position for the
        // click.
        for (; child < adapter.getChildrenCount(inspect); child++) {
            ct = adapter.getChildView(inspect, child, false, null, categories);
            if ("CT".contentEquals(((TextView) ct.findViewById(R.id.tv_report_category)).getText())) {
                break;
            }
        }
        categories.performItemClick(ct, categories.getFlatListPosition(ExpandableListView.getPackedPositionForChild(inspect, child)), 0);
        settle();
        assertTrue(main.getDrawerLayout().isDrawerOpen(GravityCompat.END));
        View drawer = main.findViewById(R.id.right_layer);
        assertTrue(TestServer.waitFor(() -> drawer.findViewById(R.id.tv_report_category) != null
                && "CT".contentEquals(((TextView) drawer.findViewById(R.id.tv_report_category)).getText()), 10000));
        ExpandableListView docs = (ExpandableListView) ((PullToRefreshBase<?>) drawer.findViewById(R.id.ptr_expandableListview)).getRefreshableView();
        ExpandableListAdapter docAdapter = docs.getExpandableListAdapter();
        assertTrue(TestServer.waitFor(() -> docAdapter.getGroupCount() > 0, 10000));

        // Clicking the first document of the first group starts the scan screen with enterflag 1,
        // the class and the document indexes; the server then confirms the first index belongs to
        // a CT document.
        View doc = docAdapter.getChildView(0, 0, true, null, docs);
        docs.performItemClick(doc, docs.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)), 0);
        Intent scan = shadowOf(main).getNextStartedActivity();
        assertEquals(DiagnoseReportScanActivity.class.getName(), scan.getComponent().getClassName());
        assertEquals(1, scan.getIntExtra("enterflag", 0));
        assertEquals("CT", scan.getStringExtra("reportClass"));
        @SuppressWarnings("unchecked")
        ArrayList<DocIndex> sent = (ArrayList<DocIndex>) scan.getSerializableExtra("docIndexes");
        assertEquals("CT", server.records.doc(sent.get(0).getDocRowkey()).getString("reportClass"));
    }

    @Test
    public void visitList_pageThatFailed_isAskedForAgain() throws Exception {
        assertTrue(TestServer.waitFor(() -> mr.getmRecordListFragment() != null && mr.getmRecordListFragment().getView() != null, 10000));
        PullToRefreshBase<?> ptr = mr.getmRecordListFragment().getView().findViewById(R.id.lv_pulltorefreshlistview);
        ListView list = (ListView) ptr.getRefreshableView();
        assertTrue(TestServer.waitFor(() -> visitIds(list).size() == 5, 10000));
        // Only the next request under this server key fails, so the pull-up after it succeeds.
        TestServer.failOnce("/app/clinic_visit/list##1.0.0.1");
        assertEquals(2, pullUpFor(ptr, "/app/clinic_visit/list"));
        // Page 2 is asked for twice: after the failed reply the list does not move on to page 3.
        assertEquals(2, pullUpFor(ptr, "/app/clinic_visit/list"));
        assertTrue(TestServer.waitFor(() -> visitIds(list).size() == 10, 10000));
        // The retried page brings v1006 to v1010 after the first five.
        assertEquals("v1006", visitIds(list).get(5));
    }

    @Test
    public void classInTheDrawer_pageThatFailed_isAskedForAgain() throws Exception {
        addCtPictures();
        PullToRefreshBase<?> ptr = openCtInTheDrawer();
        assertEquals(20, docCount());
        TestServer.failOnce("/app/doc/select_by_report_class");
        // The failed page leaves the count at 20 and the next pull asks page 2 again, which brings
        // it to 26.
        assertEquals(2, pullUpDocs(ptr));
        assertEquals(20, docCount());
        assertEquals(2, pullUpDocs(ptr));
        assertEquals(26, docCount());
    }

    @Test
    public void classInTheDrawer_recreated_goesOnFromTheLastPageLoaded() throws Exception {
        addCtPictures();
        assertEquals(2, pullUpDocs(openCtInTheDrawer()));
        assertEquals(26, docCount());
        // After recreation the drawer shows the same 26 documents, and the next pull asks page 3,
        // so the page reached survives; it adds nothing.
        controller.recreate();
        main = controller.get();
        assertEquals(26, docCount());
        assertEquals(3, pullUpDocs(main.findViewById(R.id.right_layer).findViewById(R.id.ptr_expandableListview)));
        assertEquals(26, docCount());
    }
}
