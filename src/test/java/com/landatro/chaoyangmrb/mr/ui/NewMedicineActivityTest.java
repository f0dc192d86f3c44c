/*
 * Tests the new-record form NewMedicineActivity against the stub server after signing in and
 * syncing the dictionaries. RecordForms helpers pick hospitals, diagnoses, dates and photos as a
 * user would, and the tests read back what the form shows, the latest toast, or what the server
 * stored. A valid save finishes the form with a result carrying the photo paths, the new visit id
 * and a CustomMrInfo; each invalid input shows its message and no create request is sent.
 */
package com.landatro.chaoyangmrb.mr.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.landatro.chaoyangmrb.R;
import com.landatro.chaoyangmrb.TestServer;
import com.landatro.chaoyangmrb.mr.vo.CustomMrInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class NewMedicineActivityTest {

    private StubServer server;
    private ActivityController<NewMedicineActivity> controller;
    private NewMedicineActivity form;

    /** The new-record form, opened as the records tab's add button opens it, after a login synced the dictionaries. */
    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        TestServer.signIn();
        RecordForms.syncDictionaries();
        controller = Robolectric.buildActivity(NewMedicineActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NewMedicineActivity.class)).setup();
        form = controller.get();
    }

    private String shown(int id) {
        return ((TextView) form.findViewById(id)).getText().toString();
    }

    /** The latest toast, once the posted ones are shown. */
    private static String toast() {
        // Toasts are posted, so the looper runs first or the latest toast would be an older one.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void hospitalAndDiagnosesPicked_areShownOnTheForm() throws Exception {
        // The arguments are the text typed into the search and the row to tap among the results.
        RecordForms.pickHospital(form, R.id.hospital_layout, "城西", "城西中心医院");
        assertEquals("城西中心医院", shown(R.id.et_visit_hospital));

        RecordForms.pickDiagnoses(form, R.id.rl_diagonse_result, "高血压", "tnb>糖尿病");
        // Picked diagnoses are joined with commas in the order they were picked.
        assertEquals("高血压,糖尿病", shown(R.id.diagnosis_edit_txt));
    }

    @Test
    public void hospitalNotListed_isCreatedFromTheTypedName() throws Exception {
        // Tapping the create row for a name not listed fills the field with the typed name itself.
        RecordForms.pickHospital(form, R.id.hospital_layout, "滨江康复医院", "没有包含\"滨江康复医院\"的医院信息，点击创建");
        assertEquals("滨江康复医院", shown(R.id.et_visit_hospital));
    }

    @Test
    public void diagnosisCreatedTwice_isPickedOnce() throws Exception {
        String create = "肩周炎>没有包含\"肩周炎\"的诊断结果，点击创建";
        RecordForms.pickDiagnoses(form, R.id.rl_diagonse_result, create, create);
        // Creating the same diagnosis twice shows it once, with no comma.
        assertEquals("肩周炎", shown(R.id.diagnosis_edit_txt));
    }

    @Test
    public void newRecordWithTwoPhotos_isSavedAndHandsThemOn() throws Exception {
        GridView grid = form.findViewById(R.id.gv_preview_result);
        // Tapping the first preview cell opens the photo picker; the form is paused and resumed
        // before counting, as coming back from the picker would.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.iv_scale_preview).performClick();
        ArrayList<String> pictures = RecordForms.pickPhotos(form, 2);
        controller.pause().resume();
        // The first cell plus the two picked photos make three; the photos' cells carry their
        // class titles, 处方 and 未分类.
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals("处方", ((TextView) grid.getAdapter().getView(1, null, grid).findViewById(R.id.title)).getText().toString());
        assertEquals("未分类", ((TextView) grid.getAdapter().getView(2, null, grid).findViewById(R.id.title)).getText().toString());

        RecordForms.pickDate(form, R.id.et_in_hospital_date, 2020, 12, 1);
        // With no search text the hospital is picked from the list as it first shows.
        RecordForms.pickHospital(form, R.id.hospital_layout, null, "城东第一医院");
        RecordForms.pickDiagnoses(form, R.id.rl_diagonse_result, "高血压");
        form.findViewById(R.id.title_btn_right).performClick();

        assertTrue(TestServer.waitFor(form::isFinishing, 10000));
        assertEquals(8195, shadowOf(form).getResultCode());
        Intent result = shadowOf(form).getResultIntent();
        assertEquals(pictures, result.getStringArrayListExtra("fileList"));
        JSONObject visit = server.records.visit(result.getStringExtra("visitId"));
        assertEquals("p1001", visit.getString("pid"));
        assertEquals("0", visit.getString("visitType"));
        assertEquals("2020.12.01", visit.getString("startDateTime"));
        // The hospital number comes from the picked hospital's dictionary entry and reaches both
        // the stored visit and the first document in CustomMrInfo.
        assertEquals("400686312", visit.getString("hospitalNo"));
        assertEquals("城东第一医院", visit.getString("hospitalName"));
        assertEquals("高血压", visit.getString("diagnosis"));
        // The new visit is also listed among the member's visits on the server.
        assertTrue(server.records.visitsOf("p1001").contains(visit));
        CustomMrInfo info = (CustomMrInfo) result.getSerializableExtra("customMrInfo");
        assertEquals("400686312", info.getDoucuments().get(0).getHospitalNo());
        assertEquals("2020.12.01", info.getStartDateTime());
    }

    @Test
    public void datesOrDiagnosisMissingOrWrong_showTheMessageAndSendNothing() throws Exception {
        form.findViewById(R.id.title_btn_right).performClick();
        // With nothing filled in, the missing visit date is the first check to fail.
        assertEquals("请选择就诊日期", toast());

        form.findViewById(R.id.rb_in_hospital).performClick();
        // Choosing in-hospital shows the discharge-date row and renames the first date to 入院日期.
        assertEquals(View.VISIBLE, form.findViewById(R.id.out_hospital_linear_layout).getVisibility());
        assertEquals("入院日期", shown(R.id.visit_date_txt));
        RecordForms.pickDate(form, R.id.et_in_hospital_date, 2020, 12, 5);
        RecordForms.pickDate(form, R.id.et_outhospital_date, 2020, 12, 1);
        form.findViewById(R.id.title_btn_right).performClick();
        assertEquals("出院日期不能早于入院日期", toast());

        RecordForms.pickDate(form, R.id.et_outhospital_date, 2020, 12, 9);
        RecordForms.pickDiagnoses(form, R.id.rl_diagonse_result, "高血压");
        // The second pick takes the diagnosis back off, leaving the field empty.
        RecordForms.pickDiagnoses(form, R.id.rl_diagonse_result, "-高血压");
        assertEquals("", shown(R.id.diagnosis_edit_txt));
        form.findViewById(R.id.title_btn_right).performClick();
        assertEquals("请选择诊断结果", toast());

        // After switching back to outpatient, the date set in this field is the one checked
        // against today.
        RecordForms.pickDate(form, R.id.et_in_hospital_date, 2099, 1, 5);
        form.findViewById(R.id.rb_outpatient).performClick();
        form.findViewById(R.id.title_btn_right).performClick();
        assertEquals("就诊日期不能晚于今天", toast());
        // None of the four attempts reached the server.
        assertEquals(0, server.count("/app/clinic_visit/create"));
    }
}
