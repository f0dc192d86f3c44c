/*
 * Runs the doctor list and the per-doctor and per-disease visit screens against the stub server
 * after a sign-in. The first test opens MainActivity and switches to the doctor tab. It pages the
 * list by pulling up, including one failed page request, then clicks a doctor. The detail screen
 * is built from the intent that click started, and its title, tab counts and list must survive a
 * recreate. The second test opens the detail screen for a disease and checks that each pull-up
 * requests the visit list again while the row count stays the same.
 */
package com.landatro.chaoyangmrb.doctor.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.landatro.chaoyangmrb.R;
import com.landatro.chaoyangmrb.TestServer;
import com.landatro.chaoyangmrb.common.view.refresh.PullToRefreshBase;
import com.landatro.chaoyangmrb.launcher.ui.MainActivity;
import com.landatro.chaoyangmrb.mr.ui.MrFragmentTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DoctorFragmentTest {

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void doctorsTheMemberSaw_pageOnPullUp_andOneDoctorsVisitsByType() throws Exception {
        TestServer.start();
        TestServer.signIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtras(new Bundle());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        MainActivity main = controller.get();
        main.findViewById(R.id.rb_doctor).performClick();
        // The fragment's view exists only after the tab click has been handled, so the test waits
        // for it before looking up the list.
        assertTrue(TestServer.waitFor(() -> main.getDoctorFragment().getView() != null, 10000));
        PullToRefreshBase<?> ptr = main.getDoctorFragment().getView().findViewById(R.id.doctor_visit_list);
        ListView doctors = (ListView) ptr.getRefreshableView();
        // Counts include one entry ahead of the rows. The first page gives 5 doctors, and the
        // first doctor is at child and position 1 below.
        assertTrue(TestServer.waitFor(() -> doctors.getAdapter().getCount() == 1 + 5, 10000));
        // a pull-up that fails asks for the same page the next time
        TestServer.failOnce("/app/doctor/clinic_list");
        MrFragmentTest.pullUp(ptr);
        assertTrue(TestServer.waitFor(() -> "服务器异常".equals(ShadowToast.getTextOfLatestToast()), 10000));
        MrFragmentTest.pullUp(ptr);
        assertTrue(TestServer.waitFor(() -> doctors.getAdapter().getCount() == 1 + 6, 10000));

        // Scrolling to the top and populating the items makes the ListView create child views,
        // which getChildAt needs under Robolectric.
        doctors.setSelection(0);
        shadowOf(doctors).populateItems();
        assertEquals("王建国", text(doctors.getChildAt(1), R.id.tv_doctor_name));
        // The click starts an intent carrying the doctor display type and the DoctorInfo, and the
        // next assertions read both back.
        doctors.performItemClick(doctors.getChildAt(1), 1, 1);
        Intent visits = shadowOf(main).getNextStartedActivity();
        assertEquals(SickVisitDetailActivity.DISPAY_TYPE_DOCTOR, visits.getIntExtra("displayType", 0));
        assertEquals("d01", ((DoctorInfo) visits.getSerializableExtra("doctor")).getDoctorId());

        // The detail screen is built from that same intent, so it runs with the extras the list
        // actually sends.
        ActivityController<SickVisitDetailActivity> detailController = Robolectric.buildActivity(SickVisitDetailActivity.class, visits).setup();
        SickVisitDetailActivity detail = detailController.get();
        ListView list = (ListView) ((PullToRefreshBase<?>) detail.findViewById(R.id.content_list)).getRefreshableView();
        // Waits for both the row count and the tab2 count, so the list and the tab counters have
        // loaded before the other values are read.
        assertTrue(TestServer.waitFor(() -> list.getAdapter().getCount() == 1 + 3
                && "2".equals(text(detail.findViewById(R.id.tab2), R.id.display_number)), 10000));
        assertEquals("王建国主任医师", text(detail.findViewById(R.id.title_bar), R.id.title_txt));
        assertEquals("1", text(detail.findViewById(R.id.tab1), R.id.display_number));
        assertEquals("0", text(detail.findViewById(R.id.tab3), R.id.display_number));

        // turned, it still shows that doctor's visits
        SickVisitDetailActivity turned = detailController.recreate().get();
        assertEquals("王建国主任医师", text(turned.findViewById(R.id.title_bar), R.id.title_txt));
        assertEquals(1 + 3, ((ListView) ((PullToRefreshBase<?>) turned.findViewById(R.id.content_list)).getRefreshableView()).getCount());
        assertEquals("2", text(turned.findViewById(R.id.tab2), R.id.display_number));
        controller.pause().stop().destroy();
    }

    @Test
    public void oneDiseasesVisits_areLoadedAgainOnPull() throws Exception {
        StubServer server = TestServer.start();
        TestServer.signIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SickVisitDetailActivity.class)
                .putExtra("displayType", SickVisitDetailActivity.DISPAY_TYPE_DISEASE).putExtra("disease", "原发性高血压");
        SickVisitDetailActivity detail = Robolectric.buildActivity(SickVisitDetailActivity.class, intent).setup().get();
        PullToRefreshBase<?> ptr = detail.findViewById(R.id.content_list);
        ListView list = (ListView) ptr.getRefreshableView();
        assertTrue(TestServer.waitFor(() -> list.getAdapter().getCount() == 1 + 3, 10000));
        MrFragmentTest.pullUp(ptr);
        // Each pull-up makes one more request to the visit list endpoint, 2 and then 3 counting
        // the first load. The row count stays 1 + 3, so a pull-up reloads the same visits instead
        // of appending.
        assertTrue(TestServer.waitFor(() -> server.count("/app/clinic_visit/list") == 2, 10000));
        MrFragmentTest.pullUp(ptr);
        assertTrue(TestServer.waitFor(() -> server.count("/app/clinic_visit/list") == 3, 10000));
        assertEquals(1 + 3, list.getAdapter().getCount());
    }
}
