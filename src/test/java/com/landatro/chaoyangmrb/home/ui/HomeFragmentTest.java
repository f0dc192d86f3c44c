/*
 * Drives the main screen's home tab under Robolectric against the local stub server. setUp starts
 * the server, signs in, builds MainActivity and blocks until the home tab shows the seeded
 * member's name, so every test begins with the summary loaded. tearDown walks the same controller
 * through pause, stop and destroy. The tests read the summary fields, tap its rows and check the
 * Intents the activity starts. One test feeds a new-record result back through receiveResult, then
 * inspects what the stub server and the local classification table hold.
 */
package com.landatro.chaoyangmrb.home.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.landatro.chaoyangmrb.R;
import com.landatro.chaoyangmrb.TestServer;
import com.landatro.chaoyangmrb.common.db.db.ReportClassifyDbHelper;
import com.landatro.chaoyangmrb.launcher.ui.MainActivity;
import com.landatro.chaoyangmrb.mr.ui.MRecordDetailsActivity;
import com.landatro.chaoyangmrb.mr.ui.NewMedicineActivity;
import com.landatro.chaoyangmrb.mr.vo.ClinicVisitRecord;
import com.landatro.chaoyangmrb.mr.vo.CustomDocInfo;
import com.landatro.chaoyangmrb.mr.vo.CustomMrInfo;
import com.landatro.chaoyangmrb.others.ui.DevicePictures;
import com.landatro.chaoyangmrb.others.ui.HtmlActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    /**
     * Server handle returned by TestServer.start; tests read its request counts and stored records
     * through it.
     */
    private StubServer server;
    /**
     * Kept so tearDown can drive this same activity instance through the rest of its lifecycle.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // Started before signIn and before the activity is built, so both find it running.
        server = TestServer.start();
        TestServer.signIn();
        // The extras are an empty Bundle, so any getIntExtra or getBooleanExtra lookup in the
        // activity falls back to its default.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtras(new Bundle());
        // setup() runs create, start, postCreate, resume and visible in order, leaving the views
        // attached and findable.
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        main = controller.get();
        // The summary arrives asynchronously. Waiting for the name means each test starts with
        // home data in place, and setUp fails if waitFor gives up within its 10000 limit.
        assertTrue(TestServer.waitFor(() -> "张伟".equals(shown(R.id.tv_memberName)), 10000));
    }

    /** Gone, it no longer hears the app's events. */
    @After
    public void tearDown() {
        // pause and stop run before destroy, as they would on a device, so those callbacks are not
        // skipped.
        controller.pause().stop().destroy();
    }

    /**
     * Throws ClassCastException if the id is not a TextView, and NullPointerException if the id is
     * not in the layout.
     */
    private String shown(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void summaryOfTheMember_opensItsLastVisit_andServices() throws Exception {
        // Every expected string is the seed data as the tab renders it, for example hospital and
        // department joined by a bar and drugs joined by semicolons.
        assertEquals("2", shown(R.id.tv_cardCount));
        assertEquals("2026.11.20", shown(R.id.tv_lastVisit_date));
        assertEquals("原发性高血压", shown(R.id.tv_lastVisit_title));
        assertEquals("城东第一医院|心血管内科", shown(R.id.tv_lastVisit_des));
        assertEquals("硝苯地平控释片;阿司匹林肠溶片", shown(R.id.tv_lastDrug_des));
        assertEquals("2025.10.18", shown(R.id.tv_lastPhysical_date));
        assertEquals("城东第一医院-年度健康体检", shown(R.id.tv_lastPhysical_des));

        main.findViewById(R.id.rl_lastVisit).performClick();
        // getNextStartedActivity removes the intent from Robolectric's queue, so each call sees
        // the next activity started after the previous read.
        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals(MRecordDetailsActivity.class.getName(), details.getComponent().getClassName());
        // The visit travels as a Serializable extra; its id must match the seeded last visit.
        assertEquals("v1001", ((ClinicVisitRecord) details.getSerializableExtra("clinicVisitRecord")).getVisitId());

        ListView services = main.findViewById(R.id.lv_service);
        // The service list fills later than the summary, so it needs its own wait until the
        // adapter exists and holds three entries.
        assertTrue(TestServer.waitFor(() -> services.getAdapter() != null && services.getAdapter().getCount() == 3, 10000));
        // populateItems makes the ListView create its child views, so getChildAt(1) returns a row
        // instead of null.
        shadowOf(services).populateItems();
        // Clicks the second entry, with 1 as both position and id; the web screen it starts should
        // carry that entry's title and urlType.
        services.performItemClick(services.getChildAt(1), 1, 1);
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(HtmlActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("门诊缴费", page.getStringExtra("home_service_title"));
        // The default of 0 differs from the expected value, so a missing extra fails this check.
        assertEquals(9, page.getIntExtra("urlType", 0));
    }

    @Test
    public void newRecordsPhotos_areUploaded_keptByServerWithTheirClasses() throws Exception {
        // The custom-record row starts NewMedicineActivity for a result; IntentForResult keeps the
        // request intent so the reply can be routed back to it.
        main.findViewById(R.id.rl_customMr).performClick();
        IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(NewMedicineActivity.class.getName(), started.intent.getComponent().getClassName());

        // what the new record screen hands back: the record the server created, its photos, the first classified
        String visitId = server.records.newVisit("10001", "p1001").getString("visitId");
        // Returns the paths of two pictures placed under the camera folder.
        ArrayList<String> photos = DevicePictures.put("DCIM/Camera", 2);
        ReportClassifyDbHelper classes = new ReportClassifyDbHelper(main);
        // Only the first photo gets a classification row. The second is left unclassified, and the
        // server is expected to store it with report type -1.
        classes.insert(photos.get(0), "2", "检查", "CT", "CT");
        CustomDocInfo doc = new CustomDocInfo();
        doc.setPid("p1001");
        doc.setUserId("10001");
        CustomMrInfo info = new CustomMrInfo();
        info.setPid("p1001");
        info.setUserId("10001");
        // A single document for the same pid and user, held in a mutable ArrayList.
        info.setDoucuments(new ArrayList<>(Collections.singletonList(doc)));
        Intent result = new Intent().putExtra("fileList", photos).putExtra("customMrInfo", info).putExtra("visitId", visitId);
        // Delivers the result to the activity as the reply to the intent it started, with the
        // request code and data the home screen acts on.
        shadowOf(main).receiveResult(started.intent, 8195, result);

        // Done when the update endpoint has been called exactly once and the first photo's row is
        // gone from the local table. An empty cursor makes moveToFirst return false.
        assertTrue(TestServer.waitFor(() -> server.count("/app/clinic_visit/updateImgs") == 1
                && !classes.selectByPath(photos.get(0)).moveToFirst(), 10000));
        // The checks below assume the documents follow photo order: index 0 is the classified
        // photo and index 1 the other one.
        List<JSONObject> docs = server.records.docsOf(visitId);
        assertEquals(2, docs.size());
        assertEquals("2", docs.get(0).getString("reportType"));
        assertEquals("CT", docs.get(0).getString("reportClass"));
        assertEquals("-1", docs.get(1).getString("reportType"));
        // Picture bytes are stored under the document's docId; a non-empty array shows that the
        // upload carried the file.
        assertTrue(server.records.pictures.get(docs.get(1).getString("docId")).length > 0);
    }

    @Test
    public void healthRecordBeforeItsPageAddressIsFetched_opensTheDefaultPageWithItsParameter() {
        // Tapped straight after setUp, so the screen it opens uses the built-in page address.
        main.findViewById(R.id.rl_healthRecord).performClick();
        // The url extra is parsed with Uri so its path and query can be checked separately.
        Uri url = Uri.parse(shadowOf(main).getNextStartedActivity().getStringExtra("url"));
        assertEquals("/records-webapp/patientapi/api.php", url.getPath());
        assertEquals("health_index", url.getQueryParameter("action"));
        // Only the presence of a non-empty parameter is checked, not its value.
        assertTrue(url.getQueryParameter("parameter").length() > 0);
    }
}
