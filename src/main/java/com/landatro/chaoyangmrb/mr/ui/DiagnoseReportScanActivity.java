/*
 * Shows a swipeable pager of medical report documents, one fragment per document, with a title
 * bar, a one-based position counter and a bottom bar that changes with the current document's
 * type. onCreate picks one of four entry modes from the intent's enterflag: a list passed in, a
 * list loaded page by page by report class, or a list fetched from the server by visit record or
 * by message id. Each of those modes ends in initTitleBar, then initData or initDataAutoNewPage,
 * then initListener. docIndexes and currentPos are the shared state that the page listener and the
 * share, delete and reclassify handlers all index into. Picture documents can be deleted or
 * reclassified on the server, or in a local database while they still have a local temporary path,
 * and the back button reports to the caller whether it should refresh.
 */
package com.landatro.chaoyangmrb.mr.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.landatro.chaoyangmrb.MainApplication;
import com.landatro.chaoyangmrb.R;
import com.landatro.chaoyangmrb.common.Constant;
import com.landatro.chaoyangmrb.common.base.BaseActivity;
import com.landatro.chaoyangmrb.common.db.db.ReportClassifyDbHelper;
import com.landatro.chaoyangmrb.common.enums.ReportTypeEnum;
import com.landatro.chaoyangmrb.common.http.BaseEntry;
import com.landatro.chaoyangmrb.common.http.BaseEntryResponse;
import com.landatro.chaoyangmrb.common.http.HttpHelper;
import com.landatro.chaoyangmrb.common.http.UrlWrapper;
import com.landatro.chaoyangmrb.common.popup.SharePanelPopup;
import com.landatro.chaoyangmrb.common.view.CustomedDialog;
import com.landatro.chaoyangmrb.common.view.CustomerViewPager;
import com.landatro.chaoyangmrb.common.view.ExpandableLayoutForPhotoClassify;
import com.landatro.chaoyangmrb.common.view.TagGroup;
import com.landatro.chaoyangmrb.common.view.TitleBarView;
import com.landatro.chaoyangmrb.common.view.VerticalImageSpan;
import com.landatro.chaoyangmrb.mr.adapter.ViewPagerWithStateFragmentAdpter;
import com.landatro.chaoyangmrb.mr.vo.ClinicVisitRecord;
import com.landatro.chaoyangmrb.mr.vo.CustomDocInfo;
import com.landatro.chaoyangmrb.mr.vo.DocIndex;
import com.landatro.chaoyangmrb.mr.vo.DocIndexWrapper;
import com.landatro.chaoyangmrb.utils.BitmapUtil;
import com.landatro.chaoyangmrb.utils.TencentUtils;
import com.landatro.chaoyangmrb.utils.ToastUtils;
import com.landatro.chaoyangmrb.utils.WxUtils;
import com.orhanobut.logger.Logger;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.dorredor.frame.utils.ApkUtils;
import com.dorredor.frame.utils.NetUtils;
import com.dorredor.frame.utils.SPUtils;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.util.ArrayList;

/**
 * Acts as its own click listener for the bottom buttons and the delete and classify buttons, and
 * as the checked-change listener for the five category checkboxes; initListener wires both after
 * every rebuild of the pager.
 */
public class DiagnoseReportScanActivity extends BaseActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {
    /**
     * Pager holding one fragment per document slot; its adapter is replaced, not updated, whenever
     * the list changes.
     */
    CustomerViewPager vp_diagnose_report_scan;
    LinearLayout ll_radio_group;
    /**
     * docInstruction is bound to the rb_examine_illustration view; handleBottomLayout relabels it
     * as a type explanation or a medication explanation depending on the report type.
     */
    Button rb_examine_tag, docInstruction, rb_examine_image, rb_drug_experience;
    TextView tv_report_type, pagePos;
    private LinearLayout ll_delete_classify;
    private Button btn_delete, btn_classify;
    /**
     * The five category checkboxes in the order medical record, prescription, pathology,
     * examination, lab test, so resetCheckBoxState and page changes can uncheck every box but one
     * in a single loop.
     */
    private ArrayList<CheckBox> checkBoxeArray;
    private CheckBox cb_medical_record, cb_recipe, cb_pathology, cb_inspect, cb_examine;
    private ExpandableLayoutForPhotoClassify expandablelayout;
    private TagGroup tg_reclassify;
    /**
     * Class names for examination and lab-test reports, loaded from resources in initData; they
     * fill the reclassify tag group, and membership of a chosen tag decides which of the two types
     * a picture becomes.
     */
    private String[] inspectAarray;
    private String[] examineArray;
    private LinearLayout ll_dr_des;
    private LinearLayout ll_mr_des;
    private LinearLayout ll_root_view;
    TitleBarView title_bar;
    /**
     * Rebuilt from scratch on every call to initData or initDataAutoNewPage and handed to a new
     * adapter.
     */
    private ArrayList<Fragment> fragmentList = null;
    private ViewPagerWithStateFragmentAdpter viewPagerWithFragmentAdpter;
    /**
     * Documents loaded so far. In the paged modes it can hold fewer entries than the pager has
     * slots, so reads by currentPos are only valid on slots whose page has already arrived.
     */
    private ArrayList<DocIndex> docIndexes;
    private String[] reportTypeArray;
    private CustomedDialog waitDialog;
    /**
     * Index of the visible page; read from the intent, updated on every page selection and clamped
     * after a delete, and read by nearly every handler below.
     */
    private int currentPos = 0;
    private boolean notifyFlag = false;
    private ReportClassifyDbHelper dbHelper;
    /**
     * First page requested in the visit-record mode; later pages are computed from the selected
     * position instead of this field.
     */
    private int currentPage = 1;
    private ClinicVisitRecord clinicVisitRecord;
    /**
     * Local temporary paths of pictures deleted on this screen; they go back to the caller in the
     * result so it can drop them.
     */
    ArrayList<String> localTempPathList = new ArrayList<>();
    private String reportClass;
    private String reportType;
    /**
     * Total number of documents in the report-class mode (enterFlag 1); it sizes the pager so
     * slots exist before their page is loaded, and is -1 when the extra is absent.
     */
    private int reportClassCount;
    /**
     * Total number of documents in the visit-record mode (enterFlag 2); above 20 it switches that
     * mode to placeholder slots, and it defaults to -1.
     */
    private int reportCount;
    /**
     * When true, picture documents show the delete and classify bar.
     */
    private boolean is_operate_report_photo;
    private IWXAPI mWxapi;
    private SharePanelPopup sharePanelPopup;
    /**
     * Id created by parseShareUrl and sent by addShareRecordToServer, so the record call must
     * follow the URL build of the same share.
     */
    private String share_id;
    private Tencent mTencent;
    /**
     * Set after a server-side delete or any reclassify; the back button passes it to the caller.
     */
    private boolean isRefreshMrDetails = false;
    /**
     * Entry mode from the intent: 0 list passed in, 1 paged by report class, 2 loaded by visit
     * record, 3 loaded by message id.
     */
    private int enterFlag = 0;

    @Override
    protected int getLayoutView() {
        return R.layout.activity_diagnose_report_scan;
    }

    /**
     * Binds every view used here. The null and contains checks keep checkBoxeArray at five
     * distinct boxes even if this runs more than once.
     */
    @Override
    public void initWidget() {
        ll_root_view = (LinearLayout) findViewById(R.id.ll_root_view);
        title_bar = (TitleBarView) findViewById(R.id.title_bar);
        vp_diagnose_report_scan = (CustomerViewPager) findViewById(R.id.vp_diagnose_report_scan);
        // Keeps up to two pages on each side of the current one alive, so neighbouring documents
        // are already created when swiped to.
        vp_diagnose_report_scan.setOffscreenPageLimit(2);
        ll_radio_group = (LinearLayout) findViewById(R.id.ll_radio_group);
        rb_examine_tag = (Button) findViewById(R.id.rb_examine_tag);
        docInstruction = (Button) findViewById(R.id.rb_examine_illustration);
        rb_examine_image = (Button) findViewById(R.id.rb_examine_image);
        rb_drug_experience = (Button) findViewById(R.id.rb_drug_experience);
        pagePos = (TextView) findViewById(R.id.page_pos);
        tv_report_type = (TextView) findViewById(R.id.tv_report_type);
        ll_delete_classify = (LinearLayout) findViewById(R.id.ll_delete_classify);
        btn_delete = (Button) findViewById(R.id.btn_delete);
        btn_classify = (Button) findViewById(R.id.btn_classify);
        // Created lazily so repeated calls reuse the same list instead of dropping earlier
        // entries.
        if (checkBoxeArray == null) {
            checkBoxeArray = new ArrayList<>();
        }
        expandablelayout = (ExpandableLayoutForPhotoClassify) findViewById(R.id.expandablelayout);
        cb_medical_record = (CheckBox) findViewById(R.id.cb_medical_record);
        if (!checkBoxeArray.contains(cb_medical_record)) {
            checkBoxeArray.add(cb_medical_record);
        }
        cb_recipe = (CheckBox) findViewById(R.id.cb_recipe);
        if (!checkBoxeArray.contains(cb_recipe)) {
            checkBoxeArray.add(cb_recipe);
        }
        cb_pathology = (CheckBox) findViewById(R.id.cb_pathology);
        if (!checkBoxeArray.contains(cb_pathology)) {
            checkBoxeArray.add(cb_pathology);
        }
        cb_inspect = (CheckBox) findViewById(R.id.cb_inspect);
        if (!checkBoxeArray.contains(cb_inspect)) {
            checkBoxeArray.add(cb_inspect);
        }
        cb_examine = (CheckBox) findViewById(R.id.cb_examine);
        if (!checkBoxeArray.contains(cb_examine)) {
            checkBoxeArray.add(cb_examine);
        }
        tg_reclassify = (TagGroup) findViewById(R.id.tg_reclassify);
        ll_dr_des = (LinearLayout) findViewById(R.id.ll_dr_des);
        ll_mr_des = (LinearLayout) findViewById(R.id.ll_mr_des);
    }

