/*
 * Tests the medical card manager screen for the signed-in member against the stub server. setUp
 * opens it with no extras and waits for two cards plus the add-card footer. row returns a list
 * child, click presses a view by id, and deleteTicked presses delete and confirms the dialog. One
 * test checks the listed data, checks that a cancelled delete mode clears its ticks, and runs a
 * batch delete that empties the list. The other makes the server reject the delete and checks that
 * nothing is removed.
 */
package com.landatro.chaoyangmrb.home.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ShapeDrawable;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.landatro.chaoyangmrb.R;
import com.landatro.chaoyangmrb.TestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * 医疗卡管理：当前成员的医疗卡列表、勾选删除、删除失败
 */
@RunWith(RobolectricTestRunner.class)
public class CardManagerActivityTest {

    private StubServer server;
    private CardManagerActivity activity;
    private ListView listView;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        TestServer.signIn();
        // HomeFragment opens it with no extras
        activity = Robolectric.buildActivity(CardManagerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CardManagerActivity.class)).setup().get();
        // setUp waits until both the adapter count and the child count are 3, because the tests
        // read child views, which exist only after layout.
        listView = activity.findViewById(R.id.listView);
        // the member p1001's two cards and the add-card footer
        assertTrue(TestServer.waitFor(() -> listView.getCount() == 3 && listView.getChildCount() == 3, 10000));
    }

    private View row(int i) {
        return listView.getChildAt(i);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    private void deleteTicked() {
        // The delete button opens an AlertDialog, and its positive button sends the delete request
        // for the ticked cards.
        click(R.id.tv_deleteMember);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void listsMembersCards_deletesTickedOnes_untilEmpty() throws Exception {
        // Picks the first list request, the one made while setUp loaded the screen, which must
        // name the current member p1001 in its pid parameter.
        StubServer.Call list = server.calls.stream().filter(c -> c.path.equals("/app/patient/get_bind_card_list")).findFirst().get();
        assertEquals("p1001", list.param("pid"));
        assertEquals("张伟", ((TextView) row(0).findViewById(R.id.tv_bindName)).getText().toString());
        assertEquals("0098765401", ((TextView) row(1).findViewById(R.id.tv_idNo)).getText().toString());
        assertEquals(0xFF2E7D6B, ((ShapeDrawable) row(0).getBackground()).getPaint().getColor());

        // a tick left by a cancelled delete mode does not come back
        click(R.id.title_btn_right);
        row(0).findViewById(R.id.cb_delete).performClick();
        // title_tv_right leaves delete mode and title_btn_right enters it again. Idling the main
        // looper lets the rows redraw before the tick is read.
        click(R.id.title_tv_right);
        click(R.id.title_btn_right);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(((CheckBox) row(0).findViewById(R.id.cb_delete)).isChecked());

        row(0).findViewById(R.id.cb_delete).performClick();
        row(1).findViewById(R.id.cb_delete).performClick();
        deleteTicked();

        // With both cards deleted only the footer remains, so the count drops from 3 to 1.
        assertTrue(TestServer.waitFor(() -> listView.getCount() == 1, 10000));
        StubServer.Call delete = server.last("/app/patient/batch_del_bind_card");
        // The request body is JSON. It holds the signed-in account's userId and, in pids, a JSON
        // array of the ids of the two ticked rows.
        assertEquals("10001", delete.json().getString("userId"));
        assertEquals("[\"c1001\",\"c1002\"]", delete.json().getString("pids"));
        // The stub server's account data is read under its own lock, because the server changes it
        // while handling requests.
        synchronized (server.accounts) {
            assertTrue(server.accounts.cardsOf("p1001").isEmpty());
        }
        // the empty list keeps only the add-card footer
        assertEquals(View.GONE, activity.findViewById(R.id.tv_deleteMember).getVisibility());
        // Once no cards remain, adapter position 0 is the add-card footer.
        assertEquals(View.VISIBLE, listView.getAdapter().getView(0, null, listView).getVisibility());
    }

    @Test
    public void failedDelete_showsServerMessage_andKeepsTheCard() throws Exception {
        // the card was unbound elsewhere meanwhile
        synchronized (server.accounts) {
            // Removing c1001 on the server while the screen still lists it makes the delete
            // request fail with the server's own message.
            server.accounts.cards.remove("c1001");
        }
        click(R.id.title_btn_right);
        row(0).findViewById(R.id.cb_delete).performClick();
        deleteTicked();

        assertTrue(TestServer.waitFor(() -> "无效就诊卡".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // The list keeps its 3 entries and the delete button stays visible, so a failed delete
        // removes nothing on screen.
        assertEquals(3, listView.getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_deleteMember).getVisibility());
    }
}
