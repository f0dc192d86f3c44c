/*
 * Checks two forms of CustomedDialog.getInstance. The prompt form has one button: clicking it
 * passes BUTTON_POSITIVE to the given listener and dismisses the dialog. The warning form has a
 * title, a message and two buttons, and it is already showing when returned. Both forms put their
 * message into the view with id message.
 */
package com.landatro.chaoyangmrb.common.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.TextView;

import com.landatro.chaoyangmrb.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class CustomedDialogTest {

    @Test
    public void promptAndWarningDialogs_showTheirMessage_andTheirButtonAnswers() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Lets the lambda listener record the button value it received; the value stays 0 until a
        // click arrives.
        final AtomicInteger clicked = new AtomicInteger();

        CustomedDialog prompt = CustomedDialog.getInstance(activity, "就诊卡已绑定", "确定", (dialog, which) -> clicked.set(which));
        assertEquals("就诊卡已绑定", ((TextView) prompt.findViewById(R.id.message)).getText().toString());
        prompt.findViewById(R.id.positive).performClick();
        assertEquals(DialogInterface.BUTTON_POSITIVE, clicked.get());
        assertFalse(prompt.isShowing());

        CustomedDialog warning = CustomedDialog.getInstance(activity, CustomedDialog.MODE_WARNING, "提醒", "确定删除该病历？",
                "删除", null, "取消", null);
        assertTrue(warning.isShowing());
        assertEquals("确定删除该病历？", ((TextView) warning.findViewById(R.id.message)).getText().toString());
    }
}