    /**
     * Reads the entry extras and builds the screen for the chosen mode. Modes 0 and 1 build it at
     * once from the passed list; modes 2 and 3 build it only inside the server callback, so until
     * a response arrives the pager is empty and no listeners are attached.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharePanelPopup = new SharePanelPopup(this);
        // docIndexes and currentPos are read in every mode; modes 2 and 3 later overwrite
        // docIndexes with the server's list but keep the passed position.
        Bundle bundle = getIntent().getExtras();
        enterFlag = bundle.getInt("enterflag", 0);
        notifyFlag = bundle.getBoolean("notifyFlag", false);
        docIndexes = (ArrayList<DocIndex>) bundle.getSerializable("docIndexes");
        currentPos = bundle.getInt("currentPos", 0);
        // Only this flag lets picture documents be deleted or reclassified from this screen.
        is_operate_report_photo = bundle.getBoolean(Constant.IS_OPERATE_REPORT_PHOTO, false);
        switch (enterFlag) {
            case 0://默认，使用传入的列表
                initTitleBar();
                initData();
                initListener();
                break;
            case 1://按报告类别分页加载
                // The same reportCount extra is stored in reportClassCount here and in reportCount
                // in mode 2, and each mode reads only its own field afterwards.
                reportClassCount = bundle.getInt("reportCount", -1);
                reportClass = bundle.getString("reportClass");
                reportType = bundle.getString("reportType");
                initTitleBar();
                initDataAutoNewPage(reportClassCount);
                initListener();
                break;
            case 2://按就诊记录从服务器加载
                reportType = bundle.getString("reportType");
                reportCount = bundle.getInt("reportCount", -1);
                clinicVisitRecord = (ClinicVisitRecord) bundle.getSerializable("clinicVisitRecord");
                // currentPage is still 1 here, so the first response replaces docIndexes instead
                // of appending to it.
                getDocIndexesByServer(clinicVisitRecord, reportType, currentPage);
                break;
            case 3: //按消息id从服务器加载
                String msgId = bundle.getString("msgId");
                getDocIndexesByServer(msgId);
                break;

            default:
                break;
        }
        // Gives the examination and lab-test checkboxes their initial collapsed style with the
        // down arrow; both checkboxes must already be bound when these run.
        setTagStyle(cb_inspect, "检查", R.color.mr_clssify_tag_normal, R.mipmap.report_classify_down, R.drawable.mr_classify_tag_normal);
        setTagStyle(cb_examine, "检验", R.color.mr_clssify_tag_normal, R.mipmap.report_classify_down, R.drawable.mr_classify_tag_normal);
    }

    /**
     * Loads the documents attached to one message and shows them as a plain, unpaged list. The
     * response data replaces docIndexes wholesale, then the full non-paged setup runs.
     */
    private void getDocIndexesByServer(String msgId) {
        //get请求时第一个参数地址不用加服务器地址
        HttpHelper.get(UrlWrapper.getRequestUrl("/app/message/get_docs##1.2.2##", new String[] {"msgId"}, new String[] {msgId}),
                new BaseEntryResponse(Constant.URIEncoding) {
                    @Override
                    public void success(BaseEntry baseEntry) {
                        String data = baseEntry.getData();
                        // The data string is JSON whose content field holds the document list.
                        DocIndexWrapper docIndexWrapper = JSON.parseObject(data, DocIndexWrapper.class);
                        docIndexes = (ArrayList<DocIndex>) docIndexWrapper.getContent();
                        initTitleBar();
                        initData();
                        initListener();
                    }
                });
    }

    /**
     * Requests one page of a visit's documents of one report type, sending visit id, patient id,
     * hospital number, type and page number as query parameters. It serves both the first load in
     * mode 2 and later placeholder loads from onPageSelected.
     */
    private void getDocIndexesByServer(final ClinicVisitRecord clinicVisitRecord, String reportType, int currentPage) {
        final String visitId = clinicVisitRecord.getVisitId();
        final String patientId = clinicVisitRecord.getPatientId();
        final String hospitalNo = clinicVisitRecord.getHospitalNo();
        //get请求时第一个参数地址不用加服务器地址
        HttpHelper.get(UrlWrapper.getRequestUrl("/app/doc/select_by_report_type##1.2.2##",
                new String[] {"visitId", "patientId", "hospitalNo", "reportType", "currentPage"},
                new String[] {visitId, patientId, hospitalNo, reportType, String.valueOf(currentPage)}),
                new BaseEntryResponse("utf-8") {
                    @Override
                    public void success(BaseEntry baseEntry) {
                        String data = baseEntry.getData();
                        DocIndexWrapper docIndexWrapper = JSON.parseObject(data, DocIndexWrapper.class);
                        // A null wrapper or an empty page leaves docIndexes as it was, but
                        // showDateAndUI still runs so the pager reflects the current list.
                        if (docIndexWrapper != null) {
                            ArrayList<DocIndex> content = docIndexWrapper.getContent();
                            if (content != null && content.size() > 0) {
                                // The parameter, not the field, decides. Page 1 replaces the list;
                                // later pages are appended so earlier indexes keep their
                                // documents, e.g. after pages 1 and 2 of 20 items each, indexes 0
                                // to 39 are filled.
                                if (currentPage == 1) {
                                    docIndexes = content;
                                } else {
                                    docIndexes.addAll(content);
                                }

                            }
                        }
                        // Rebuilds title, pager and listeners after every response, keeping
                        // currentPos.
                        showDateAndUI();
                    }
                });
    }

    /**
     * Chooses between the plain pager and the placeholder pager for the visit-record and message
     * modes, then attaches the title bar and listeners around it.
     */
    private void showDateAndUI() {
        initTitleBar();
        // Only mode 2 with more than 20 documents needs placeholder slots, since a server page
        // holds 20. Example: reportCount 45 after page 1 gives 45 slots with the first 20 real;
        // reportCount 15 uses the plain list of what arrived.
        if (enterFlag == 2 && reportCount > 20) {
            initDataAutoNewPage(reportCount);
        } else {
            initData();
        }
        initListener();
    }

