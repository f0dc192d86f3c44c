/*
 * Walks the medication reminder screens with no server. It covers the list screen, the edit screen
 * opened by the first row, the toast from the private-create button, and the public add screen
 * with its sectioned list. Each following screen is built from the Intent the previous click
 * started, so it sees the extras the list actually sent.
 */
package com.landatro.chaoyangmrb.home.ui;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.landatro.chaoyangmrb.R;
import com.landatro.chaoyangmrb.TestServer;
import com.landatro.chaoyangmrb.common.view.TagGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 用药提醒（本地界面，不连服务器）：列表打开修改界面和公共用药列表。
 */
@RunWith(RobolectricTestRunner.class)
public class DrugRemindActivityTest {

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void reminderList_opensTheEditAndTheAddScreens() throws Exception {
        DrugRemindActivity list = Robolectric.buildActivity(DrugRemindActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DrugRemindActivity.class)).setup().get();
        assertEquals("用药提醒", text(list, R.id.title_txt));
        ListView rows = list.findViewById(R.id.lv_drugRemind);
        // The list holds 30 reminders built locally, and the row at position 12 reads 剩余12天.
        assertEquals(30, rows.getAdapter().getCount());
        TextView remain = rows.getAdapter().getView(12, null, rows).findViewById(R.id.tv_drugRemain);
        assertEquals("剩余12天", remain.getText().toString());

        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        Intent edit = shadowOf(list).getNextStartedActivity();
        assertEquals(EditDrugRemindActivity.class.getName(), edit.getComponent().getClassName());
        EditDrugRemindActivity editScreen = Robolectric.buildActivity(EditDrugRemindActivity.class, edit).setup().get();
        // The edit screen shows the three reminder times of the first row plus one more tag
        // holding a single space.
        assertArrayEquals(new String[]{"7:00", "13:00", "19:00", " "},
                ((TagGroup) editScreen.findViewById(R.id.tg_remindTime)).getTags());

        list.findViewById(R.id.rl_CreatePrivate).performClick();
        // The result of waitFor is not asserted; the assertEquals after it does the check, so a
        // timeout reports the toast that was actually shown.
        TestServer.waitFor(() -> "zijiande".equals(ShadowToast.getTextOfLatestToast()), 2000);
        assertEquals("zijiande", ShadowToast.getTextOfLatestToast());

        list.findViewById(R.id.rl_CreatePublic).performClick();
        Intent add = shadowOf(list).getNextStartedActivity();
        assertEquals(DrugRemindAddPubActivity.class.getName(), add.getComponent().getClassName());
        DrugRemindAddPubActivity addScreen = Robolectric.buildActivity(DrugRemindAddPubActivity.class, add).setup().get();
        ListView sections = addScreen.findViewById(android.R.id.list);
        ListAdapter adapter = sections.getAdapter();
        // Positions are offset by the header count, so the first section title and its first item
        // are found whatever headers the list carries.
        int first = sections.getHeaderViewsCount();
        assertEquals("A", adapter.getItem(first).toString());
        assertEquals("A - 0", adapter.getItem(first + 1).toString());
        sections.performItemClick(adapter.getView(first + 1, null, sections), first + 1, first + 1);
        // The item's toast gives its list position, header offset included, followed by its text.
        String toast = "Item " + (first + 1) + ": A - 0";
        assertTrue(TestServer.waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()), 2000));
    }
}
