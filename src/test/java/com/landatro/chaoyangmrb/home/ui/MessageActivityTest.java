/*
 * Exercises the message list screen against the stub server: paging by pull-up, opening report and
 * web messages, marking messages read and unread, deleting one and clearing all. The test then
 * reopens the screen to confirm the server kept each change. The helpers share the activity and
 * list fields that open sets, and every index they take counts from the first data row, past the
 * list's header views. Each call to open replaces both fields with a fresh activity, so later
 * helper calls act on the newest screen.
 */
package com.landatro.chaoyangmrb.home.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.landatro.chaoyangmrb.R;
import com.landatro.chaoyangmrb.TestServer;
import com.landatro.chaoyangmrb.common.view.refresh.PullToRefreshListView;
import com.landatro.chaoyangmrb.home.vo.MessageInfo;
import com.landatro.chaoyangmrb.mr.ui.DiagnoseReportScanActivity;
import com.landatro.chaoyangmrb.mr.vo.DocIndex;
import com.landatro.chaoyangmrb.others.ui.HtmlActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * 消息：列表与翻页、打开报告和网页消息、标记已读、删除、清空；服务器保留已读与删除
 */
@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest {

    /**
     * Replaced by every call to open; the helpers always use the latest activity and its list.
     */
    private MessageActivity activity;
    private ListView list;

    /** Opens the message list as the home tab does (no extras) and waits for its first page. */
    private void open(int rows) throws InterruptedException {
        activity = Robolectric.buildActivity(MessageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MessageActivity.class)).setup().get();
        // The pull-to-refresh widget wraps the real ListView, so adapter positions and header
        // counts come from that inner list.
        list = ((PullToRefreshListView) activity.findViewById(R.id.message_list)).getRefreshableView();
        // The count includes header views: open(5) waits for the headers plus five rows, and
        // open(0) waits for the headers alone.
        assertTrue(TestServer.waitFor(() -> list.getCount() == list.getHeaderViewsCount() + rows, 10000));
    }

    private MessageInfo item(int i) {
        // Converts a data index to an adapter position by adding the header count; with one
        // header, item(0) reads position 1.
        return (MessageInfo) list.getAdapter().getItem(list.getHeaderViewsCount() + i);
    }

    private View row(int i) {
        // Builds a new row with no convert view, so it shows the item's current state rather than
        // a recycled view's.
        return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
    }

    private List<String> ids() {
        List<String> ids = new ArrayList<>();
        // Runs from the first position after the headers up to getCount, collecting message ids in
        // list order.
        for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++) {
            ids.add(((MessageInfo) list.getAdapter().getItem(i)).getMsgId());
        }
        return ids;
    }

    /** Scrolls to the list's end, then drags it up further and lets go, as a finger asking for the next page. */
    private void pullUp() {
        // Selecting the last row puts the list at its end; idling 100 ms lets that settle before
        // the drag begins.
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View view = activity.findViewById(R.id.message_list);
        long t = SystemClock.uptimeMillis();
        // The finger stays at x 100 and moves from y 400 to 60, which is 340 pixels upward in two
        // move events.
        float[] ys = {400, 380, 60};
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, ys[0], 0));
        for (int i = 1; i < ys.length; i++) {
            // Move events are stamped 10 ms apart after the down event.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, 100, ys[i], 0));
        }
        // Released at the last move's y, 50 ms after the down event.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, ys[2], 0));
    }

    private void click(int i) {
        int position = list.getHeaderViewsCount() + i;
        list.performItemClick(row(i), position, position);
    }

    /** Long-presses row i and taps the popup's view with that id. */
    private void menu(int i, int id) {
        int position = list.getHeaderViewsCount() + i;
        // Calls the long-click listener directly instead of through touches, then takes the newest
        // popup recorded by the application's shadow.
        list.getOnItemLongClickListener().onItemLongClick(list, row(i), position, position);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(id).performClick();
    }

    @Test
    public void pagesOpenMarkDeleteClear_keptByServer() throws Exception {
        // The class has no setUp, so this test starts the server and signs in itself.
        TestServer.start();
        TestServer.signIn();
        open(5);
        assertEquals("张伟的血常规检验报告已出", ((TextView) row(0).findViewById(R.id.message_title)).getText().toString());
        // The unread marker is visible on the first message before it has been opened.
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.message_notify).getVisibility());
        pullUp();
        assertTrue(TestServer.waitFor(() -> ids().size() == 7, 10000));

        // a report message opens its report, a notice its page; both are then read
        click(0);
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(DiagnoseReportScanActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals("r1001", ((ArrayList<DocIndex>) viewer.getSerializableExtra("docIndexes")).get(0).getDocId());
        // Row 5 exists only after the second page has loaded; it is a notice whose url points to
        // its H5 page.
        click(5);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(HtmlActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("url").endsWith("/h5/message/m1006.html"));
        // Both messages become read after opening; the wait covers the asynchronous update and the
        // list refresh.
        assertTrue(TestServer.waitFor(() -> item(0).getIsRead() == 1 && item(5).getIsRead() == 1, 10000));
        // A freshly built row shows the marker hidden once its message is read.
        assertEquals(View.INVISIBLE, row(0).findViewById(R.id.message_notify).getVisibility());

        // m1001 marked unread again, m1003 deleted
        menu(0, R.id.ll_mark);
        assertTrue(TestServer.waitFor(() -> item(0).getIsRead() == 0, 10000));
        // Confirms that index 2 holds the expected id before deleting, so the delete hits a known
        // message.
        assertEquals("m1003", item(2).getMsgId());
        menu(2, R.id.tv_delete);
        // The list shrinks from seven to six, and a success toast follows.
        assertTrue(TestServer.waitFor(() -> ids().size() == 6, 10000));
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());

        // as the server now reports them
        open(5);
        assertEquals(0, item(0).getIsRead());
        assertFalse(ids().contains("m1003"));
        pullUp();
        assertTrue(TestServer.waitFor(() -> ids().size() == 6, 10000));
        // With m1003 gone, the notice opened earlier at index 5 is now at index 4, and its read
        // state comes back from the server.
        assertEquals(1, item(4).getIsRead());

        // The title bar's right button asks to clear all messages; the dialog's positive button
        // confirms it.
        activity.findViewById(R.id.title_btn_right).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the click's posted work on the main looper before the wait begins.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(TestServer.waitFor(() -> activity.findViewById(R.id.rl_no_msg).getVisibility() == View.VISIBLE, 10000));
        // A reopened screen with zero rows shows that the server kept the clear, so the
        // empty-state view must appear again.
        open(0);
        assertTrue(TestServer.waitFor(() -> activity.findViewById(R.id.rl_no_msg).getVisibility() == View.VISIBLE, 10000));
    }
}
