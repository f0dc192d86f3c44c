/*
 * Checks the main shell: switching the followed member, the dialog shown for an expired ticket,
 * and logging out from settings. setUp only starts the stub server, and each test prepares sign-in
 * or server state before calling open. tearDown destroys the controller that open created, so
 * every test must call open. rows reads a tab's list size once the fragment has a view and returns
 * -1 before that, which lets waitFor poll tabs that are still loading.
 */
package com.landatro.chaoyangmrb.launcher.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import com.landatro.chaoyangmrb.MainApplication;
import com.landatro.chaoyangmrb.R;
import com.landatro.chaoyangmrb.TestServer;
import com.landatro.chaoyangmrb.common.view.refresh.PullToRefreshBase;
import com.landatro.chaoyangmrb.home.vo.Attention;
import com.landatro.chaoyangmrb.others.ui.SettingActivity;
import com.xiaomi.mipush.sdk.MiPushClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private StubServer server;
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
    }

    /** The main shell as the splash opens it, for the signed-in account. */
    private void open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtras(new Bundle());
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        main = controller.get();
    }

    /** Gone, it no longer hears the app's events. */
    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    /** The rows of the tab's list, its pull-to-refresh header left out; -1 while the tab has no list yet. */
    static int rows(Fragment tab, int list) {
        // -1 separates a tab with no view yet from one whose list is simply empty.
        if (tab == null || tab.getView() == null) {
            return -1;
        }
        PullToRefreshBase<?> ptr = tab.getView().findViewById(list);
        // Subtracts one for the single header; an adapter count of 6 gives 5 rows.
        return ((ListView) ptr.getRefreshableView()).getAdapter().getCount() - 1;
    }

    private int visits() {
        // The visit list lives in a fragment nested inside the record tab.
        return rows(main.getMrFragment().getmRecordListFragment(), R.id.lv_pulltorefreshlistview);
    }

    private int doctors() {
        return rows(main.getDoctorFragment(), R.id.doctor_visit_list);
    }

    private String homeMember() {
        return ((TextView) main.findViewById(R.id.tv_memberName)).getText().toString();
    }

    @Test
    public void switchMember_keptByServer_refreshesEveryTab() throws Exception {
        TestServer.signIn();
        open();
        assertTrue(TestServer.waitFor(() -> "张伟".equals(homeMember()), 10000));
        // Tapping both tabs makes their fragments create views, so their lists start loading.
        main.findViewById(R.id.rb_mr).performClick();
        main.findViewById(R.id.rb_doctor).performClick();
        // Both tabs list five items for the first member.
        assertTrue(TestServer.waitFor(() -> visits() == 5 && doctors() == 5, 10000));

        ListView members = main.findViewById(R.id.lv_member);
        // populateItems makes getChildAt return real rows for the clicks below.
        shadowOf(members).populateItems();
        // Walks every adapter entry and clicks only the Attention whose name matches the second
        // member; other item types are skipped.
        for (int i = 0; i < members.getAdapter().getCount(); i++) {
            Object item = members.getAdapter().getItem(i);
            if (item instanceof Attention && "李娜".equals(((Attention) item).getName())) {
                members.performItemClick(members.getChildAt(i), i, i);
            }
        }
        // After the switch, the home name, 3 visits and 2 doctors must all hold at once.
        assertTrue(TestServer.waitFor(() -> "李娜".equals(homeMember()) && visits() == 3 && doctors() == 2, 10000));
        // The server's stored pid for the user has changed as well as the app's, so the switch
        // persists.
        assertEquals("p1002", server.accounts.user("10001").getString("pid"));
        assertEquals("p1002", MainApplication.getCurrentPid());
        assertEquals("李娜", main.getMrFragment().getTitleBar_navigation().getText().toString());
        assertEquals("李娜", main.getDoctorFragment().getTitleBar_navigation().getText().toString());
    }

    @Test
    public void expiredTicket_showsTheDialog_whichLeadsToLogin() throws Exception {
        TestServer.signIn();
        // Signs in, then invalidates the ticket on the server, so the app starts with a ticket the
        // server rejects.
        server.accounts.signOut("10001");
        open();
        AlertDialog[] dialog = new AlertDialog[1];
        // The array captures the dialog found inside the lambda for use after the wait.
        assertTrue(TestServer.waitFor(() -> (dialog[0] = dialog("登录已失效，请重新登录")) != null, 10000));

        dialog[0].getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(TestServer.waitFor(main::isFinishing, 5000));
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** The shown dialog with that message. */
    private static AlertDialog dialog(String message) {
        // Checks every dialog shown so far and skips dismissed ones and those without a message
        // view; returns null when none matches.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView tv = d.findViewById(android.R.id.message);
            if (d.isShowing() && tv != null && message.contentEquals(tv.getText())) {
                return (AlertDialog) d;
            }
        }
        return null;
    }

    @Test
    public void logOut_fromSettings_clearsTicketAndUnregistersMiPush() throws Exception {
        // Sets the device brand before sign-in and open, so the app sees that brand from the
        // start.
        ShadowBuild.setBrand("Xiaomi");
        TestServer.signIn();
        open();
        assertTrue(TestServer.waitFor(() -> "张伟".equals(homeMember()), 10000));
        // MiPush is registered, with the user id among its aliases.
        assertNotNull(MiPushClient.getRegId(main));
        assertTrue(MiPushClient.getAllAlias(main).contains("10001"));

        ((NavigationView) main.findViewById(R.id.navigationView)).getMenu().performIdentifierAction(R.id.nav_setting, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
        setting.findViewById(R.id.rl_exit).performClick();
        // The dialog helper returns null when no matching dialog is shown, so a missing
        // confirmation fails here with an exception.
        dialog("是否确定注销？").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(TestServer.waitFor(setting::isFinishing, 5000));
        // Logging out leaves the ticket as an empty string, not null.
        assertEquals("", MainApplication.getCurrentUser().getTicket());
        assertNull(MiPushClient.getRegId(main));
        assertEquals(LoginActivity.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
        // Logging out also finishes the main shell.
        assertTrue(main.isFinishing());
    }
}
