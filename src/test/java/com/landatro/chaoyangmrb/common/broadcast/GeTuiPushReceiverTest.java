/*
 * Drives GeTuiPushReceiver with broadcasts shaped like the push service's transparent messages and
 * checks which payloads open a screen. A type "6" payload must start DrugRemindMsgActivity in a
 * new task. That activity, built from the started intent, must fetch the drug list by drugMsgId
 * and show the payload's date and time. Another type, or a missing payload, starts nothing and
 * calls no drug path. A payload without a type is appended to the receiver's static payloadData.
 */
package com.landatro.chaoyangmrb.common.broadcast;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.landatro.chaoyangmrb.R;
import com.landatro.chaoyangmrb.TestServer;
import com.landatro.chaoyangmrb.home.ui.DrugRemindMsgActivity;
import com.landatro.chaoyangmrb.utils.CacheUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GeTuiPushReceiverTest {

    private StubServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        CacheUtils.setToken(server.newToken());
        app = RuntimeEnvironment.getApplication();
    }

    /** A transparent message as the push service delivers it to the app's receiver. */
    private void push(String payload) {
        Intent intent = new Intent(app, GeTuiPushReceiver.class);
        intent.putExtra("action", 10001);
        intent.putExtra("taskid", "t1");
        intent.putExtra("messageid", "m1");
        // The payload bytes are added only when one is given, so push(null) sends a broadcast with
        // no payload extra at all.
        if (payload != null) {
            intent.putExtra("payload", payload.getBytes(StandardCharsets.UTF_8));
        }
        app.sendBroadcast(intent);
        // Robolectric delivers the broadcast through the main looper, so idling is needed before
        // the receiver's effects can be checked.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void drugReminderPush_opensReminderWithItsDrugsFromServer() throws Exception {
        push("{\"type\":\"6\",\"drugMsgId\":\"dm1001\",\"date\":\"2024-05-20\",\"time\":\"08:00\"}");

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(DrugRemindMsgActivity.class.getName(), started.getComponent().getClassName());
        // The receiver starts the activity from outside any activity, which Android only allows
        // with FLAG_ACTIVITY_NEW_TASK.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        DrugRemindMsgActivity activity = Robolectric.buildActivity(DrugRemindMsgActivity.class, started).setup().get();

        final ListView list = activity.findViewById(R.id.lv_drugList);
        // The server's reply for dm1001 holds two drugs. The wait ends once the adapter has both
        // of them.
        assertTrue(TestServer.waitFor(() -> list.getAdapter().getCount() == 2, 10000));
        assertEquals("2024-05-20", ((TextView) activity.findViewById(R.id.tv_remindDate)).getText().toString());
        assertEquals("08:00", ((TextView) activity.findViewById(R.id.tv_remindTime)).getText().toString());
        // Passing a null convertView makes the adapter inflate a fresh row for position 1, the
        // second drug.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("布洛芬缓释胶囊", ((TextView) row.findViewById(R.id.tv_drugName)).getText().toString());
        assertEquals("每次0.3g，每日2次，疼痛时服用", ((TextView) row.findViewById(R.id.tv_drugDes)).getText().toString());
        // The last call carries the drugMsgId taken from the payload, showing the activity
        // requested that specific reminder.
        assertEquals("dm1001", server.calls.get(server.calls.size() - 1).param("drugMsgId"));
    }

    @Test
    public void otherTypeOrNoPayload_opensNothing() {
        push("{\"type\":\"5\",\"drugMsgId\":\"dm1001\"}");
        push(null);

        // Neither push started an activity, and a count of zero shows the drug message path was
        // never requested.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(0, server.count("/app/drug_task/get_drug_msg"));
    }

    @Test
    public void payloadWithoutType_isRecorded() {
        String payload = "{\"drugMsgId\":\"dm1001\",\"date\":\"2024-05-20\"}";
        push(payload);

        // payloadData is static and can hold earlier payloads, so only its end is checked. The
        // recorded entry is followed by a newline.
        assertTrue(GeTuiPushReceiver.payloadData.toString().endsWith(payload + "\n"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
