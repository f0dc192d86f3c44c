/*
 * Tests the report viewer DiagnoseReportScanActivity under Robolectric against a StubServer that
 * setUp starts and signs into for each test. Helpers build the documents as the server lists them
 * (docIndexes, also used by the DICOM viewer test), create self-made pictures, and open the viewer
 * either on a given list (mode 0, pictures editable) or on one report type of a visit (mode 2),
 * which makes the viewer fetch the pages itself. Every read or change of server.records in the
 * helpers is done inside synchronized(server.accounts), the lock held around the server's shared
 * data while its thread may be answering requests. The tests cover paging, delete and reclassify,
 * sharing, web page errors, a second page of results, and the network check before opening DICOM
 * images.
 */
package com.landatro.chaoyangmrb.mr.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.landatro.chaoyangmrb.R;
import com.landatro.chaoyangmrb.TestServer;
import com.landatro.chaoyangmrb.common.Constant;
import com.landatro.chaoyangmrb.common.UrlUtils;
import com.landatro.chaoyangmrb.common.popup.SharePanelPopup;
import com.landatro.chaoyangmrb.common.view.TagGroup;
import com.landatro.chaoyangmrb.mr.vo.ClinicVisitRecord;
import com.landatro.chaoyangmrb.mr.vo.DocIndex;
import com.tencent.tauth.Tencent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import stubserver.StubServer;

/**
 * 报告浏览：翻页、删除与重新分类自建病历的图片、分享；没有报告的就诊、删除失败、非Wi-Fi下看影像
 */
@RunWith(RobolectricTestRunner.class)
public class DiagnoseReportScanActivityTest {

