/*
 * Robolectric tests that fetch data from a local test server through the app's own HTTP helper and
 * URL builder, parse it as the screens do, and feed it to the adapters of the home tab, the member
 * drawer, the doctor list and the medical record screens. They then render rows and check their
 * texts, visibility and icons. setUp starts the server and signs in before every test. The get and
 * post helpers block until the reply's success callback fires or the wait times out. Expected
 * names, counts and dates come from the server's fixed replies.
 */
package com.landatro.chaoyangmrb;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.landatro.chaoyangmrb.common.Constant;
import com.landatro.chaoyangmrb.common.http.BaseEntry;
import com.landatro.chaoyangmrb.common.http.BaseEntryResponse;
import com.landatro.chaoyangmrb.common.http.HttpHelper;
import com.landatro.chaoyangmrb.common.http.UrlWrapper;
import com.landatro.chaoyangmrb.doctor.adapter.DoctorInfoAdapter;
import com.landatro.chaoyangmrb.doctor.vo.DoctorWrapper;
import com.landatro.chaoyangmrb.home.adapter.LoopPagerAdapter;
import com.landatro.chaoyangmrb.home.adapter.MemberAdapter;
import com.landatro.chaoyangmrb.home.adapter.ServiceAdapter;
import com.landatro.chaoyangmrb.home.vo.Advertisement;
import com.landatro.chaoyangmrb.home.vo.Attention;
import com.landatro.chaoyangmrb.home.vo.ServiceInfo;
import com.landatro.chaoyangmrb.mr.adapter.MRecordCategoryAdapter;
import com.landatro.chaoyangmrb.mr.adapter.MRecordListAdapter;
import com.landatro.chaoyangmrb.mr.adapter.SideslipCategoryAdapter;
import com.landatro.chaoyangmrb.mr.ui.MRecordListFragment;
import com.landatro.chaoyangmrb.mr.vo.ClinicVisitRecord;
import com.landatro.chaoyangmrb.mr.vo.DocIndexGroupByDate;
import com.landatro.chaoyangmrb.mr.vo.DocIndexWrapper;
import com.landatro.chaoyangmrb.mr.vo.ReportType;
import com.landatro.chaoyangmrb.mr.vo.VisitRecordWrapper;
import com.landatro.chaoyangmrb.utils.CacheUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.entity.StringEntity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The list adapters of the tabs and the drawer, fed by the server's replies as their screens request them.
 */
