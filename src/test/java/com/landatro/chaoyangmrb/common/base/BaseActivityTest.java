/*
 * Tests BaseActivity's update check against the in-process server. Each test starts a fresh server
 * with TestServer.start, caches a token that server issued, and builds the minimal HostActivity.
 * The first test sets an app version below the server's. It expects a dialog with the server's
 * text, a stored need-update flag, and, on the positive button, a started UpdateVersionService
 * with the download URL. The second test sets the same version and expects the flag to be cleared
 * and no dialog.
 */
package com.landatro.chaoyangmrb.common.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.landatro.chaoyangmrb.MainApplication;
import com.landatro.chaoyangmrb.TestServer;
import com.landatro.chaoyangmrb.common.service.UpdateVersionService;
import com.landatro.chaoyangmrb.utils.CacheUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    /** A screen as LoginActivity and MainActivity are: a BaseActivity with its own layout. */
    public static class HostActivity extends BaseActivity {
        /**
         * HostActivity supplies only a framework layout, so BaseActivity can be set up without any
         * app screen. initWidget stays empty because there are no widgets to bind.
         */
        @Override
        protected int getLayoutView() {
            return android.R.layout.simple_list_item_1;
        }

        @Override
        public void initWidget() {
        }
    }

    private StubServer server;
    private HostActivity activity;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        // The token is cached before setup so the update request carries a token the server
        // issued, rather than one it would reject.
        CacheUtils.setToken(server.newToken());
        activity = Robolectric.setupActivity(HostActivity.class);
    }

    @Test
    public void checkUpdateInfo_offersNewerVersion_andStartsItsDownload() throws Exception {
        // APP_VERSION_NAME is a static field, so each test sets its own value, and the value stays
        // in place for later tests in the same process.
        MainApplication.APP_VERSION_NAME = "1.0.0";
        activity.setActivity(activity);
        activity.checkUpdateInfo();

        assertTrue(TestServer.waitFor(() -> ShadowDialog.getLatestDialog() != null, 10000));
        // The last recorded call is the update check, and its version parameter shows that the
        // request sent APP_VERSION_NAME.
        assertEquals("1.0.0", server.calls.get(server.calls.size() - 1).param("version"));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView message = dialog.findViewById(android.R.id.message);
        assertTrue(message.getText().toString().contains("新增检查报告分享"));
        assertTrue(CacheUtils.isNeedUpdate(activity));

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs whatever the click posted to the main looper before the started services are
        // inspected.
        shadowOf(Looper.getMainLooper()).idle();
        Intent service = shadowOf(activity).getNextStartedService();
        assertEquals(UpdateVersionService.class.getName(), service.getComponent().getClassName());
        assertTrue(service.getStringExtra("url").endsWith("/files/app-1.1.0.apk"));
    }

    @Test
    public void checkUpdateInfo_sameVersion_offersNothing() throws Exception {
        // The flag is set to true first, so the wait below can only succeed once the server's
        // reply has cleared it.
        CacheUtils.setIsNeedUpdate(activity, true);
        MainApplication.APP_VERSION_NAME = "1.1.0";
        activity.checkUpdateInfo();

        assertTrue(TestServer.waitFor(() -> !CacheUtils.isNeedUpdate(activity), 10000));
        // A null latest dialog means no dialog was shown during this test.
        assertNull(ShadowDialog.getLatestDialog());
    }
}