    /**
     * Fresh for each test, from setUp.
     */
    private StubServer server;
    private DiagnoseReportScanActivity activity;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        TestServer.signIn();
    }

    /** The documents as the server lists them to the app. */
    static ArrayList<DocIndex> docIndexes(StubServer server, String... docIds) {
        ArrayList<DocIndex> list = new ArrayList<>();
        // Held while reading the records, so the server's thread cannot change them in the middle.
        synchronized (server.accounts) {
            for (String docId : docIds) {
                JSONObject docIndex = server.records.docIndex(server.records.doc(docId), UrlUtils.getServerUrl());
                list.add(JSON.parseObject(docIndex.toJSONString(), DocIndex.class));
            }
        }
        return list;
    }

    /** Three pictures of a self-made visit of the current member. */
    private String[] selfMadePictures() {
        synchronized (server.accounts) {
            JSONObject visit = server.records.newVisit("10001", "p1001");
            visit.put("startDateTime", "2026.12.01");
            visit.put("hospitalNo", "");
            String[] ids = new String[3];
            for (int i = 0; i < ids.length; i++) {
                ids[i] = server.records.addPicture(visit.getString("visitId"), "", "", "1", new byte[]{1}).getString("docId");
            }
            return ids;
        }
    }

    /** Opens the viewer on documents as the visit details do (mode 0, pictures can be changed). */
    private void open(ArrayList<DocIndex> docs) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("docIndexes", docs);
        bundle.putInt("currentPos", 0);
        bundle.putBoolean(Constant.IS_OPERATE_REPORT_PHOTO, true);
        start(bundle);
    }

    /** Opens the viewer on a visit's documents of one type as the record list does (mode 2). */
    private void openType(String visitId, String reportType, int reportCount) {
        Bundle bundle = new Bundle();
        bundle.putInt("enterflag", 2);
        bundle.putString("reportType", reportType);
        bundle.putInt("reportCount", reportCount);
        synchronized (server.accounts) {
            JSONObject record = server.records.record(server.records.visit(visitId), server.accounts.patient("p1001"));
            bundle.putSerializable("clinicVisitRecord", JSON.parseObject(record.toJSONString(), ClinicVisitRecord.class));
        }
        start(bundle);
    }

    /**
     * Replaces the activity field, so helpers and asserts always act on the viewer opened most
     * recently; one test opens three in turn.
     */
    private void start(Bundle bundle) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DiagnoseReportScanActivity.class).putExtras(bundle);
        activity = Robolectric.buildActivity(DiagnoseReportScanActivity.class, intent).setup().get();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Idling the main looper runs work the positive button posts, so its effects are visible when
     * confirm returns.
     */
    private void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A negative type clears the active network to simulate being offline; any other type installs
     * a connected network of that type, e.g. TYPE_MOBILE for being off Wi-Fi.
     */
    private static void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void selfMadePictures_deleteOne_reclassifyAnother() throws Exception {
        String[] ids = selfMadePictures();
        open(docIndexes(server, ids));
        assertEquals("1/3", text(R.id.page_pos));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_delete_classify).getVisibility());
        ((ViewPager) activity.findViewById(R.id.vp_diagnose_report_scan)).setCurrentItem(1);
        assertEquals("2/3", text(R.id.page_pos));

        // Deleting the second of three pictures goes through the server, so the test waits; the
        // counter then reads 2/2 because the viewer stays at index 1, which now holds the former
        // third picture.
        activity.findViewById(R.id.btn_delete).performClick();
        confirm();
        assertTrue(TestServer.waitFor(() -> "2/2".equals(text(R.id.page_pos)), 10000));
        assertEquals("p1001", server.last("/app/clinic_visit/deleteImg").param("pid"));
        synchronized (server.accounts) {
            assertFalse(server.records.docs.containsKey(ids[1]));
        }

        // the third picture now shows: made a CT examination
        activity.findViewById(R.id.btn_classify).performClick();
        activity.findViewById(R.id.cb_inspect).performClick();
        TagGroup tags = activity.findViewById(R.id.tg_reclassify);
        assertEquals("CT", ((TagGroup.TagView) tags.getChildAt(2)).getTagViewText().toString());
        tags.getChildAt(2).performClick();
        assertTrue(TestServer.waitFor(() -> "图片_CT检查".equals(text(R.id.tv_report_type)), 10000));
        synchronized (server.accounts) {
            assertEquals("2", server.records.docs.get(ids[2]).getString("reportType"));
            assertEquals("CT", server.records.docs.get(ids[2]).getString("reportClass"));
        }
        // The bar stays because the reclassified picture is still a self-made one.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_delete_classify).getVisibility());
    }

    @Test
    public void visitDocumentsOfAType_pageAndShareToQq() throws Exception {
        // Visit v1003 has two documents of type 1; the type label follows the page being shown.
        openType("v1003", "1", 2);
        assertTrue(TestServer.waitFor(() -> "1/2".equals(text(R.id.page_pos)), 10000));
        assertEquals("血常规检验报告", text(R.id.tv_report_type));
        ((ViewPager) activity.findViewById(R.id.vp_diagnose_report_scan)).setCurrentItem(1);
        assertEquals("2/2", text(R.id.page_pos));
        assertEquals("尿常规检验报告", text(R.id.tv_report_type));

        // Registering a package with the QQ package name makes the app see QQ as installed, so the
        // QQ share path is taken.
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(qq);
        activity.findViewById(R.id.title_btn_right).performClick();
        SharePanelPopup panel = ReflectionHelpers.getField(activity, "sharePanelPopup");
        panel.getContentView().findViewById(R.id.tv_share_qq).performClick();

        // The share parameters recorded on the activity's Tencent instance, read by reflection.
        Bundle shared = ((Tencent) ReflectionHelpers.getField(activity, "mTencent")).getShareParams();
        assertEquals("我用「示例应用」分享了一份检验报告，点击查看", shared.getString("title"));
        // The share record is posted asynchronously; its URL equals the shared target URL without
        // the reportName parameter, and the test then waits for the server to store the share
        // under the returned id.
        assertTrue(TestServer.waitFor(() -> server.last("/app/shareCtrl/add_share_record") != null, 10000));
        JSONObject record = server.last("/app/shareCtrl/add_share_record").json();
        assertEquals("r1008", record.getString("doc_index_id"));
        assertEquals("3", record.getString("share_plat"));
        assertEquals(shared.getString("targetUrl").replace("&reportName=1", ""), record.getString("share_url"));
        assertTrue(TestServer.waitFor(() -> server.accounts.shares.containsKey(record.getString("share_id")), 10000));
    }

    @Test
    public void pictureAndWebPage_barFollowsPage_localPictureDeleted() throws Exception {
        // a picture taken but not yet uploaded, then a prescription page
        DocIndex local = new DocIndex();
        local.setLocalTempPath("/sdcard/mr/photo_1.jpg");
        local.setDataResource(2);
        local.setExistFlag(1);
        local.setFileType("1");
        local.setReportType("-1");
        local.setReportName("图片_未分类_待上传");
        ArrayList<DocIndex> docs = docIndexes(server, "r1002");
        docs.add(0, local);
        open(docs);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_delete_classify).getVisibility());
        ViewPager pager = activity.findViewById(R.id.vp_diagnose_report_scan);
        pager.setCurrentItem(1);
        // The bar follows the current page: shown on the local picture, hidden on the web page.
        assertEquals(View.GONE, activity.findViewById(R.id.ll_delete_classify).getVisibility());

        // Deleting the local picture removes it on the device only: one page remains, the
        // prescription page, and no deleteImg request reaches the server.
        pager.setCurrentItem(0);
        activity.findViewById(R.id.btn_delete).performClick();
        confirm();
        assertEquals("1/1", text(R.id.page_pos));
        assertEquals("门诊处方", text(R.id.tv_report_type));
        assertEquals(0, server.count("/app/clinic_visit/deleteImg"));
    }

    /** A load of the report page (mainFrame) or of one of its images. */
    private static WebResourceRequest load(boolean mainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse("http://127.0.0.1/h5/report/r1002.html"); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return new HashMap<>(); }
        };
    }

    @Test
    public void reportPage_failedImageKeepsPage_failedPageKeepsErrorView() throws Exception {
        open(docIndexes(server, "r1002"));
        WebView webView = activity.findViewById(R.id.wv_h5);
        View errorHint = activity.findViewById(R.id.error_hint);
        // The WebViewClient callbacks are called by hand in the order of a real load: started,
        // error, finished.
        WebViewClient client = shadowOf(webView).getWebViewClient();
        String url = webView.getUrl();
        // an image of the page fails, the page itself loaded
        client.onPageStarted(webView, url, null);
        // A failed sub-resource such as an image must not replace the page with the error view.
        client.onReceivedError(webView, load(false), null);
        client.onPageFinished(webView, url);
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertEquals(View.GONE, errorHint.getVisibility());

        // the page fails: its error view stays with the retry
        client.onPageStarted(webView, url, null);
        // A main-frame failure must leave the WebView hidden and the error hint visible even after
        // onPageFinished fires.
        client.onReceivedError(webView, load(true), null);
        client.onPageFinished(webView, url);
        assertEquals(View.GONE, webView.getVisibility());
        assertEquals(View.VISIBLE, errorHint.getVisibility());
    }

    @Test
    public void visitWithMoreThanOnePage_swipeOntoTheNextPage() throws Exception {
        String visitId;
        synchronized (server.accounts) {
            JSONObject visit = server.records.newVisit("10001", "p1001");
            visit.put("startDateTime", "2026.12.01");
            visit.put("hospitalNo", "");
            visitId = visit.getString("visitId");
            // Twenty-one documents of one type, enough that the viewer has to request a second
            // page, as the currentPage check below confirms.
            for (int i = 0; i < 21; i++) {
                server.records.addPicture(visitId, "1", "血常规", "1", new byte[]{1});
            }
        }
        openType(visitId, "1", 21);
        assertTrue(TestServer.waitFor(() -> "1/21".equals(text(R.id.page_pos)), 10000));
        ViewPager pager = activity.findViewById(R.id.vp_diagnose_report_scan);
        PagerAdapter firstPage = pager.getAdapter();
        pager.setCurrentItem(20);
        assertEquals("21/21", text(R.id.page_pos));
        // the second page arrives and the pages are built again
        assertTrue(TestServer.waitFor(() -> pager.getAdapter() != firstPage, 10000));
        assertEquals("2", server.last("/app/doc/select_by_report_type").param("currentPage"));
        assertEquals("21/21", text(R.id.page_pos));
    }

    @Test
    public void noDocuments_failedDelete_dicomOffWifi() throws Exception {
        // a visit with no documents of the type: no page
        openType("v1005", "1", 0);
        assertTrue(TestServer.waitFor(() -> server.last("/app/doc/select_by_report_type") != null, 10000));
        // The condition is never true, so this simply waits 300 ms for the reply to be handled
        // before checking that no adapter appeared.
        TestServer.waitFor(() -> false, 300);
        assertNull(((ViewPager) activity.findViewById(R.id.vp_diagnose_report_scan)).getAdapter());
        assertEquals("", text(R.id.page_pos));

        // the picture was deleted elsewhere meanwhile: the server's message, the picture stays
        String[] ids = selfMadePictures();
        open(docIndexes(server, ids));
        // The picture is removed from the server behind the viewer's back, so the delete request
        // fails and the viewer shows the server's message instead of removing the page.
        synchronized (server.accounts) {
            server.records.docs.remove(ids[0]);
        }
        activity.findViewById(R.id.btn_delete).performClick();
        confirm();
        assertTrue(TestServer.waitFor(() -> "图片不存在或已被删除".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertEquals("1/3", text(R.id.page_pos));

        // a CT with images: off Wi-Fi the viewer asks first, offline it does not open
        open(docIndexes(server, "r1006"));
        // On mobile data the viewer asks before opening images; confirming starts
        // DcmImageShowActivity with the document whose image accession number is ACC1006.
        network(ConnectivityManager.TYPE_MOBILE);
        activity.findViewById(R.id.rb_examine_image).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.tip_no_wifi_view_dicom),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        confirm();
        Intent dicom = shadowOf(activity).getNextStartedActivity();
        assertEquals(DcmImageShowActivity.class.getName(), dicom.getComponent().getClassName());
        assertEquals("ACC1006", ((DocIndex) dicom.getSerializableExtra("docIndex")).getImageAccNo());
        // With no network, a toast is shown and no activity is started; idling lets the toast be
        // posted first.
        network(-1);
        activity.findViewById(R.id.rb_examine_image).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.tip_no_internet), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
