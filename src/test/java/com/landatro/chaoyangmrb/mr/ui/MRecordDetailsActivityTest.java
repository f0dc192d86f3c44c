/*
 * Tests the visit details screen MRecordDetailsActivity under Robolectric against a StubServer
 * that setUp starts and signs into, after syncing the dictionaries through RecordForms. open
 * builds the screen from the visit as the server lists it and waits until the expandable list has
 * groups; rows then flattens each expanded group and its document labels for comparison. A
 * hospital visit is read-only (menu hidden) and opens a document in the report viewer; a self-made
 * visit can be edited through the menu and RecordForms pickers, or deleted, and the server's
 * records are checked afterwards. A photo still waiting for upload is listed after the server's
 * documents.
 */
package com.landatro.chaoyangmrb.mr.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.landatro.chaoyangmrb.R;
import com.landatro.chaoyangmrb.TestServer;
import com.landatro.chaoyangmrb.common.Constant;
import com.landatro.chaoyangmrb.common.db.db.ReportClassifyDbHelper;
import com.landatro.chaoyangmrb.mr.vo.ClinicVisitRecord;
import com.landatro.chaoyangmrb.mr.vo.DocIndex;
import com.landatro.chaoyangmrb.utils.CacheUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MRecordDetailsActivityTest {

    private StubServer server;
    /**
     * Kept so the edit test can pause and resume the screen to make it refresh.
     */
    private ActivityController<MRecordDetailsActivity> controller;
    private MRecordDetailsActivity details;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        TestServer.signIn();
        // Synced before any test opens the screen, since the edit test picks diagnoses and
        // hospitals from the forms.
        RecordForms.syncDictionaries();
    }

    /** A self-made visit of the current member with one prescription photo, as an earlier save left it. */
    private String selfMadeVisit() {
        synchronized (server.accounts) {
            JSONObject visit = server.records.newVisit("10001", "p1001");
            visit.putAll(JSON.parseObject("{visitType:'0',startDateTime:'2020.12.01',endDateTime:'',diagnosis:'高血压',"
                    + "hospitalNo:'400686312',hospitalName:'城东第一医院',visitDept:'心血管内科',doctorName:'王建国'}"));
            server.records.addPicture(visit.getString("visitId"), "5", "", "2", new byte[]{(byte) 0x89, 'P', 'N', 'G'});
            return visit.getString("visitId");
        }
    }

    /** Opens the visit as the record list does: its ClinicVisitRecord, as the server lists it, in the extras. */
    private void open(String visitId) throws InterruptedException {
        String record;
        synchronized (server.accounts) {
            record = server.records.record(server.records.visit(visitId), server.accounts.patient("p1001")).toJSONString();
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable("clinicVisitRecord", JSON.parseObject(record, ClinicVisitRecord.class));
        controller = Robolectric.buildActivity(MRecordDetailsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MRecordDetailsActivity.class).putExtras(bundle)).setup();
        details = controller.get();
        ExpandableListView list = details.findViewById(R.id.expandableListView);
        assertTrue(TestServer.waitFor(() -> list.getExpandableListAdapter().getGroupCount() > 0, 10000));
    }

    private String shown(int id) {
        return ((TextView) details.findViewById(id)).getText().toString();
    }

    /** Each group's name, then its documents' labels, as the list shows them. */
    private List<String> rows() {
        ExpandableListView list = details.findViewById(R.id.expandableListView);
        List<String> rows = new ArrayList<>();
        for (int g = 0; g < list.getExpandableListAdapter().getGroupCount(); g++) {
            assertTrue(list.isGroupExpanded(g));
            rows.add(label(list.getExpandableListAdapter().getGroupView(g, true, null, list)));
            for (int c = 0; c < list.getExpandableListAdapter().getChildrenCount(g); c++) {
                rows.add("  " + label(list.getExpandableListAdapter().getChildView(g, c, false, null, list)));
            }
        }
        return rows;
    }

    private static String label(View row) {
        return ((TextView) row.findViewById(R.id.tv_report_category)).getText().toString();
    }

    /**
     * The popup is found as the latest one known to the application shadow, so the menu must have
     * just been opened.
     */
    private void menu(int action) {
        details.findViewById(R.id.iv_menu).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(action).performClick();
    }

    @Test
    public void hospitalVisit_showsItsDocumentsByType_andOpensOneInTheViewer() throws Exception {
        open("v1001");
        assertEquals("2026.11.20", shown(R.id.tv_outpatient_date));
        assertEquals("门诊", shown(R.id.tv_visit_type));
        assertEquals("城东第一医院", shown(R.id.tv_outpatient_hospital));
        assertEquals("心血管内科", shown(R.id.tv_outpatient_office));
        assertEquals("王建国/主任医师", shown(R.id.tv_outpatient_doctor));
        assertEquals("原发性高血压", shown(R.id.tv_diagnose_result));
        // INVISIBLE, not GONE, for a hospital visit: such a visit offers no edit or delete menu.
        assertEquals(View.INVISIBLE, details.findViewById(R.id.iv_menu).getVisibility());
        assertEquals(Arrays.asList("处方", "  门诊处方", "检查", "  [超声]心脏彩超检查报告", "检验", "  [血常规]血常规检验报告"), rows());

        ExpandableListView list = details.findViewById(R.id.expandableListView);
        // performItemClick needs the flat list position, so child 0 of group 2 is converted from
        // its packed position first.
        int position = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(2, 0));
        list.performItemClick(list.getExpandableListAdapter().getChildView(2, 0, true, null, list), position, 0);
        IntentForResult started = shadowOf(details).getNextStartedActivityForResult();
        assertEquals(DiagnoseReportScanActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(8214, started.requestCode);
        Bundle extras = started.intent.getExtras();
        // The viewer gets all of the visit's documents flattened in list order, so the third row's
        // document sits at index 2, matching currentPos.
        assertEquals(2, extras.getInt("currentPos"));
        assertEquals("r1001", ((List<DocIndex>) extras.getSerializable("docIndexes")).get(2).getDocId());
        assertTrue(extras.getBoolean(Constant.IS_OPERATE_REPORT_PHOTO));
    }

    @Test
    public void listItemOfADocument_isThatDocument() throws Exception {
        open("v1001");
        ExpandableListView list = details.findViewById(R.id.expandableListView);
        int position = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(2, 0));
        // getItemAtPosition on a child's flat position yields the DocIndex itself, not a view or
        // label.
        assertEquals("r1001", ((DocIndex) list.getItemAtPosition(position)).getDocId());
    }

    @Test
    public void photoWaitingWhenTheScreenOpens_isShownAfterTheServersDocuments() throws Exception {
        String visitId = selfMadeVisit();
        String photo = "/sdcard/DCIM/Camera/waiting.jpg";
        // The photo is recorded both in the classify database, with its type and class, and in the
        // cached list of new photos before the screen opens.
        new ReportClassifyDbHelper(RuntimeEnvironment.getApplication()).insert(photo, "5", "处方", "", "");
        CacheUtils.saveNewMrPhotos(RuntimeEnvironment.getApplication(), new ArrayList<>(Arrays.asList(photo)));
        open(visitId);
        // Waits, because the pending photo is added after the server's documents; it appears last
        // in its group with the pending label.
        assertTrue(TestServer.waitFor(() -> rows().equals(Arrays.asList("处方", "  图片_处方", "  图片_处方_待上传")), 10000));
    }

    @Test
    public void selfMadeVisitEdited_isKeptByTheServer_andHandsOnTheNewPhoto() throws Exception {
        String visitId = selfMadeVisit();
        open(visitId);
        assertEquals(View.VISIBLE, details.findViewById(R.id.iv_menu).getVisibility());
        assertEquals(Arrays.asList("处方", "  图片_处方"), rows());

        menu(R.id.edit);
        assertEquals(View.VISIBLE, details.findViewById(R.id.tv_commit_edit).getVisibility());
        // Edit mode shows the doctor's name without a title, since this visit stores none.
        assertEquals("王建国", shown(R.id.tv_outpatient_doctor));
        RecordForms.pickDiagnoses(details, R.id.ll_expandablelayout_header, "tnb>糖尿病");
        assertEquals("糖尿病", shown(R.id.tv_diagnose_result));
        RecordForms.pickHospital(details, R.id.rl_outpatient_hospital, null, "城东妇幼保健院");
        RecordForms.pickDate(details, R.id.rl_visit_date, 2020, 11, 30);
        details.findViewById(R.id.iv_camera).performClick();
        ArrayList<String> pictures = RecordForms.pickPhotos(details, 1);
        // The newly picked photo only shows up in the list after a pause and resume.
        controller.pause().resume();
        assertEquals(Arrays.asList("处方", "  图片_处方", "  图片_处方_待上传"), rows());

        // Committing saves through the server and finishes the screen; its result hands back the
        // picked photo paths and the visit id, and the visit's fields change to the picked values,
        // while the doctor is left as it was.
        details.findViewById(R.id.tv_commit_edit).performClick();
        assertTrue(TestServer.waitFor(details::isFinishing, 10000));
        assertEquals(8193, shadowOf(details).getResultCode());
        Intent result = shadowOf(details).getResultIntent();
        assertEquals(pictures, result.getStringArrayListExtra("fileList"));
        assertEquals(visitId, result.getStringExtra("visitId"));
        JSONObject visit = server.records.visit(visitId);
        assertEquals("糖尿病", visit.getString("diagnosis"));
        assertEquals("400686313", visit.getString("hospitalNo"));
        assertEquals("城东妇幼保健院", visit.getString("hospitalName"));
        assertEquals("2020.11.30", visit.getString("startDateTime"));
        assertEquals("王建国", visit.getString("doctorName"));
    }

    @Test
    public void selfMadeVisitDeleted_isGoneFromTheServer() throws Exception {
        String visitId = selfMadeVisit();
        open(visitId);
        // Delete from the menu asks for confirmation; after it the screen finishes with RESULT_OK
        // and the server holds neither the visit nor any of its documents.
        menu(R.id.delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(TestServer.waitFor(details::isFinishing, 10000));
        assertEquals(Activity.RESULT_OK, shadowOf(details).getResultCode());
        assertFalse(server.records.visits.containsKey(visitId));
        assertTrue(server.records.docsOf(visitId).isEmpty());
    }
}
