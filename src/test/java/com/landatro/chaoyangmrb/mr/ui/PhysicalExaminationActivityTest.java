/*
 * Checks the exam report screen for visit v1005 of patient p1001 against the stub server. openExam
 * builds a ClinicVisitRecord from the stub's data by a JSON round trip and passes it in the
 * intent; next follows the intent the shadow recorded and builds the activity it names. The first
 * test walks from the summary and advice tabs into item details and the scanned report, then
 * shares it and compares the share request with the URL handed to the sharing SDK. The second
 * replaces the summary and advice handlers with ones returning null and checks both tabs stay
 * empty.
 */
package com.landatro.chaoyangmrb.mr.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dorredor.frame.view.HeaderScrollHelper;
import com.alibaba.fastjson.JSONObject;
import com.landatro.chaoyangmrb.R;
import com.landatro.chaoyangmrb.TestServer;
import com.landatro.chaoyangmrb.common.popup.SharePanelPopup;
import com.landatro.chaoyangmrb.mr.adapter.PhysicalExaminationAdapter;
import com.landatro.chaoyangmrb.mr.vo.ClinicVisitRecord;
import com.tencent.tauth.Tencent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

/**
 * 体检报告：摘要、建议、项目明细、原始报告与分享
 */
@RunWith(RobolectricTestRunner.class)
public class PhysicalExaminationActivityTest {

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static ListView list(PhysicalExaminationAdapter adapter, int tab) {
        // The adapter's item for a tab is its page, which exposes its ListView as the scrollable
        // view.
        return (ListView) ((HeaderScrollHelper.ScrollableContainer) adapter.getItem(tab)).getScrollableView();
    }

    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // The target is checked before building, and setup takes the new activity through create,
        // start and resume.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The exam v1005 opened from the member's record list. */
    private static PhysicalExaminationActivity openExam(StubServer server) {
        Bundle bundle = new Bundle();
        synchronized (server.accounts) {
            // The stub's record is read under its lock, and the JSON string round trip turns it
            // into the ClinicVisitRecord the screen expects.
            JSONObject record = server.records.record(server.records.visit("v1005"), server.accounts.patient("p1001"));
            bundle.putSerializable("clinicVisitRecord", JSON.parseObject(record.toJSONString(), ClinicVisitRecord.class));
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhysicalExaminationActivity.class).putExtras(bundle);
        return Robolectric.buildActivity(PhysicalExaminationActivity.class, intent).setup().get();
    }

    @Test
    public void summaryAdviceItemDetails_scannedReportShared() throws Exception {
        StubServer server = TestServer.start();
        TestServer.signIn();
        PhysicalExaminationActivity exam = openExam(server);
        assertEquals("年度健康体检", ((TextView) exam.findViewById(R.id.tv_physical_name)).getText().toString());
        assertEquals("2025.10.18", ((TextView) exam.findViewById(R.id.tv_physical_date)).getText().toString());

        PhysicalExaminationAdapter tabs = (PhysicalExaminationAdapter) ((ViewPager) exam.findViewById(R.id.vp_viewPager)).getAdapter();
        // Only the second tab's title is checked; the lists are read by tab index.
        assertEquals("健康建议", tabs.getPageTitle(1).toString());
        ListView summary = list(tabs, 0), advice = list(tabs, 1);
        // three divisions and two pieces of advice, each list with its tip below
        assertTrue(TestServer.waitFor(() -> summary.getCount() == 4 && advice.getCount() == 3, 10000));
        View row = summary.getAdapter().getView(0, null, summary);
        assertEquals("一般检查", text(row, R.id.tv_name));
        assertEquals("血压偏高；体重指数偏高", text(row, R.id.tv_value));
        assertEquals("低盐饮食，规律作息，每周测量血压，必要时心血管内科就诊。",
                text(advice.getAdapter().getView(0, null, advice), R.id.tv_value));

        // Clicking a summary row opens item details, showing the row's value as its description
        // and listing three items.
        summary.performItemClick(row, 0, 0);
        PhysicalItemDetailsActivity details = next(exam, PhysicalItemDetailsActivity.class);
        assertEquals("血压偏高；体重指数偏高", ((TextView) details.findViewById(R.id.tv_des)).getText().toString());
        ListView items = details.findViewById(R.id.list_view);
        assertTrue(TestServer.waitFor(() -> items.getCount() == 3, 10000));
        View item = items.getAdapter().getView(0, null, items);
        // The first item's name, value, unit and reference range are joined with spaces into one
        // string to compare.
        assertEquals("收缩压 146 mmHg 90-139", text(item, R.id.tv_name) + " " + text(item, R.id.tv_value) + " "
                + text(item, R.id.tv_unit) + " " + text(item, R.id.tv_reference));

        // the scanned report, shared to QQ
        exam.findViewById(R.id.rl_pagerHeader).performClick();
        PhysicalExaminationScanActivity scan = next(exam, PhysicalExaminationScanActivity.class);
        // The page indicator reading 1/1 shows the single scanned page has loaded.
        assertTrue(TestServer.waitFor(() -> "1/1".equals(((TextView) scan.findViewById(R.id.btn_page)).getText().toString()), 10000));
        assertEquals(1, ((ViewPager) scan.findViewById(R.id.vp_viewPager)).getAdapter().getCount());
        scan.findViewById(R.id.title_btn_right).performClick();
        ((SharePanelPopup) ReflectionHelpers.getField(scan, "sharePanelPopup")).getContentView().findViewById(R.id.tv_share_qq).performClick();
        String shared = ((Tencent) ReflectionHelpers.getField(scan, "mTencent")).getShareParams().getString("targetUrl");
        assertTrue(TestServer.waitFor(() -> server.count("/app/shareCtrl/add_share_record") == 1, 10000));
        // The first recorded call to the share path must carry this exam's id and exactly the URL
        // handed to the SDK.
        JSONObject share = server.calls.stream().filter(c -> c.path.equals("/app/shareCtrl/add_share_record")).findFirst().get().json();
        assertEquals("v1005", share.getString("doc_index_id"));
        assertEquals(shared, share.getString("share_url"));
    }

    @Test
    public void examWithoutSummaryOrAdvice_tabsStayEmpty() throws Exception {
        StubServer server = TestServer.start();
        TestServer.signIn();
        // the hospital has no summary and no advice for this exam yet
        server.on("/app/medicalCheckup/get_medical_summary##1.0.5", call -> null);
        server.on("/app/medicalCheckup/get_medical_suggest##1.0.5", call -> null);
        PhysicalExaminationActivity exam = openExam(server);
        assertTrue(TestServer.waitFor(() -> server.count("/app/medicalCheckup/get_medical_summary") == 1
                && server.count("/app/medicalCheckup/get_medical_suggest") == 1, 10000));
        // waitFor on a condition that never holds times out, giving a plain 300 ms for late
        // replies before the lists are read.
        TestServer.waitFor(() -> false, 300);
        PhysicalExaminationAdapter tabs = (PhysicalExaminationAdapter) ((ViewPager) exam.findViewById(R.id.vp_viewPager)).getAdapter();
        // Unlike the filled case, no tip row is added, so both lists stay at zero.
        assertEquals(0, list(tabs, 0).getCount());
        assertEquals(0, list(tabs, 1).getCount());
    }
}