@RunWith(RobolectricTestRunner.class)
public class ListAdaptersTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each test starts with the server up and a signed-in session.
        TestServer.start();
        TestServer.signIn();
        context = RuntimeEnvironment.getApplication();
    }

    /** The reply's data of a GET, as the screens send it. */
    private String get(String cmd, String[] keys, String[] values) throws Exception {
        // Slot 0 holds the reply's data and slot 1 a done marker. The marker is kept separate
        // because the data itself may be null. The array lets the anonymous callback write results
        // the method can read.
        final String[] data = new String[2];
        // Only success is overridden, so a failure reply never sets the marker and the wait below
        // fails the test.
        HttpHelper.get(UrlWrapper.getRequestUrl(cmd, keys, values), new BaseEntryResponse(Constant.URIEncoding) {
            @Override
            public void success(BaseEntry baseEntry) {
                data[0] = baseEntry.getData();
                data[1] = "done";
            }
        });
        // The assertion fails the test if waitFor reports that the marker was not set within 10000
        // ms, instead of returning null.
        assertTrue(TestServer.waitFor(() -> data[1] != null, 10000));
        return data[0];
    }

    /** The reply's data of a JSON POST, as the screens send it. */
    private String post(String cmd, JSONObject body) throws Exception {
        final String[] data = new String[2];
        // No query keys are passed, so all parameters travel in the JSON body, sent with
        // Constant.URIEncoding and the application/json MIME type. Unlike get, the response
        // handler here is built without an encoding argument.
        HttpHelper.post(context, UrlWrapper.getRequestUrl(cmd, new String[0], new String[0]),
                new StringEntity(body.toString(), Constant.URIEncoding), ContentType.APPLICATION_JSON.getMimeType(),
                new BaseEntryResponse() {
                    @Override
                    public void success(BaseEntry baseEntry) {
                        data[0] = baseEntry.getData();
                        data[1] = "done";
                    }
                });
        assertTrue(TestServer.waitFor(() -> data[1] != null, 10000));
        return data[0];
    }

    /**
     * Casts the found view to TextView, so a wrong id fails with an exception rather than an
     * assertion message.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Switches the member shown on the server to p1002, then builds the drawer adapter from the
     * attention list and checks that it marks the second member and not the first.
     */
    @Test
    public void drawerMarksTheMemberTheServerNowShows() throws Exception {
        get(UrlWrapper.SWITCH_MEMBER, new String[]{"userId", "pid"}, new String[]{MainApplication.getCurrentUserId(), "p1002"});
        // isCardCount is sent as 1; the member list is under the content key of the reply data.
        String data = get(UrlWrapper.ATTENTIONS, new String[]{"userId", "isCardCount"}, new String[]{MainApplication.getCurrentUserId(), "1"});
        // The list is saved to the cache and read back, so the adapter gets the cached copy rather
        // than the parsed list itself.
        CacheUtils.saveAttentions(context, new ArrayList<>(JSON.parseArray(JSON.parseObject(data).getString("content"), Attention.class)));

        MemberAdapter adapter = new MemberAdapter(context);
        adapter.setData(CacheUtils.getAttentions(context));
        FrameLayout parent = new FrameLayout(context);
        // Three members; index 1 is the one switched to, and index 0 is another.
        assertEquals(3, adapter.getCount());
        View first = adapter.getView(0, null, parent), second = adapter.getView(1, null, parent);
        assertEquals("张伟", text(first, R.id.tv_memberName));
        // The check mark is expected to be INVISIBLE, not GONE, on rows that are not selected.
        assertEquals(View.INVISIBLE, first.findViewById(R.id.iv_memberChecked).getVisibility());
        assertEquals("李娜", text(second, R.id.tv_memberName));
        assertEquals(View.VISIBLE, second.findViewById(R.id.iv_memberChecked).getVisibility());
    }

    /**
     * Fetches the ads for one location code and the home services, then checks the pager size,
     * that clicking page 1 reports that ad's target URL, and the first service row's title and
     * description.
     */
    @Test
    public void homeShowsTheServersAdsAndServices() throws Exception {
        List<Advertisement> ads = JSON.parseArray(get(UrlWrapper.HOME_AD_PAGE, new String[]{"locationCode"},
                new String[]{"MB_AN_HP_400686312"}), Advertisement.class);
        LoopPagerAdapter pager = new LoopPagerAdapter(context, ads);
        final String[] clicked = new String[1];
        // The listener stores the target URL it receives so the click can be checked below.
        pager.setOnLoopPagerClickListener(targetUrl -> clicked[0] = targetUrl);
        assertEquals(2, pager.getCount());
        // Position 1 must map to the second ad: the click must report ads.get(1)'s URL, not the
        // first ad's.
        ImageView page = (ImageView) pager.instantiateItem(new FrameLayout(context), 1);
        page.performClick();
        assertEquals(ads.get(1).getTargetUrl(), clicked[0]);
        // Also pins the fixture URL, so a swapped or empty target fails even if both ads shared a
        // mapping error.
        assertTrue(clicked[0].endsWith("/h5/ad/ad2.html"));

        ServiceAdapter services = new ServiceAdapter(context);
        // The service list is requested for member p1001 with serviceVersion 1.2.0.
        services.setData(JSON.parseArray(get(UrlWrapper.HOME_SERVICE_ALL, new String[]{"userId", "pid", "serviceVersion"},
                new String[]{MainApplication.getCurrentUserId(), "p1001", "1.2.0"}), ServiceInfo.class));
        assertEquals(3, services.getCount());
        View row = services.getView(0, null, new FrameLayout(context));
        assertEquals("预约挂号", text(row, R.id.tv_serviceTitle));
        assertEquals("在线预约各科室门诊号源", text(row, R.id.tv_serviceDes));
    }

    /**
     * Loads page 1 of the doctor list for p1001 and checks every field of row 1, plus the visit
     * counts of rows 0 and 1, each rendered as a number followed by 次.
     */
    @Test
    public void doctorRowsShowWhomTheMemberSawAndHowOften() throws Exception {
        DoctorInfoAdapter adapter = new DoctorInfoAdapter(context);
        // addDatas takes the whole parsed wrapper, not a list.
        adapter.addDatas(JSON.parseObject(get(UrlWrapper.DOCTOR_LIST, new String[]{"pid", "currentPage"},
                new String[]{"p1001", "1"}), DoctorWrapper.class));
        View row = adapter.getView(1, null, new FrameLayout(context));
        assertEquals("孙丽", text(row, R.id.tv_doctor_name));
        assertEquals("副主任医师", text(row, R.id.tv_doctor_level));
        assertEquals("普通外科", text(row, R.id.tv_doctor_office));
        assertEquals("城东第一医院", text(row, R.id.tv_doctor_hospital));
        assertEquals("1次", text(row, R.id.tv_doctor_count));
        assertEquals("3次", text(adapter.getView(0, null, new FrameLayout(context)), R.id.tv_doctor_count));
    }

    @Test
    public void visitRowReusedForAVisitNotUploading_stopsShowingTheUpload() throws Exception {
        JSONObject body = new JSONObject();
        body.put("currentPage", 1);
        body.put("userId", MainApplication.getCurrentUserId());
        body.put("pid", "p1001");
        List<ClinicVisitRecord> visits = JSON.parseObject(post(UrlWrapper.MR_VISIT_RECORD_LIST, body), VisitRecordWrapper.class).getContent();
        MRecordListAdapter adapter = new MRecordListAdapter(context);
        // A fragment instance is given to the adapter before data is set.
        adapter.setmRecordListFragment(MRecordListFragment.newInstance());
        adapter.setData(visits);
        // Marks the first visit as uploading through the fragment's static list, which the adapter
        // is expected to check when binding a row.
        MRecordListFragment.uploadFlagList.add(visits.get(0).getVisitId());
        // The list is static, so finally clears it to keep the flag from leaking into other tests.
        try {
            FrameLayout parent = new FrameLayout(context);
            View row = adapter.getView(0, null, parent);
            // The drawable is captured before the row is reused, so the same animation object can
            // be checked after rebinding.
            AnimationDrawable upload = (AnimationDrawable) ((ImageView) row.findViewById(R.id.iv_upload_flag_conver)).getDrawable();
            assertEquals(View.VISIBLE, row.findViewById(R.id.rl_upload_flag_conver).getVisibility());
            assertTrue(upload.isRunning());
            // Passing the row as convertView for position 1, a visit not in the upload list, must
            // return the same view with the overlay hidden and its animation stopped.
            assertEquals(row, adapter.getView(1, row, parent));
            assertEquals(View.GONE, row.findViewById(R.id.rl_upload_flag_conver).getVisibility());
            assertFalse(upload.isRunning());
        } finally {
            MRecordListFragment.uploadFlagList.clear();
        }
    }

    /**
     * Requests categories for report types 1 and 5 and checks the expandable list: two groups in
     * reply order, the first with its count and no children, the second with its icon and three
     * classes, the first of which is checked.
     */
    @Test
    public void categoriesGroupTheMembersDocumentsByTypeAndClass() throws Exception {
        JSONObject body = new JSONObject();
        body.put("currentPage", 1);
        body.put("userId", MainApplication.getCurrentUserId());
        body.put("pid", "p1001");
        // reportTypes is sent as a JSON array of strings, not numbers.
        body.put("reportTypes", JSONArray.parseArray("[\"1\",\"5\"]"));
        MRecordCategoryAdapter adapter = new MRecordCategoryAdapter(context);
        adapter.setData(JSON.parseArray(post(UrlWrapper.MR_VISIT_RECORD_CATEGORY, body), ReportType.class));

        FrameLayout parent = new FrameLayout(context);
        assertEquals(2, adapter.getGroupCount());
        View recipes = adapter.getGroupView(0, true, null, parent);
        assertEquals("处方", text(recipes, R.id.tv_report_category));
        assertEquals("5", text(recipes, R.id.tv_report_category_count));
        assertEquals(0, adapter.getChildrenCount(0));
        View tests = adapter.getGroupView(1, true, null, parent);
        assertEquals("检验", text(tests, R.id.tv_report_category));
        // shadowOf exposes the resource id the drawable was created from, which lets the icon be
        // checked without comparing drawables.
        assertEquals(R.mipmap.reporttype_inspect,
                shadowOf(((ImageView) tests.findViewById(R.id.iv_report_category)).getDrawable()).getCreatedFromResId());
        assertEquals(3, adapter.getChildrenCount(1));
        View blood = adapter.getChildView(1, 0, false, null, parent);
        assertEquals("血常规", text(blood, R.id.tv_report_category));
        assertEquals("3", text(blood, R.id.tv_report_category_count));
    }

    /**
     * Fetches documents of report type 2 and class DR, groups them with groupDocIndexByDate, and
     * checks two date groups, newest first and formatted with dots, with the chest DR report under
     * the older date.
     */
    @Test
    public void categoryDrawerListsTheClassesDocumentsByVisitDate() throws Exception {
        JSONObject body = new JSONObject();
        body.put("currentPage", 1);
        body.put("pid", "p1001");
        body.put("reportClass", "DR");
        body.put("reportType", "2");
        DocIndexWrapper wrapper = JSON.parseObject(post(UrlWrapper.MR_SELECT_BY_REPORTTYPE, body), DocIndexWrapper.class);
        SideslipCategoryAdapter adapter = new SideslipCategoryAdapter(context);
        // The class code DR is passed to setData along with the grouped data.
        adapter.setData(DocIndexGroupByDate.groupDocIndexByDate(wrapper.getContent()), "DR");

        FrameLayout parent = new FrameLayout(context);
        assertEquals(2, adapter.getGroupCount());
        assertEquals("2025.06.09", text(adapter.getGroupView(0, true, null, parent), R.id.tv_report_category));
        assertEquals("2022.07.07", text(adapter.getGroupView(1, true, null, parent), R.id.tv_report_category));
        assertEquals("胸部DR检查报告", text(adapter.getChildView(1, 0, true, null, parent), R.id.tv_report_category));
    }
}
