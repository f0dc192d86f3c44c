/*
 * Loads the share-management screen against a signed-in stub server and waits for its shares to
 * show up in date groups. It opens one share as an HTML report and then stops it, checking the
 * server's share store afterwards. Child views come straight from the adapter, and clicks go
 * through flat list positions, as a real expandable list would report them.
 */
package com.landatro.chaoyangmrb.others.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.landatro.chaoyangmrb.R;
import com.landatro.chaoyangmrb.TestServer;
import com.landatro.chaoyangmrb.common.view.refresh.PullToRefreshExpandableListView;
import com.landatro.chaoyangmrb.others.vo.ShareRecord;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShareManageActivityTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        TestServer.signIn();
    }

    @Test
    public void shares_listedByDate_openedAsReport_andStopped() throws Exception {
        ShareManageActivity activity = Robolectric.setupActivity(ShareManageActivity.class);
        // The pull-to-refresh wrapper holds the ExpandableListView, which holds the adapter.
        ExpandableListView list = ((PullToRefreshExpandableListView) activity.findViewById(R.id.ptr_expandableListview)).getRefreshableView();
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // The shares load from the server after start-up, so the group count is polled.
        assertTrue(TestServer.waitFor(() -> adapter.getGroupCount() == 2, 10000));
        assertEquals("2026-11-21", adapter.getGroup(0));
        // The first date holds two shares, and the server holds two more after one is stopped, so
        // three were listed.
        assertEquals(2, adapter.getChildrenCount(0));
        assertTrue(list.isGroupExpanded(1));
        // With a null convertView, the adapter builds a fresh child view instead of reading a
        // laid-out one.
        View child = adapter.getChildView(1, 0, true, null, list);
        assertEquals("阑尾病理报告", ((TextView) child.findViewById(R.id.tv_report_name)).getText().toString());
        assertEquals("李娜 2025.01.15 住院", ((TextView) child.findViewById(R.id.tv_report_des)).getText().toString());

        // performItemClick needs a flat position: the packed position for group 1, child 0 is
        // turned into the index the list uses.
        list.performItemClick(child, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 0)), 0);
        Intent report = shadowOf(activity).getNextStartedActivity();
        assertEquals(HtmlActivity.class.getName(), report.getComponent().getClassName());
        assertEquals(3, report.getIntExtra("urlType", 0));
        // The share id in the URL shows this child is the share whose removal is checked below.
        assertTrue(((ShareRecord) report.getSerializableExtra("shareRecord")).getShare_url().endsWith("/h5/share_page.html?share_id=s1003"));

        child.findViewById(R.id.btn_stop_share).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The group count drops from 2 to 1 because the stopped share was the only one under its
        // date.
        assertTrue(TestServer.waitFor(() -> adapter.getGroupCount() == 1, 10000));
        assertFalse(server.accounts.shares.containsKey("s1003"));
        assertEquals(2, server.accounts.shares.size());
    }
}
