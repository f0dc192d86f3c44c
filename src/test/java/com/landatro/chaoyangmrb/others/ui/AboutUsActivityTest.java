/*
 * Tests the about screen's version check against the test server. With version 1.0.0 the check
 * finds an update and offers it in a dialog; accepting starts UpdateVersionService with the apk
 * address and the app-name resource. With 1.1.0 the screen shows a toast saying it is current and
 * starts no service. The second test also stores a help page address and checks that the function
 * row opens it in HtmlActivity. Each test starts the server and signs in before the screen is
 * built.
 */
package com.landatro.chaoyangmrb.others.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.dorredor.frame.utils.SPUtils;
import com.landatro.chaoyangmrb.MainApplication;
import com.landatro.chaoyangmrb.R;
import com.landatro.chaoyangmrb.TestServer;
import com.landatro.chaoyangmrb.common.Constant;
import com.landatro.chaoyangmrb.common.UrlUtils;
import com.landatro.chaoyangmrb.common.service.UpdateVersionService;
import com.landatro.chaoyangmrb.utils.CacheUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AboutUsActivityTest {

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        TestServer.signIn();
        // as a new process: the update offer another screen's check saw is not remembered
        ReflectionHelpers.setStaticField(CacheUtils.class, "isNeedUpdate", null);
    }

    @Test
    public void newerVersion_offeredAndDownloadedByUpdateService() throws Exception {
        // Set before the activity is created, because the screen reads it at set-up and shows it
        // as "V1.0.0".
        MainApplication.APP_VERSION_NAME = "1.0.0";
        AboutUsActivity activity = Robolectric.setupActivity(AboutUsActivity.class);
        assertEquals("V1.0.0", ((TextView) activity.findViewById(R.id.tv_versioncode)).getText().toString());
        // The indicator starts hidden because the cached update flag was cleared in setUp.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.update_indicator).getVisibility());

        activity.findViewById(R.id.rl_new_version).performClick();
        // The check answers asynchronously, so the test waits up to 10000 for an AlertDialog to
        // appear.
        assertTrue(TestServer.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog, 10000));
        // The check stores its outcome, and CacheUtils reports it here.
        assertTrue(CacheUtils.isNeedUpdate(activity));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main-looper work the accept tap queued before the started service is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent service = shadowOf(activity).getNextStartedService();
        assertEquals(UpdateVersionService.class.getName(), service.getComponent().getClassName());
        // The offered file is named for version 1.1.0. That is why setting 1.1.0 in the next test
        // counts as current.
        assertTrue(service.getStringExtra("url").endsWith("/files/app-1.1.0.apk"));
        assertEquals(R.string.app_name, service.getIntExtra("titleId", 0));
        // A fresh screen shows the indicator without a new check, because it reads the stored flag
        // when it is set up.
        assertEquals(View.VISIBLE, Robolectric.setupActivity(AboutUsActivity.class).findViewById(R.id.update_indicator).getVisibility());
    }

    @Test
    public void currentVersion_saysSo_andHelpOpensInstructionPage() throws Exception {
        MainApplication.APP_VERSION_NAME = "1.1.0";
        AboutUsActivity activity = Robolectric.setupActivity(AboutUsActivity.class);
        activity.findViewById(R.id.rl_new_version).performClick();
        assertTrue(TestServer.waitFor(() -> "当前为最新版本".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // Null means the current-version case started no service at all.
        assertNull(shadowOf(activity).getNextStartedService());

        String page = UrlUtils.getServerUrl() + "/h5/instruction.html";
        // The function row reads the help address from shared preferences under
        // Constant.INSTRUCTION, so it is stored before the tap.
        SPUtils.put(activity, Constant.INSTRUCTION, page);
        activity.findViewById(R.id.rl_function).performClick();
        Intent help = shadowOf(activity).getNextStartedActivity();
        assertEquals(HtmlActivity.class.getName(), help.getComponent().getClassName());
        // The help page opens in HtmlActivity with urlType 1 and the exact stored address.
        assertEquals(1, help.getIntExtra("urlType", 0));
        assertEquals(page, help.getStringExtra("url"));
    }
}