    /**
     * Builds one fragment per loaded document, hands them to a fresh adapter, restores the current
     * page and refreshes the counter and bottom bar. It also loads the type and class-name arrays
     * used by reclassify and the tag handler. A null list leaves the pager and arrays untouched.
     */
    private void initData() {
        reportTypeArray = getResources().getStringArray(R.array.reportTypeArray);
        inspectAarray = getResources().getStringArray(R.array.inspectArray);
        examineArray = getResources().getStringArray(R.array.examineArray);
        if (docIndexes != null) {
            fragmentList = new ArrayList<>();
            for (DocIndex docIndex : docIndexes) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("docIndex", docIndex);
                // Any existFlag other than 0 gets the document viewer fragment; both kinds receive
                // the document under the "docIndex" key.
                if (docIndex.getExistFlag() == 0) {//0表示网页
                    DocumentWebPageFragment documentWebPageFragment = new DocumentWebPageFragment();
                    documentWebPageFragment.setArguments(bundle);
                    fragmentList.add(documentWebPageFragment);
                } else {
                    DocumentShowFragment documentShowFragment = new DocumentShowFragment();
                    documentShowFragment.setArguments(bundle);
                    fragmentList.add(documentShowFragment);
                }
            }
            // A new adapter on every call drops the pages of the previous build, which is why the
            // delete handler keeps its own reference to the deleted page.
            viewPagerWithFragmentAdpter = new ViewPagerWithStateFragmentAdpter(getSupportFragmentManager(),
                    fragmentList, null);
            vp_diagnose_report_scan.setAdapter(viewPagerWithFragmentAdpter);
            // Set after the adapter so the position refers to the new pages; with a shorter list
            // the caller must already have clamped currentPos.
            vp_diagnose_report_scan.setCurrentItem(currentPos);
            showPosition();
            handleBottomLayout();
        }
    }

    /**
     * Builds count pager slots: the first docIndexes.size() hold real documents and the rest are
     * placeholders flagged updateNewPage, which trigger a page load when selected. Example: count
     * 45 with 20 loaded gives 20 document fragments and 25 placeholders; after page 2 arrives the
     * rebuild gives 40 and 5. Unlike initData it does not load the class-name arrays.
     */
    private void initDataAutoNewPage(int count) {
        if (docIndexes != null) {
            fragmentList = new ArrayList<>();
            // The loop runs to count, not to the list size, so a count of -1, the default for a
            // missing extra, builds no slots, and documents beyond count get none either.
            for (int i = 0; i < count; i++) {
                if (i < docIndexes.size()) {
                    DocIndex docIndex = docIndexes.get(i);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("docIndex", docIndex);
                    if (docIndex.getExistFlag() == 0) {//0表示网页
                        DocumentWebPageFragment documentWebPageFragment = new DocumentWebPageFragment();
                        documentWebPageFragment.setArguments(bundle);
                        fragmentList.add(documentWebPageFragment);
                    } else {
                        DocumentShowFragment documentShowFragment = new DocumentShowFragment();
                        documentShowFragment.setArguments(bundle);
                        fragmentList.add(documentShowFragment);
                    }
                } else {
                    // Placeholders carry no document, only the flag that onPageSelected reads.
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("updateNewPage", true);
                    // The placeholder kind follows the mode's report type: type "5" uses the web
                    // page fragment, any other type the document viewer.
                    if ("5".equals(reportType)) {
                        DocumentWebPageFragment documentWebPageFragment = new DocumentWebPageFragment();
                        documentWebPageFragment.setArguments(bundle);
                        fragmentList.add(documentWebPageFragment);
                    } else {
                        DocumentShowFragment documentShowFragment = new DocumentShowFragment();
                        documentShowFragment.setArguments(bundle);
                        fragmentList.add(documentShowFragment);
                    }
                }

            }
            // Created empty and filled through setData with the total, so the pager reports count
            // pages rather than the number of loaded documents.
            viewPagerWithFragmentAdpter = new ViewPagerWithStateFragmentAdpter(getSupportFragmentManager());
            vp_diagnose_report_scan.setAdapter(viewPagerWithFragmentAdpter);
            viewPagerWithFragmentAdpter.setData(fragmentList, count);
            vp_diagnose_report_scan.setCurrentItem(currentPos);
            // Counter against the total, e.g. currentPos 20 with count 45 shows "21/45".
            showPositionAutoNewPage(count);
            handleBottomLayout();
        }
    }

    private void initListener() {
        // Called again after every rebuild; setOnClickListener and setOnCheckedChangeListener
        // replace the earlier listener on each view rather than adding a second one.
        rb_examine_tag.setOnClickListener(this);
        docInstruction.setOnClickListener(this);
        rb_examine_image.setOnClickListener(this);
        btn_delete.setOnClickListener(this);
        btn_classify.setOnClickListener(this);
        cb_medical_record.setOnCheckedChangeListener(this);
        cb_recipe.setOnCheckedChangeListener(this);
        cb_pathology.setOnCheckedChangeListener(this);
        cb_inspect.setOnCheckedChangeListener(this);
        cb_examine.setOnCheckedChangeListener(this);

        // setOnPageChangeListener keeps a single listener, so repeated initListener calls do not
        // stack page handlers.
        vp_diagnose_report_scan.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Stored first because showPosition, handleBottomLayout and every later handler
                // read currentPos.
                currentPos = position;
                // Plain-list modes 0 and 3 refresh everything from the selected document; paged
                // modes 1 and 2 only request a missing page and refresh the counter and bottom
                // bar.
                switch (enterFlag) {
                    case 0:
                    case 3:
                        showPosition();
                        handleBottomLayout();
                        // In modes 0 and 3 every slot is a loaded document, so indexing by
                        // position stays within the list.
                        DocIndex docIndex = docIndexes.get(currentPos);
                        if (docIndex != null) {
                            setTitleBarTitle(docIndex);
                            String localTempPath = docIndex.getLocalTempPath();
                            // Documents without a local temporary path show the share button and
                            // their server report name; otherwise the label set by
                            // classifySingleMrPhotoToServer is restored if one was stored on the
                            // document.
                            if (TextUtils.isEmpty(localTempPath)) {
                                title_bar.getBtnRight().setVisibility(View.VISIBLE);
                                tv_report_type.setText(docIndex.getReportName());
                            } else {//有本地临时路径的图片不可分享
                                title_bar.getBtnRight().setVisibility(View.INVISIBLE);
                                String localTempReportName = docIndex.getLocalTempReportName();
                                if (!TextUtils.isEmpty(localTempReportName)) {
                                    tv_report_type.setText(localTempReportName);
                                }
                            }
                            // Collapses the reclassify panel and clears tag and checkbox
                            // selections so a new page starts without the previous page's choice;
                            // each box unchecked here fires onCheckedChanged with false.
                            expandablelayout.setVisibility(View.GONE);
                            if (is_operate_report_photo && docIndex.getDataResource() == 2) { //只有可操作的图片才有删除分类功能
                                ll_delete_classify.setVisibility(View.VISIBLE);
                            }
                            for (int i = 0; i < tg_reclassify.getChildCount(); i++) {
                                tg_reclassify.setTagViewUnChecked(i);
                            }
                            for (CheckBox checkBox : checkBoxeArray) {
                                if (checkBox.isChecked()) {
                                    checkBox.setChecked(false);
                                }
                            }
                        }
                        break;
                    case 1:
                        // Only placeholder slots carry updateNewPage true; real documents have no
                        // such key, so getBoolean returns false for them.
                        Fragment fragment1 = viewPagerWithFragmentAdpter.getItem(position);
                        boolean updateNewPage1 = fragment1.getArguments().getBoolean("updateNewPage");
                        if (updateNewPage1) {//加载新的一页数据
                            // Example: selecting slot 45 requests page 45 / 20 + 1 = 3, which
                            // covers indexes 40 to 59; slot 20 requests page 2.
                            int currentPageRequest = position / 20 + 1;//每页20笔自动分页
                            getReportListByClass(currentPageRequest);
                        }
                        // Report-class mode counts against reportClassCount so unloaded slots are
                        // included in the total.
                        showPositionAutoNewPage(reportClassCount);
                        handleBottomLayout();
                        break;
                    case 2:
                        // Also reached when mode 2 used the plain list; those fragments have no
                        // flag, so no request is made.
                        Fragment fragment2 = viewPagerWithFragmentAdpter.getItem(position);
                        boolean updateNewPage2 = fragment2.getArguments().getBoolean("updateNewPage");
                        if (updateNewPage2) {//加载新的一页数据
                            int currentPageRequest = position / 20 + 1;//每页20笔自动分页
                            getDocIndexesByServer(clinicVisitRecord, reportType, currentPageRequest);
                        }
                        showPositionAutoNewPage(reportCount);
                        handleBottomLayout();
                        break;

                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Only onChecked acts; append, delete and uncheck events from the tag group are ignored.
        tg_reclassify.setOnTagChangeListener(new TagGroup.OnTagChangeListener() {
            @Override
            public void onAppend(TagGroup tagGroup, String tag) {

            }

            @Override
            public void onDelete(TagGroup tagGroup, String tag) {

            }

            // A class tag chosen from the reclassify panel. Membership in inspectAarray or
            // examineArray decides whether the picture becomes type "2" (examination) or "1" (lab
            // test), with the tag itself as the class.
            @Override
            public void onChecked(TagGroup tagGroup, String tag) {
                // Reads the document on the current page, so the tag applies to whatever page is
                // visible.
                DocIndex docIndex = docIndexes.get(currentPos);
                String localTempPath = docIndex.getLocalTempPath();
                // The database helper is created on first use and kept for later classifications.
                if (dbHelper == null) {
                    dbHelper = new ReportClassifyDbHelper(DiagnoseReportScanActivity.this);
                }
                if (expandablelayout != null && expandablelayout.isOpened()) {
                    expandablelayout.hide();
                }
                if (arrayIsContainsString(inspectAarray, tag) != null) {
                    // For a picture still held locally the category is written to the local
                    // database first, because classifySingleMrPhotoToServer rebuilds the label by
                    // reading that row back.
                    if (!TextUtils.isEmpty(localTempPath)) {
                        dbHelper.updateByPath(localTempPath, "2", "检查", tag, tag);
                    }
                    // The chosen type's checkbox takes the unnormal colour, grey arrow and
                    // background, while the other one returns to the normal look.
                    setTagStyle(cb_inspect, "检查", R.color.mr_clssify_tag_text_color_unnormal, R.mipmap.report_classify_down_gray,
                            R.drawable.mr_classify_tag_unnormal);
                    setTagStyle(cb_examine, "检验", R.color.mr_clssify_tag_normal, R.mipmap.report_classify_down,
                            R.drawable.mr_classify_tag_bg);
                    classifySingleMrPhotoToServer("2", tag);//localTempPath为空则请求接口改分类
                    expandablelayout.setVisibility(View.GONE);
                }
                // Checked separately rather than with else, so a tag found in both arrays would
                // run both branches.
                if (arrayIsContainsString(examineArray, tag) != null) {
                    if (!TextUtils.isEmpty(localTempPath)) {
                        dbHelper.updateByPath(localTempPath, "1", "检验", tag, tag);
                    }
                    setTagStyle(cb_examine, "检验", R.color.mr_clssify_tag_text_color_unnormal, R.mipmap.report_classify_down_gray,
                            R.drawable.mr_classify_tag_unnormal);
                    setTagStyle(cb_inspect, "检查", R.color.mr_clssify_tag_normal, R.mipmap.report_classify_down,
                            R.drawable.mr_classify_tag_bg);
                    classifySingleMrPhotoToServer("1", tag);//localTempPath为空则请求接口改分类
                    expandablelayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void cancleChecked(TagGroup tagGroup, String tag) {

            }
        });
        // Handles the four share targets from the popup. Each target starts the share and then
        // posts a share record with its own platform code.
        sharePanelPopup.setShareItemClickListener(new SharePanelPopup.ShareItemClickListener() {
            @Override
            public void onShareItemClick(View v) {
                // Built once per click, which also creates the share_id that
                // addShareRecordToServer sends.
                String shareUrl = parseShareUrl();
                switch (v.getId()) {
                    case R.id.tv_share_weixin:
                        // WeChat sharing is offered only when its package is installed; otherwise
                        // a toast is shown and nothing is recorded.
                        if (ApkUtils.isAvilible(DiagnoseReportScanActivity.this, "com.tencent.mm")) {
                            if (mWxapi == null) {
                                mWxapi = WxUtils.registToWx(MainApplication.getContext());
                            }
                            // Shares a web page card whose link is the built URL, with the title
                            // from parseShareTitle, a fixed description and a thumbnail decoded
                            // from a bundled icon.
                            WXWebpageObject webpage = new WXWebpageObject();
                            webpage.webpageUrl = shareUrl;
                            WXMediaMessage msg = new WXMediaMessage(webpage);
                            String shareTitle = parseShareTitle();
                            msg.title = shareTitle;
                            msg.description = getResources().getString(R.string.share_content);
                            Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.mipmap.share_icon);
                            byte[] bytes = BitmapUtil.compressImage(thumb, 300); // 将Bitmap转成字节数组
                            msg.thumbData = bytes;
                            SendMessageToWX.Req req = new SendMessageToWX.Req();
                            req.transaction = "weixin";
                            req.message = msg;
                            // WXSceneSession sends to a chat; the circle branch below uses
                            // WXSceneTimeline to post to Moments.
                            req.scene = SendMessageToWX.Req.WXSceneSession;
                            WxUtils.wxapi.sendReq(req); // 异步接口，需要结果可传递结果类对象进行回调
                            // The shared link keeps the &reportName=1 suffix but the recorded URL
                            // drops it, e.g. "...?a=b&reportName=1" is recorded as "...?a=b".
                            shareUrl = shareUrl.replace("&reportName=1", "");
                            // Platform code "1" here; the circle, QQ and email branches send "2",
                            // "3" and "4".
                            addShareRecordToServer(shareUrl, "1");
                        } else {
                            ToastUtils.showToast("未检测到微信");
                        }
                        break;
                    case R.id.tv_share_circle:
                        if (ApkUtils.isAvilible(DiagnoseReportScanActivity.this, "com.tencent.mm")) {
                            if (mWxapi == null) {
                                mWxapi = WxUtils.registToWx(MainApplication.getContext());
                            }
                            WXWebpageObject webpage2 = new WXWebpageObject();
                            webpage2.webpageUrl = shareUrl;
                            WXMediaMessage msg2 = new WXMediaMessage(webpage2);
                            String shareTitle = parseShareTitle();
                            msg2.title = shareTitle;
                            msg2.description = getResources().getString(R.string.share_content);
                            Bitmap thumb2 = BitmapFactory.decodeResource(getResources(), R.mipmap.share_icon);
                            byte[] bytes2 = BitmapUtil.compressImage(thumb2, 300); // 将Bitmap转成字节数组
                            msg2.thumbData = bytes2;
                            SendMessageToWX.Req req2 = new SendMessageToWX.Req();
                            req2.transaction = "circle";
                            req2.message = msg2;
                            req2.scene = SendMessageToWX.Req.WXSceneTimeline;
                            WxUtils.wxapi.sendReq(req2); // 异步接口，需要结果可传递结果类对象进行回调
                            shareUrl = shareUrl.replace("&reportName=1", "");
                            addShareRecordToServer(shareUrl, "2");
                        } else {
                            ToastUtils.showToast("未检测到微信");
                        }
                        break;
                    case R.id.tv_share_qq:
                        // QQ sharing checks for the QQ package; the record is posted right after
                        // the share starts, before its outcome is known.
                        if (ApkUtils.isAvilible(DiagnoseReportScanActivity.this, "com.tencent.mobileqq")) {
                            shareToTencent(shareUrl);
                            shareUrl = shareUrl.replace("&reportName=1", "");
                            addShareRecordToServer(shareUrl, "3");
                        } else {
                            ToastUtils.showToast("未检测到QQ");
                        }
                        break;
                    case R.id.tv_share_email:
                        // Email needs no install check; the system chooser handles the intent.
                        shareToEmail(shareUrl);
                        shareUrl = shareUrl.replace("&reportName=1", "");
                        addShareRecordToServer(shareUrl, "4");
                        break;
                     default:
                         break;
                }
            }
        });
        sharePanelPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Restores full window opacity, undoing the dimming applied when the share button
                // opened the popup.
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });
    }

    /**
     * Loads one page of the report-class list with a JSON POST carrying page number, current
     * patient id, report class and report type. The response is always appended to docIndexes and
     * the pager rebuilt with reportClassCount slots, keeping currentPos.
     */
    private void getReportListByClass(int currentPage) {
        String currenPid = MainApplication.getCurrentPid();
        JSONObject requestJson = new JSONObject();
        requestJson.put("currentPage", currentPage);
        requestJson.put("pid", currenPid);
        requestJson.put("reportClass", reportClass);
        requestJson.put("reportType", reportType);
        StringEntity stringEntity = new StringEntity(requestJson.toString(), Constant.URIEncoding);
        HttpHelper.post(this, UrlWrapper.getRequestUrl("/app/doc/select_by_report_class##1.0.0.1##", new String[] {}, new String[] {}),
                stringEntity, ContentType.APPLICATION_JSON.getMimeType(), new BaseEntryResponse() {
                    @Override
                    public void success(BaseEntry baseEntry) {
                        waitDialog.dismiss();
                        String data = baseEntry.getData();
                        // Same wrapper shape as the other list requests; its content is the next
                        // page of documents.
                        DocIndexWrapper docIndexWrapperTemp = JSON.parseObject(data, DocIndexWrapper.class);
                        ArrayList<DocIndex> docIndexListTemp = (ArrayList<DocIndex>) docIndexWrapperTemp.getContent();
                        docIndexes.addAll(docIndexListTemp);
                        // Turns the placeholders for the new page into real document slots.
                        initDataAutoNewPage(reportClassCount);
                    }

                    // Creates the wait dialog on the first request and reuses it for later pages.
                    @Override
                    public void onStart() {
                        super.onStart();
                        if (waitDialog == null) {
                            waitDialog = CustomedDialog.getWaitInstance(DiagnoseReportScanActivity.this, "加载中");
                        }
                    }
                });
    }

    /**
     * Counter over the loaded list, e.g. currentPos 2 with 7 documents shows "3/7"; a null list
     * leaves the text unchanged.
     */
    private void showPosition() {
        if (docIndexes != null) {
            int size = docIndexes.size();
            String showPos = (currentPos + 1) + "/" + size;
            pagePos.setText(showPos);
        }
    }

    /**
     * Counter over the server total, so unloaded slots count; a total of zero or less, such as the
     * -1 default, leaves the text unchanged.
     */
    private void showPositionAutoNewPage(int count) {
        if (count > 0) {
            String showPos = (currentPos + 1) + "/" + count;
            pagePos.setText(showPos);
        }
    }

    /**
     * 根据滑到的当前页面调整下边radioGroup的显示
     */
    private void handleBottomLayout() {
        // A placeholder slot past the loaded documents leaves the bars as they are until its page
        // arrives.
        if (docIndexes != null && docIndexes.size() > currentPos) {
            // The length check above means this reads only loaded documents.
            DocIndex docIndex = docIndexes.get(currentPos);
            // The label comes from parseReportTypeName, which brackets the class only for data
            // source 1.
            String reportText = parseReportTypeName(docIndex, docIndex.getDataResource());
            tv_report_type.setText(reportText);
            int dataResource = docIndex.getDataResource();
            if (dataResource == 2) {//图片数据隐藏下面的radiogroup
                ll_radio_group.setVisibility(View.GONE);
                if (is_operate_report_photo) {
                    ll_delete_classify.setVisibility(View.VISIBLE);
                }
                // Picture pages disable all four bottom buttons as well as hiding their group.
                rb_examine_tag.setClickable(false);
                rb_examine_image.setClickable(false);
                docInstruction.setClickable(false);
                rb_drug_experience.setClickable(false);
            } else {
                // Non-picture pages never show the delete and classify bar, whatever
                // is_operate_report_photo says.
                ll_delete_classify.setVisibility(View.GONE);
                // Non-picture documents without a known ReportTypeEnum leave the radio group
                // exactly as the previous page left it.
                ReportTypeEnum rt = ReportTypeEnum.getRc(docIndex.getReportType());
                if (rt != null) {
                    ll_radio_group.setVisibility(View.VISIBLE);
                    // On the first build this title replaces the one from initTitleBar, since
                    // initData runs after it; on swipes in modes 0 and 3, setTitleBarTitle runs
                    // after this and replaces it.
                    title_bar.setTitleText(rt.getMsg());
                    // All four buttons are hidden and the explanation button reset to its disabled
                    // icon and colour first, so each type below only turns on what it needs.
                    rb_drug_experience.setVisibility(View.GONE);
                    rb_examine_tag.setVisibility(View.GONE);
                    rb_examine_image.setVisibility(View.GONE);
                    docInstruction.setVisibility(View.GONE);
                    Drawable topDrawable = getResources().getDrawable(R.mipmap.examine_illustration_no);
                    topDrawable.setBounds(0, 0, topDrawable.getIntrinsicWidth(), topDrawable.getIntrinsicHeight());
                    // 设置图片在文字的哪个方向
                    docInstruction.setCompoundDrawables(null, topDrawable, null, null);
                    docInstruction.setTextColor(getResources().getColor(R.color.disable_click_txt));
                    switch (rt) {
                        // Examination reports show the image button; it is enabled with the active
                        // icon only when the document has an imageAccNo, and onClick then opens
                        // the image viewer.
                        case INSPECT:
                            docInstruction.setVisibility(View.GONE);
                            rb_examine_image.setVisibility(View.VISIBLE);
                            docInstruction.setText(rt.getMsg() + "说明");
                            String imageAccNo = docIndex.getImageAccNo();
                            if (!TextUtils.isEmpty(imageAccNo)) {
                                topDrawable = getResources().getDrawable(R.mipmap.examine_image);
                                topDrawable.setBounds(0, 0, topDrawable.getIntrinsicWidth(), topDrawable.getIntrinsicHeight());
                                rb_examine_image.setCompoundDrawables(null, topDrawable, null, null);
                                rb_examine_image.setClickable(true);
                            } else {
                                topDrawable = getResources().getDrawable(R.mipmap.examine_image_no);
                                topDrawable.setBounds(0, 0, topDrawable.getIntrinsicWidth(), topDrawable.getIntrinsicHeight());
                                rb_examine_image.setCompoundDrawables(null, topDrawable, null, null);
                                rb_examine_image.setTextColor(getResources().getColor(R.color.disable_click_txt));
                                rb_examine_image.setClickable(false);
                            }
                            break;
                        // Prescriptions show the explanation button relabelled as a medication
                        // explanation but disabled, and keep the drug-experience button hidden and
                        // disabled.
                        case RECIPE:
                            rb_drug_experience.setVisibility(View.GONE);
                            topDrawable = getResources().getDrawable(R.mipmap.drug_experience_no);
                            topDrawable.setBounds(0, 0, topDrawable.getIntrinsicWidth(), topDrawable.getIntrinsicHeight());
                            rb_drug_experience.setCompoundDrawables(null, topDrawable, null, null);
                            rb_drug_experience.setTextColor(getResources().getColor(R.color.disable_click_txt));
                            rb_drug_experience.setClickable(false);

                            topDrawable = getResources().getDrawable(R.mipmap.examine_illustration_no);
                            topDrawable.setBounds(0, 0, topDrawable.getIntrinsicWidth(), topDrawable.getIntrinsicHeight());
                            docInstruction.setCompoundDrawables(null, topDrawable, null, null);
                            docInstruction.setVisibility(View.VISIBLE);
                            docInstruction.setText("用药说明");
                            docInstruction.setTextColor(getResources().getColor(R.color.disable_click_txt));
                            docInstruction.setClickable(false);
                            break;
                        case EXAMINE:
                        case PATHOLOGY:
                        case MEDICAL_RECORD:
                        case PHYSICAL_EXAMINATION:
                            // These types hide the whole bottom group, overriding the VISIBLE set
                            // above.
                            ll_radio_group.setVisibility(View.GONE);
                            docInstruction.setVisibility(View.GONE);
                            rb_drug_experience.setVisibility(View.GONE);
                            rb_examine_image.setVisibility(View.GONE);
                            break;
                        default:
                            break;
                    }
                    if (dataResource == 2) {
                        ll_radio_group.setVisibility(View.VISIBLE);
                        topDrawable = getResources().getDrawable(R.mipmap.examine_tag_add_no);
                        topDrawable.setBounds(0, 0, topDrawable.getIntrinsicWidth(), topDrawable.getIntrinsicHeight());
                        rb_examine_tag.setCompoundDrawables(null, topDrawable, null, null);
                        rb_examine_tag.setVisibility(View.VISIBLE);
                        rb_examine_tag.setTextColor(getResources().getColor(R.color.disable_click_txt));
                        rb_examine_tag.setClickable(false);
                        rb_examine_tag.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    /**
     * Builds the label under the pager. A non-empty report name always wins; otherwise types "1"
     * and "2" use class plus type name and other types the type name alone. Example: type "1",
     * data source 1, class "X", no name gives "[X]检验"; an empty class gives "[其他]检验"; type "5"
     * with no name gives "处方"; an unknown type with no name gives an empty label.
     */
    private String parseReportTypeName(DocIndex docIndex, int dataResource) {
        String reportTypeName = "";
        String reportType = docIndex.getReportType();
        // A switch on a String dereferences it, so the document's report type must not be null
        // here.
        switch (reportType) {
            case "2":
                reportTypeName = "检查";
                break;
            case "1":
                reportTypeName = "检验";
                break;
            case "5":
                reportTypeName = "处方";
                break;
            case "6":
                reportTypeName = "病历";
                break;
            case "4":
                reportTypeName = "病理";
                break;
        }
        String reportClass = docIndex.getReportClass();
        // Data source 2 uses the class as stored; any source other than 1 or 2 also leaves it
        // unbracketed.
        if (dataResource == 2) {//图片数据不给报告类别加括号
        } else if (dataResource == 1) {//显示报告类别，没有类别时显示【其他】
            if (TextUtils.isEmpty(reportClass)) {
                reportClass = "[其他]";
            } else {
                reportClass = "[" + reportClass + "]";
            }
        }
        String result;
        String reportName = docIndex.getReportName();
        if ("1".equals(reportType) || "2".equals(reportType)) {
            if (TextUtils.isEmpty(reportName)) {//没有报告名时用报告类别加报告类型
                result = reportClass + reportTypeName;
            } else {
                result = reportName;
            }
        } else {
            if (TextUtils.isEmpty(reportName)) {//没有报告名时只显示报告类型
                result = reportTypeName;
            } else {
                result = reportName;
            }
        }
        return result;
    }

    /**
     * 初始化标题栏
     */
    private void initTitleBar() {
        // Sets the back and share icons, attaches their handlers and titles the bar from the
        // current document; with an empty or null list only the buttons are set up.
        title_bar.setBtnLeft(R.mipmap.nav_back);
        title_bar.setBtnRight(R.mipmap.nav_share);
        title_bar.getBtnLeft().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back always returns result code 4129, in one of three forms: with the deleted
                // local paths and the refresh flag when a local picture was deleted here, with
                // only the refresh flag after a server delete or reclassify, or with no data.
                if (localTempPathList.size() > 0) {
                    Intent intent = new Intent();
                    intent.putStringArrayListExtra(Constant.DELETED_LOCAL_TEMPPATH_LIST, localTempPathList);
                    intent.putExtra(Constant.ISREFRESHMRDETAILS, true);
                    setResult(4129, intent);
                    finish();
                } else {
                    if (isRefreshMrDetails) {
                        Intent intent = new Intent();
                        intent.putExtra(Constant.ISREFRESHMRDETAILS, isRefreshMrDetails);
                        setResult(4129, intent);
                        finish();
                    } else {
                        setResult(4129);
                        finish();
                    }
                }
            }
        });
        title_bar.getBtnRight().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //设置背景颜色变暗
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                // Dims the window while the share popup is open; the popup's dismiss listener in
                // initListener restores opacity 1.
                lp.alpha = 0.7f;
                getWindow().setAttributes(lp);
                sharePanelPopup.show(ll_root_view);
            }
        });
        // Locally held pictures hide the share button with INVISIBLE, which keeps its space in the
        // title bar.
        if (docIndexes != null && docIndexes.size() > 0) {
            DocIndex docIndex = docIndexes.get(currentPos);
            setTitleBarTitle(docIndex);
            String localTempPath = docIndex.getLocalTempPath();
            if (TextUtils.isEmpty(localTempPath)) {
                title_bar.getBtnRight().setVisibility(View.VISIBLE);
            } else {
                title_bar.getBtnRight().setVisibility(View.INVISIBLE);
            }
        }
    }

    private void setTitleBarTitle(DocIndex docIndex) {
        // Maps the report type code to a title: "-1" unclassified, "0" other, "1" lab test, "2"
        // examination, "4" pathology, "5" prescription, "6" medical record, "7" physical exam; any
        // other code keeps the default diagnosis-report title. A null type is not allowed in the
        // String switch.
        String reportType = docIndex.getReportType();
        String titleName = "诊断报告";
        switch (reportType) {
            case "-1":
                titleName = "未分类";
                break;
            case "0":
                titleName = "其他";
                break;
            case "1":
                titleName = "检验";
                break;
            case "2":
                titleName = "检查";
                break;
            case "4":
                titleName = "病理";
                break;
            case "5":
                titleName = "处方";
                break;
            case "6":
                titleName = "病历";
                break;
            case "7":
                titleName = "体检";
                break;
        }
        title_bar.setTitleText(titleName);
    }

    //qq好友分享
    private void shareToTencent(String shareUrl) {
        // Creates the Tencent instance on the first QQ share and reuses it; onActivityResult and
        // onDestroy act on it only once it exists.
        if (mTencent == null) {
            mTencent = TencentUtils.createInstance();
        }
        final Bundle bundle = new Bundle();
        // The bundle carries the share type, link, title, icon URL and summary that the QQ share
        // reads.
        bundle.putInt("req_type", 1);
        bundle.putString("targetUrl", shareUrl);
        String shareTitle = parseShareTitle();
        bundle.putString("title", shareTitle);
        // The icon URL comes from shared preferences and is empty when none was stored.
        String shareIcon = (String) SPUtils.get(this, Constant.SHARE_ICON, "");
        bundle.putString("imageUrl", shareIcon);
        bundle.putString("summary", getResources().getString(R.string.share_content));
        mTencent.shareToQQ(DiagnoseReportScanActivity.this, bundle, new IUiListener() {
            @Override
            public void onComplete(Object o) {
            }

            // Only errors are reported, as a toast with the error text; completion and cancel are
            // ignored.
            @Override
            public void onError(UiError uiError) {
                ToastUtils.showToast("Error:" + uiError.toString());
            }

            @Override
            public void onCancel() {
            }
        });
    }

    private void shareToEmail(String shareUrl) {
        String shareTitle = parseShareTitle();
        // ACTION_SENDTO with a mailto: URI offers only email apps; the subject is the share title.
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_SUBJECT, shareTitle);//邮件标题
        // The body is the share text, a line break, a prompt and the link.
        intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_content) + "\r\n点击查看:  " + shareUrl);//邮件内容
        startActivity(intent);
    }

    private void addShareRecordToServer(String shareUrl, String platform) {
        // Posts a JSON share record for the current document: user id, patient id, the share_id
        // set by parseShareUrl, document id, shared URL and platform code.
        DocIndex docIndex = docIndexes.get(currentPos);
        String uid = MainApplication.getCurrentUserId();
        String pid = MainApplication.getCurrentPid();
        String doc_index_id = docIndex.getDocId();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("uid", uid);
        jsonObject.put("pid", pid);
        jsonObject.put("share_id", share_id);
        jsonObject.put("doc_index_id", doc_index_id);
        jsonObject.put("share_url", shareUrl);
        jsonObject.put("share_plat", platform);
        StringEntity stringEntity = new StringEntity(jsonObject.toString(), Constant.URIEncoding);
        // The body is logged before sending; the response only goes to the base success handler.
        String requestBody = jsonObject.toString();
        Logger.i("=============add_share_record_request_body:" + requestBody);
        HttpHelper.post(this, UrlWrapper.getRequestUrl("/app/shareCtrl/add_share_record##1.0.5##", new String[] {}, new String[] {}), stringEntity,
                ContentType.APPLICATION_JSON.getMimeType(),
                new BaseEntryResponse("utf-8") {
                    @Override
                    public void success(BaseEntry baseEntry) {
                        super.success(baseEntry);
                    }
                });
    }

    private String parseShareUrl() {
        // Builds the shared link for the current document. Each call creates a new share_id from
        // the current time in milliseconds; existFlag 1 gets a single-picture link and any other
        // value a single H5 report link, both with &reportName=1 appended.
        String shareUrl;
        // A null list gives a fixed fallback link and leaves share_id unchanged.
        if (docIndexes == null) {
            shareUrl = "http://www.share.example/";
        } else {
            DocIndex docIndex = docIndexes.get(currentPos);
            share_id = String.valueOf(System.currentTimeMillis());
            if (docIndex.getExistFlag() == 1) {
                shareUrl = UrlWrapper.getSinglePictureReportUrlToShare(docIndex, share_id);
            } else {
                shareUrl = UrlWrapper.getSingleH5ReportUrlToShare(docIndex, share_id);
                Logger.i("====单个处方数据分享url:" + shareUrl);
            }
            shareUrl = shareUrl + "&reportName=1";
        }
        return shareUrl;
    }

    private String parseShareTitle() {
        // Builds the share title from the current document's type. Types "2", "1", "4" and "7" put
        // a type word between two string resources, "5" and "6" append the word and a period, "0"
        // and "-1" use fixed sentences, and any other type gives an empty title.
        String shareTitle = "";
        // A null list falls back to type "0", the other-record sentence.
        String reportType = "0";
        if (docIndexes != null) {
            DocIndex docIndex = docIndexes.get(currentPos);
            reportType = docIndex.getReportType();
        }
        switch (reportType) {
            case "2"://检查
                shareTitle = getResources().getString(R.string.share_title_left) + "检查"
                        + getResources().getString(R.string.share_title_right);
                break;
            case "1"://检验
                shareTitle = getResources().getString(R.string.share_title_left) + "检验"
                        + getResources().getString(R.string.share_title_right);
                break;
            case "5"://处方
                shareTitle = getResources().getString(R.string.share_title_left) + "处方.";
                break;
            case "6"://病历
                shareTitle = getResources().getString(R.string.share_title_left) + "病历.";
                break;
            case "4"://病理
                shareTitle = getResources().getString(R.string.share_title_left) + "病理"
                        + getResources().getString(R.string.share_title_right);
                break;
            // Physical exams use the examination word, the same title as type "2".
            case "7"://体检
                shareTitle = getResources().getString(R.string.share_title_left) + "检查"
                        + getResources().getString(R.string.share_title_right);
                break;
            case "0"://其他
                shareTitle = "我用「示例应用」分享了一张电子病历";
                break;
            case "-1"://未分类[图片]
                shareTitle = "我用「示例应用」分享了一张图片";
                break;
            default:
                break;
        }
        return shareTitle;
    }

    @Override
    public void onClick(View v) {
        // The tag and explanation buttons take clicks but do nothing; only the image, delete and
        // classify buttons act.
        switch (v.getId()) {
            case R.id.rb_examine_tag :
                break;
            case R.id.rb_examine_illustration:
                break;
            case R.id.rb_examine_image:
                // An empty network type means no connection and shows a tip; "WIFI" opens the
                // images directly; any other type asks for confirmation first.
                String netStatus = NetUtils.GetNetworkType(this);
                if ("".equals(netStatus)) {
                    ToastUtils.showToast(R.string.tip_no_internet);
                } else if ("WIFI".equals(netStatus)) {
                    redictDicomPage();
                } else {
                    showNetTipDialog();
                }
                break;
            // Deletion runs only after the user confirms; the negative button just closes the
            // dialog.
            case R.id.btn_delete:
                new AlertDialog.Builder(this)
                        .setMessage(R.string.tip_mr_delete_single_photo)
                        .setNegativeButton(R.string.dialog_navigative_txt, null)
                        .setPositiveButton(R.string.dialog_positive_txt, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                deleteSingleMrPhotoToServer();
                            }
                        }).show();
                break;
            // Swaps the bottom bars for the reclassify panel; the delete and classify bar comes
            // back once a classification finishes or on the next page selection.
            case R.id.btn_classify:
                ll_radio_group.setVisibility(View.GONE);
                ll_delete_classify.setVisibility(View.GONE);
                expandablelayout.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    private void deleteSingleMrPhotoToServer() {
        // Deletes the current picture: on the server when it has no local temporary path,
        // otherwise only from this screen's list, recording the path for the caller. Either way
        // the pager is rebuilt with currentPos clamped, and removing the last document finishes
        // with RESULT_OK and the refresh flag.
        DocIndex docIndex = docIndexes.get(currentPos);
        String docId = docIndex.getDocId();
        String patientId = docIndex.getPatientId();
        String hospitalNo = docIndex.getHospitalNo();
        String localTempPath = docIndex.getLocalTempPath();
        if (TextUtils.isEmpty(localTempPath)) {
            HttpHelper.get(UrlWrapper.getRequestUrl("/app/clinic_visit/deleteImg",
                    new String[] {"docIndexId", "pid", "hospitalNo"},
                    new String[] {docId, patientId, hospitalNo}),
                    new BaseEntryResponse("utf-8") {
                        @Override
                        public void success(BaseEntry baseEntry) {
                            // Removes by object, so the entry captured before the request is the
                            // one removed even though currentPos is read again below.
                            docIndexes.remove(docIndex);
                            if (docIndexes.size() > 0) {
                                // Example: with 5 documents, deleting index 4 leaves 4 and
                                // currentPos 4 becomes 3; deleting index 2 keeps currentPos 2,
                                // which now shows the document that followed.
                                currentPos = currentPos > docIndexes.size() - 1 ? docIndexes.size() - 1 : currentPos;//删除的是最后一张就向前退一张
                                initTitleBar();
                                initData();
                                initListener();
                                // Tells the caller on back that server data changed.
                                isRefreshMrDetails = true;
                            } else {
                                Intent intent = new Intent();
                                intent.putExtra(Constant.ISREFRESHMRDETAILS, true);
                                setResult(RESULT_OK, intent);
                                finish();
                            }
                        }

                    });
        } else {
            // The deleted picture's own page, taken before initData replaces the pages.
            Fragment deletedFragment = viewPagerWithFragmentAdpter.getItem(currentPos);
            // Local deletes change only this screen's list; the caller removes the picture using
            // the returned path list.
            docIndexes.remove(docIndex);
            localTempPathList.add(localTempPath);
            if (docIndexes.size() > 0) {
                // Same clamp as the server branch.
                currentPos = currentPos > docIndexes.size() - 1 ? docIndexes.size() - 1 : currentPos;//删除的是最后一张就向前退一张
                initTitleBar();
                initData();
                initListener();
                DocumentShowFragment currentFragment = (DocumentShowFragment) deletedFragment;
                if (currentFragment != null) {
                    CustomedDialog customedDialog = currentFragment.getCustomedDialog();
                    if (customedDialog != null) {
                        customedDialog.dismiss();//删除时处于waiting状态请求不会停止，需要手动停止
                    }
                }
            } else {
                // The last local picture is gone, so the screen closes at once with the path list
                // and refresh flag.
                Intent intent = new Intent();
                intent.putExtra(Constant.DELETED_LOCAL_TEMPPATH_LIST, localTempPathList);
                intent.putExtra(Constant.ISREFRESHMRDETAILS, true);
                setResult(RESULT_OK, intent);
                finish();
            }
        }

    }

    private void classifySingleMrPhotoToServer(String reportType, final String reportClass) {
        // Applies a new type and class to the current picture. Server-held pictures go through a
        // GET that returns the updated document, whose report name replaces the label; local
        // pictures only rebuild the label from the row the caller has just written with
        // updateByPath, so that write must come first.
        final DocIndex docIndex = docIndexes.get(currentPos);
        String localTempPath = docIndex.getLocalTempPath();
        String docId = docIndex.getDocId();
        String patientId = docIndex.getPatientId();
        String hospitalNo = docIndex.getHospitalNo();
        if (TextUtils.isEmpty(localTempPath)) {
            HttpHelper.get(UrlWrapper.getRequestUrl("/app/clinic_visit/updateImgReportType",
                    new String[] {"docIndexId", "pid", "hospitalNo", "reportType", "reportClass"},
                    new String[] {docId, patientId, hospitalNo, reportType, reportClass}),
                    new BaseEntryResponse("utf-8") {
                        @Override
                        public void success(BaseEntry baseEntry) {
                            // The classify button hid this bar, so it is shown again on success
                            // and on failure.
                            ll_delete_classify.setVisibility(View.VISIBLE);
                            String data = baseEntry.getData();
                            CustomDocInfo customDocInfoTemp = JSON.parseObject(data, CustomDocInfo.class);
                            String reportName = customDocInfoTemp.getReportName();
                            tv_report_type.setText(reportName);
                            // Stores the new name on the document so the label survives later page
                            // changes.
                            docIndex.setReportName(reportName);
                            isRefreshMrDetails = true;
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData,
                                              BaseEntry errorResponse) {
                            ll_delete_classify.setVisibility(View.VISIBLE);
                        }
                    });
        } else {
            // Local changes set the refresh flag at once, since no request is made.
            isRefreshMrDetails = true;
            ll_delete_classify.setVisibility(View.VISIBLE);
            if (dbHelper == null) {
                dbHelper = new ReportClassifyDbHelper(this);
            }
            // Reads the category row for this path; every matching row overwrites the label, so
            // the last row decides.
            Cursor cursor = dbHelper.selectByPath(localTempPath);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String reportTypeName = cursor.getString(cursor.getColumnIndex("reportTypeName"));
                    String reportClassName = cursor.getString(cursor.getColumnIndex("reportClassName"));
                    // Example: class name "X" and type name "检查" give "图片_X检查_待上传".
                    String result = "图片_" + reportClassName + reportTypeName + "_待上传";
                    tv_report_type.setText(result);
                    // Kept on the document so onPageSelected can show it again when the page is
                    // revisited.
                    docIndex.setLocalTempReportName(result);
                }
            }
        }
    }

    private void showNetTipDialog() {
        // Asks before opening the images off Wi-Fi; continue opens them, cancel only closes the
        // dialog.
        new AlertDialog.Builder(DiagnoseReportScanActivity.this)
                .setMessage(R.string.tip_no_wifi_view_dicom)
                .setPositiveButton("继续", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        redictDicomPage();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    private void redictDicomPage() {
        // Opens the image viewer for the current document only when it has an imageAccNo;
        // otherwise the click does nothing.
        DocIndex docIndex = docIndexes.get(currentPos);
        if (docIndex != null) {
            String imageAccNo = docIndex.getImageAccNo();
            if (!TextUtils.isEmpty(imageAccNo)) {
                Intent intent = new Intent(DiagnoseReportScanActivity.this, DcmImageShowActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("docIndex", docIndex);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results to the Tencent instance once a QQ share has created it, so the share
        // listener is notified.
        if (mTencent != null) {
            mTencent.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Classifies the current picture from the category checkboxes. Medical record,
        // prescription and pathology classify at once as types "6", "5" and "4" with no class;
        // examination and lab test open the tag panel instead, and the class is chosen through the
        // tag listener. It also runs for every uncheck, including those made by resetCheckBoxState
        // and page changes.
        DocIndex docIndex = docIndexes.get(currentPos);
        String localTempPath = docIndex.getLocalTempPath();
        // Created on first use, as in the tag listener.
        if (dbHelper == null) {
            dbHelper = new ReportClassifyDbHelper(this);
        }
        switch (buttonView.getId()) {
            case R.id.cb_medical_record:
                // Unchecking these three boxes does nothing; only a check classifies.
                if (isChecked) {
                    if (!TextUtils.isEmpty(localTempPath)) {
                        dbHelper.updateByPath(localTempPath, "6", "病历", "", "");
                    }
                    // Unchecks the other boxes first, which runs this method again for each of
                    // them with false.
                    resetCheckBoxState(cb_medical_record);
                    setTagStyle(cb_examine, "检验", R.color.mr_clssify_tag_normal, R.mipmap.report_classify_down,
                            R.drawable.mr_classify_tag_bg);
                    setTagStyle(cb_inspect, "检查", R.color.mr_clssify_tag_normal, R.mipmap.report_classify_down,
                            R.drawable.mr_classify_tag_bg);
                    // An empty class is sent for these three types, both to the database above and
                    // to the server.
                    classifySingleMrPhotoToServer("6", "");//localTempPath为空则请求接口改分类
                    expandablelayout.setVisibility(View.GONE);

                }
                break;
            case R.id.cb_recipe:
                if (isChecked) {
                    if (!TextUtils.isEmpty(localTempPath)) {
                        dbHelper.updateByPath(localTempPath, "5", "处方", "", "");
                    }
                    resetCheckBoxState(cb_recipe);
                    setTagStyle(cb_examine, "检验", R.color.mr_clssify_tag_normal, R.mipmap.report_classify_down,
                            R.drawable.mr_classify_tag_bg);
                    setTagStyle(cb_inspect, "检查", R.color.mr_clssify_tag_normal, R.mipmap.report_classify_down,
                            R.drawable.mr_classify_tag_bg);
                    classifySingleMrPhotoToServer("5", "");
                    expandablelayout.setVisibility(View.GONE);
                }
                break;
            case R.id.cb_pathology:
                if (isChecked) {
                    if (!TextUtils.isEmpty(localTempPath)) {
                        dbHelper.updateByPath(localTempPath, "4", "病理", "", "");
                    }
                    resetCheckBoxState(cb_pathology);
                    setTagStyle(cb_examine, "检验", R.color.mr_clssify_tag_normal, R.mipmap.report_classify_down,
                            R.drawable.mr_classify_tag_bg);
                    setTagStyle(cb_inspect, "检查", R.color.mr_clssify_tag_normal, R.mipmap.report_classify_down,
                            R.drawable.mr_classify_tag_bg);
                    classifySingleMrPhotoToServer("4", "");
                    expandablelayout.setVisibility(View.GONE);
                }
                break;
            case R.id.cb_inspect:
                // Examination opens the panel with its class tags; no classification happens until
                // a tag is chosen.
                if (isChecked) {
                    resetCheckBoxState(cb_inspect);
                    setTagStyle(cb_inspect, "检查", R.color.mr_clssify_tag_normal, R.mipmap.report_classify_up,
                            R.drawable.mr_classify_tag_transition);
                    setTagStyle(cb_examine, "检验", R.color.mr_clssify_tag_normal, R.mipmap.report_classify_down,
                            R.drawable.mr_classify_tag_bg);
                    // The description rows are shown for examination and hidden for lab test.
                    ll_dr_des.setVisibility(View.VISIBLE);
                    ll_mr_des.setVisibility(View.VISIBLE);
                    initReclassify(R.id.cb_inspect);
                }
                // When cb_examine gets checked, resetCheckBoxState unchecks this box with the
                // panel still open; the style resets, but the panel stays because cb_examine is
                // already checked.
                if (isChecked && !expandablelayout.isOpened()) {
                    expandablelayout.show();
                } else if (!isChecked && expandablelayout.isOpened()) {
                    setTagStyle(cb_inspect, "检查", R.color.mr_clssify_tag_normal, R.mipmap.report_classify_down,
                            R.drawable.mr_classify_tag_normal);
                    if (!cb_examine.isChecked()) {
                        expandablelayout.hide();
                    }
                }
                break;
            case R.id.cb_examine:
                // Mirror of the examination case with the lab-test class tags and the description
                // rows hidden.
                if (isChecked) {
                    resetCheckBoxState(cb_examine);
                    setTagStyle(cb_examine, "检验", R.color.mr_clssify_tag_normal, R.mipmap.report_classify_up,
                            R.drawable.mr_classify_tag_transition);
                    setTagStyle(cb_inspect, "检查", R.color.mr_clssify_tag_normal, R.mipmap.report_classify_down,
                            R.drawable.mr_classify_tag_bg);
                    ll_dr_des.setVisibility(View.GONE);
                    ll_mr_des.setVisibility(View.GONE);
                    initReclassify(R.id.cb_examine);
                }
                if (isChecked && !expandablelayout.isOpened()) {
                    expandablelayout.show();
                } else if (!isChecked && expandablelayout.isOpened()) {
                    setTagStyle(cb_examine, "检验", R.color.mr_clssify_tag_normal, R.mipmap.report_classify_down,
                            R.drawable.mr_classify_tag_normal);
                    if (!cb_inspect.isChecked()) {
                        expandablelayout.hide();
                    }
                }
                break;
        }
    }

    private void resetCheckBoxState(CheckBox checkBox) {
        // Unchecks every box except the given one; each uncheck runs onCheckedChanged with false.
        for (CheckBox box : checkBoxeArray) {
            if (box != checkBox) {
                if (box.isChecked()) {
                    box.setChecked(false);
                } else if (box == cb_inspect && !cb_inspect.isChecked()) {
                    setTagStyle(cb_inspect, "检查", R.color.mr_clssify_tag_normal, R.mipmap.report_classify_down,
                            R.drawable.mr_classify_tag_normal);
                } else if (box == cb_examine && !cb_examine.isChecked()) {
                    setTagStyle(cb_examine, "检验", R.color.mr_clssify_tag_normal, R.mipmap.report_classify_down,
                            R.drawable.mr_classify_tag_normal);
                }
            }
        }
    }

    private void setTagStyle(CheckBox checkBox, String tagText, int textColorRes, int indexRes,
                             int bgRes) {
        // Draws a checkbox label as the given word in one colour followed by a small arrow image,
        // over the given background.
        checkBox.setBackgroundResource(bgRes);
        Drawable drawable = getResources().getDrawable(indexRes);
        // The arrow is sized 12 by 6 dp in pixels, e.g. 24 by 12 px at a display density of 2.0.
        drawable.setBounds(0, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics()),
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics()));
        // The text is the word plus " bot"; for a two-character word such as "检查" that is 6
        // characters.
        SpannableString spannableString = new SpannableString(tagText + " bot");
        // Colours characters 0 to 2 only, so the word must be exactly two characters long.
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(textColorRes)), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Replaces "bot" at characters 3 to 6 with the arrow image, leaving the space between word
        // and arrow.
        spannableString.setSpan(new VerticalImageSpan(drawable), 3, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        checkBox.setText(spannableString);
        checkBox.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void initReclassify(int id) {
        // Fills the tag group with the examination or lab-test class names, replacing any earlier
        // tags; any other id leaves it unchanged.
        switch (id) {
            case R.id.cb_inspect:
                tg_reclassify.removeAllTag();
                for (String inspectClass : inspectAarray) {
                    tg_reclassify.appendTag(inspectClass);
                }
                break;
            case R.id.cb_examine:
                tg_reclassify.removeAllTag();
                for (String examinClass : examineArray) {
                    tg_reclassify.appendTag(examinClass);
                }
                break;
        }
    }

    private String[] arrayIsContainsString(String[] array, String tag) {
        // Returns the array itself when it holds the tag and null otherwise; callers only test for
        // non-null. The match is exact and case-sensitive, and a null tag never matches.
        String[] result = null;
        for (String s : array) {
            if (s.equals(tag)) {
                result = array;
                break;
            }
        }
        return result;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the WeChat API only when a share here registered it, and releases the
        // Tencent instance only when a QQ share created it.
        if (mWxapi != null) {
            mWxapi.unregisterApp();
        }
        if (mTencent != null) {
            mTencent.releaseResource();
        }

    }

}
