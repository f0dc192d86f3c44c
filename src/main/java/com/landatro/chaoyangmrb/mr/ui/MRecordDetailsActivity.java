/*
 * Shows one clinic visit record passed in the launching intent and lists its documents, which are
 * fetched from the server and grouped by report type. When the record's data source is 2, the user
 * can also edit or delete the record. In onResume, photos cached for this record are looked up by
 * path in a local classification database and merged into those groups as pending entries by
 * createTempPhotosData. reportListWrapper, filePathList and docIndexeList are shared by the server
 * callback, the resume path, the adapter and the child-click handler. Edit mode unlocks the header
 * rows and collects values through dialogs, popups and child activities whose results come back in
 * onActivityResult. editMedicalRecordToServer then validates and posts the form and returns the
 * pending file paths to the caller, while delete posts a request and finishes with RESULT_OK.
 */
package com.landatro.chaoyangmrb.mr.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.landatro.chaoyangmrb.MainApplication;
import com.landatro.chaoyangmrb.R;
import com.landatro.chaoyangmrb.common.Constant;
import com.landatro.chaoyangmrb.common.base.BaseActivity;
import com.landatro.chaoyangmrb.common.db.DbService;
import com.landatro.chaoyangmrb.common.db.db.ReportClassifyDbHelper;
import com.landatro.chaoyangmrb.common.enums.VisitType;
import com.landatro.chaoyangmrb.common.http.BaseEntry;
import com.landatro.chaoyangmrb.common.http.BaseEntryResponse;
import com.landatro.chaoyangmrb.common.http.HttpHelper;
import com.landatro.chaoyangmrb.common.http.UrlWrapper;
import com.landatro.chaoyangmrb.common.popup.DeptSelectPopup;
import com.landatro.chaoyangmrb.common.popup.MrEditMenuPopup;
import com.landatro.chaoyangmrb.common.popup.PhotoSelectPermisionPopup;
import com.landatro.chaoyangmrb.common.popup.SelectDatePopup;
import com.landatro.chaoyangmrb.common.view.CustomedDialog;
import com.landatro.chaoyangmrb.common.view.ExpandableLayout;
import com.landatro.chaoyangmrb.mr.adapter.MRecordDetailsAdapter;
import com.landatro.chaoyangmrb.mr.vo.ClinicVisitRecord;
import com.landatro.chaoyangmrb.mr.vo.CustomDocInfo;
import com.landatro.chaoyangmrb.mr.vo.CustomMrInfo;
import com.landatro.chaoyangmrb.mr.vo.DocIndex;
import com.landatro.chaoyangmrb.mr.vo.ReportListWrapper;
import com.landatro.chaoyangmrb.others.vo.Dict;
import com.landatro.chaoyangmrb.utils.CacheUtils;
import com.landatro.chaoyangmrb.utils.DateUtils;
import com.landatro.chaoyangmrb.utils.ToastUtils;
import com.orhanobut.logger.Logger;
import com.dorredor.frame.utils.SoftInputUtils;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

/**
 * 病历详细信息
 */
public class MRecordDetailsActivity extends BaseActivity implements View.OnClickListener {
    private ExpandableLayout expandablelayout;
    private ExpandableListView expandableListView;
    private ImageView iv_nav_back;
    private TextView tv_outhospital_date, tv_outhospital_date_title, tv_outpatient_office, tv_outpatient_date;
    private TextView tv_diagnose_result; // 诊断结果
    /**
     * Diagnosis items returned by DiagnoseResultActivity, passed back to it the next time the
     * header is opened; null until that result first arrives.
     */
    private ArrayList<String> resultList;
    /**
     * Read from intent extras in initData; most methods dereference it without a null check, so
     * the launching intent must supply it.
     */
    private ClinicVisitRecord clinicVisitRecord;
    private MRecordDetailsAdapter mRecordDetailsAdapter;
    /**
     * Groups shown by the adapter: server groups plus groups holding local pending photos. Until
     * the first server response it holds only the pending photos.
     */
    private List<ReportListWrapper> reportListWrapper = new ArrayList<>();
    private ImageView iv_menu;
    private MrEditMenuPopup mrEditMenuPopup;
    private TextView tv_commit_edit;
    private ImageView iv_camera;
    /**
     * Paths the scan activity reports as deleted; showReportListUI drops them from filePathList
     * before rebuilding pending entries.
     */
    private ArrayList<String> deletedLocalTempPathList;
    private LinearLayout ll_expandablelayout_header;
    private TextView tv_visit_type;
    private TextView tv_visit_date, tv_visit_date_title;
    private EditText tv_outpatient_doctor;
    private RelativeLayout rl_visit_type, rl_visit_date, rl_outhospital_date, rl_outpatient_hospital, rl_outpatient_offic;
    private TextView tv_outpatient_hospital;
    /**
     * Every cached photo path picked up in onResume, accumulated across resumes. It is rebuilt
     * into pending entries after each server refresh and returned as "fileList" after a successful
     * save.
     */
    private ArrayList<String> filePathList = new ArrayList<>();
    private CustomedDialog dialog;
    /**
     * Display text built in initData as "name", "name/title" or the placeholder;
     * editMedicalRecordToServer compares the edited text with it so doctorName is sent only when
     * changed.
     */
    String doctor = "";
    /**
     * All documents of all groups flattened in group order, rebuilt after every data change; its
     * indices must line up with the realPosition computed in the child-click handler.
     */
    private ArrayList<DocIndex> docIndexeList;
    /**
     * Set from the scan activity's result; when true, leaving through the back button reports
     * RESULT_OK so the caller can reload.
     */
    private boolean isRefreshMrDetails;
    private LinearLayout pagelayout;
    private PhotoSelectPermisionPopup photoSelectPermisionPopup;

    @Override
    protected int getLayoutView() {
        return R.layout.activity_mrecord_details;
    }

    @Override
    public void initWidget() {
        pagelayout = (LinearLayout) findViewById(R.id.page_layout);
        tv_outpatient_date = (TextView) findViewById(R.id.tv_outpatient_date);
        tv_diagnose_result = (TextView) findViewById(R.id.tv_diagnose_result);
        expandablelayout = (ExpandableLayout) findViewById(R.id.expandablelayout);
        expandableListView = (ExpandableListView) findViewById(R.id.expandableListView);
        iv_nav_back = (ImageView) findViewById(R.id.iv_nav_back);
        tv_visit_type = (TextView) findViewById(R.id.tv_visit_type);
        tv_visit_date = (TextView) findViewById(R.id.tv_visit_date);
        tv_visit_date_title = (TextView) findViewById(R.id.tv_visit_date_title);
        tv_outpatient_hospital = (TextView) findViewById(R.id.tv_outpatient_hospital);
        tv_outpatient_office = (TextView) findViewById(R.id.tv_outpatient_office);
        tv_outpatient_doctor = (EditText) findViewById(R.id.tv_outpatient_doctor);
        tv_outhospital_date_title = (TextView) findViewById(R.id.tv_outhospital_date_title);
        tv_outhospital_date = (TextView) findViewById(R.id.tv_outhospital_date);
        iv_menu = (ImageView) findViewById(R.id.iv_menu);
        tv_commit_edit = (TextView) findViewById(R.id.tv_commit_edit);
        iv_camera = (ImageView) findViewById(R.id.iv_camera);
        ll_expandablelayout_header = (LinearLayout) findViewById(R.id.ll_expandablelayout_header);
        rl_visit_type = (RelativeLayout) findViewById(R.id.rl_visit_type);
        rl_visit_date = (RelativeLayout) findViewById(R.id.rl_visit_date);
        rl_outhospital_date = (RelativeLayout) findViewById(R.id.rl_outhospital_date);
        rl_outpatient_hospital = (RelativeLayout) findViewById(R.id.rl_outpatient_hospital);
        rl_outpatient_offic = (RelativeLayout) findViewById(R.id.rl_outpatient_offic);
    }

    /**
     * Picks up newly cached photos and merges them as pending entries. For each path, any pending
     * entry already holding that path is removed first, so createTempPhotosData can add it again
     * without duplicating it in the list.
     */
    @Override
    protected void onResume() {
        super.onResume();
        ArrayList<String> filelist = CacheUtils.getNewMrPhotos(this);
        if(filelist != null && filelist.size() > 0){
            // Paths are kept so that showReportListUI can re-add them after the server response
            // replaces reportListWrapper.
            filePathList.addAll(filelist);
            for(String filePath:filelist){
                //移除已存在的同路径临时图片
                ListIterator<ReportListWrapper> reportListWrapperListIterator = this.reportListWrapper.listIterator();
                while(reportListWrapperListIterator.hasNext()){
                    ReportListWrapper reportListWrapper = reportListWrapperListIterator.next();
                    List<DocIndex> docIndexs = reportListWrapper.getDocIndexs();
                    // Removal goes through the iterators, so both lists can shrink during
                    // traversal without a ConcurrentModificationException.
                    ListIterator<DocIndex> listIterator = docIndexs.listIterator();
                    while(listIterator.hasNext()){
                        DocIndex docIndex = listIterator.next();
                        String localTempPath = docIndex.getLocalTempPath();
                        if(!TextUtils.isEmpty(localTempPath) && localTempPath.equals(filePath)){
                            listIterator.remove();
                        }
                        // A group left empty is dropped from the outer list. Example: a group
                        // whose only entry is pending photo P loses P here, reaches size 0 and is
                        // removed before P is re-added.
                        if(docIndexs.size() == 0){
                            reportListWrapperListIterator.remove();
                        }
                    }
                }
            }
          // Re-adds the cached paths, refreshes the adapter and rebuilds docIndexeList.
          createTempPhotosData(filelist);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initData runs before initListener, so the listeners set there find the adapter and
        // clinic record already in place.
        super.onCreate(savedInstanceState);
        initData();
        initListener();
    }

    private void initData() {
        // Copies the visit record from the extras, sets up the list and adapter, fills the header
        // fields, then starts loading the document list.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // If the extras or this key are missing, clinicVisitRecord stays null and the
            // getDataResoure call below throws.
            clinicVisitRecord = (ClinicVisitRecord) bundle.getSerializable("clinicVisitRecord");
        }
        expandableListView.setGroupIndicator(null);
        expandableListView.setCacheColorHint(0);
        expandableListView.setDividerHeight(0);
        mRecordDetailsAdapter = new MRecordDetailsAdapter(this);
        expandableListView.setAdapter(mRecordDetailsAdapter);
        expandableListView.setFocusableInTouchMode(false);
        //根据数据来源决定是否显示编辑菜单
        Integer dataResoure = clinicVisitRecord.getDataResoure();
        if (dataResoure == 1) {
            iv_menu.setVisibility(View.INVISIBLE);
        } else if (dataResoure == 2) {
            iv_menu.setVisibility(View.VISIBLE);
        }
        String startDateTime = clinicVisitRecord.getStartDateTime();
        tv_outpatient_date.setText(startDateTime);
        String disease = clinicVisitRecord.getDiagnosis();
        if (TextUtils.isEmpty(disease)) {
            tv_diagnose_result.setText("暂无诊断结果");
        } else {
            tv_diagnose_result.setText(disease);
        }

        String endDateTime = clinicVisitRecord.getEndDateTime();
        tv_outhospital_date.setText(endDateTime);
        String visitType = clinicVisitRecord.getVisitType();
        // A switch on a null String throws NullPointerException. A code outside 0 to 3 leaves the
        // type label and the discharge-date row as the layout set them.
        switch (visitType) {
            case "0":
                tv_visit_type.setText("门诊");
                rl_outhospital_date.setVisibility(View.GONE);
                break;
            case "1":
                tv_visit_type.setText("住院");
                tv_visit_date_title.setText("入院日期");
                rl_outhospital_date.setVisibility(View.VISIBLE);
                break;
            case "2":
                tv_visit_type.setText("体检");
                rl_outhospital_date.setVisibility(View.GONE);
                break;
            case "3":
                tv_visit_type.setText("急诊");
                rl_outhospital_date.setVisibility(View.GONE);
                break;
        }
        tv_visit_date.setText(startDateTime);
        String hospitalName = clinicVisitRecord.getHospitalName();
        // The value "其他" is treated like an empty name and shown as "暂无信息"; on submit,
        // editMedicalRecordToServer turns that placeholder back into "其他".
        if (!TextUtils.isEmpty(hospitalName) && !"其他".equals(hospitalName)) {
            tv_outpatient_hospital.setText(hospitalName);
        } else {
            tv_outpatient_hospital.setText("暂无信息");
        }
        String visitDept = clinicVisitRecord.getVisitDept();
        if (TextUtils.isEmpty(visitDept)) {
            tv_outpatient_office.setText("暂无信息");
        } else {
            tv_outpatient_office.setText(visitDept);
        }
        // doctor grows in two steps: name N with title T gives "N/T", title alone gives "/T", and
        // neither gives the placeholder.
        String doctorName = clinicVisitRecord.getDoctorName();
        if (!TextUtils.isEmpty(doctorName)) {
            doctor += doctorName;
        }
        String eduationTitle = clinicVisitRecord.getEduationTitle();
        if (!TextUtils.isEmpty(eduationTitle)) {
            doctor += "/" + eduationTitle;
        }
        doctor = TextUtils.isEmpty(doctor) ? "暂无信息" : doctor;
        tv_outpatient_doctor.setText(doctor);
        // 获取病历列表
        showDiagnoseReportListUI();
    }

    private void showDiagnoseReportListUI() {
        if (clinicVisitRecord != null) {
            getReportListByVistFromServer();
        }
    }

    /**
     * Requests the documents of this visit, keyed by visit id, patient id and hospital number.
     */
    private void getReportListByVistFromServer() {
        String visitId = clinicVisitRecord.getVisitId();
        String patientId = clinicVisitRecord.getPatientId();
        String hospitalNo = clinicVisitRecord.getHospitalNo();
        HttpHelper.get(UrlWrapper.getRequestUrl("/app/doc/select_by_visit##1.2.2##", new String[]{"visitId", "patientId", "hospitalNo"}, new String[]{visitId, patientId, hospitalNo}), new BaseEntryResponse("utf-8") {

            @Override
            public void success(BaseEntry baseEntry) {
                String data = baseEntry.getData();
                // Assigns a new list, which discards any pending entries merged into the old one;
                // showReportListUI re-adds them from filePathList.
                reportListWrapper = JSON.parseArray(data, ReportListWrapper.class);
                showReportListUI();
            }
        });
    }

    private void showReportListUI() {
        // Hands the server groups to the adapter, expands every group or shows the empty layout,
        // flattens all documents, then re-merges pending photos.
        mRecordDetailsAdapter.setData(reportListWrapper);
        if (reportListWrapper.size() > 0) {
            for (int i = 0; i < mRecordDetailsAdapter.getGroupCount(); i++) {
                expandableListView.expandGroup(i);
            }
        } else {
            // An empty document list makes expandablelayout call show().
            expandablelayout.show();
        }
        if (docIndexeList == null) {
            docIndexeList = new ArrayList<DocIndex>();
        }
        // Rebuilt from scratch so its order stays aligned with the adapter's groups and children.
        docIndexeList.clear();
        for (ReportListWrapper listWrapper : reportListWrapper) {
            List<DocIndex> docIndexs = listWrapper.getDocIndexs();
            docIndexeList.addAll(docIndexs);
        }

        if(filePathList != null && filePathList.size() > 0){
            // Photos deleted in the scan activity are dropped before re-adding. remove(Object)
            // drops only the first occurrence of a path.
            if(deletedLocalTempPathList != null && deletedLocalTempPathList.size() > 0){
                for(String deletedFilePath:deletedLocalTempPathList){
                    if(filePathList.contains(deletedFilePath)){
                        filePathList.remove(deletedFilePath);
                    }
                }
            }
            // This call repeats the adapter refresh and flattening, now with the pending entries
            // included.
            createTempPhotosData(filePathList);
        }
    }

    private void initListener() {
        // Each row gets its listener before setClickable(false). Android's setOnClickListener
        // makes a view clickable, so reversing the order would leave the rows active outside edit
        // mode.
        iv_nav_back.setOnClickListener(this);
        iv_menu.setOnClickListener(this);
        tv_commit_edit.setOnClickListener(this);
        // The clickable state of the submit button doubles as the edit-mode flag checked by the
        // back button.
        tv_commit_edit.setClickable(false);
        iv_camera.setOnClickListener(this);
        ll_expandablelayout_header.setOnClickListener(this);
        ll_expandablelayout_header.setClickable(false);
        rl_visit_type.setOnClickListener(this);
        rl_visit_type.setClickable(false);
        rl_visit_date.setOnClickListener(this);
        rl_visit_date.setClickable(false);
        rl_outhospital_date.setOnClickListener(this);
        rl_outhospital_date.setClickable(false);
        rl_outpatient_hospital.setOnClickListener(this);
        rl_outpatient_hospital.setClickable(false);
        rl_outpatient_offic.setOnClickListener(this);
        rl_outpatient_offic.setClickable(false);
        // 第一层监听器
        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {//为View添加点击事件
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning true consumes group clicks, so groups cannot be collapsed after being
                // expanded.
                return true;
            }
        });
        //列表第二层监听器
        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Turns the group and child position into an index into docIndexeList. Example:
                // groups of sizes 3 and 2, with a click on group 1, child 1, gives 3 + 1 = 4.
                int realPosition = 0;
                for (int i = 0; i < groupPosition; i++) {
                    ReportListWrapper reportListWrapper = (ReportListWrapper) mRecordDetailsAdapter.getGroup(i);
                    List<DocIndex> docIndexs = reportListWrapper.getDocIndexs();
                    realPosition += docIndexs.size();
                }
                realPosition += childPosition;
                Intent intent = new Intent(MRecordDetailsActivity.this, DiagnoseReportScanActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("docIndexes", docIndexeList);
                bundle.putInt("currentPos", realPosition);
                bundle.putBoolean(Constant.IS_OPERATE_REPORT_PHOTO, true);
                intent.putExtras(bundle);
                // The result returns to onActivityResult under the same request code.
                startActivityForResult(intent, 8214);
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Hides the keyboard before any action so it does not cover the dialogs and popups.
        SoftInputUtils.hideSoftInputForced(this, v);
        switch (v.getId()) {
            case R.id.iv_nav_back:
                // The quit confirmation appears only while editing, that is, while the submit
                // button is clickable. During an upload onStart has disabled it, so back finishes
                // at once.
                if (tv_commit_edit.isClickable()) {
                    new AlertDialog.Builder(this).setMessage(R.string.tip_newmr_quit).setNegativeButton(R.string.dialog_navigative_txt, null).setPositiveButton(R.string.dialog_positive_txt, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // RESULT_OK is set only when the scan activity reported changes;
                            // otherwise the activity finishes with the default result.
                            if (isRefreshMrDetails) {
                                Intent intent = new Intent();
                                setResult(RESULT_OK, intent);
                            }
                            finish();
                        }
                    }).show();
                } else {
                    if (isRefreshMrDetails) {
                        Intent intent = new Intent();
                        setResult(RESULT_OK, intent);
                    }
                    finish();
                }
                break;
            case R.id.tv_commit_edit:
                editMedicalRecordToServer();
                break;
            case R.id.iv_menu:
                // The popup is created once and reused, while its listener is attached again each
                // time the menu opens.
                if (mrEditMenuPopup == null) {
                    mrEditMenuPopup = new MrEditMenuPopup(MRecordDetailsActivity.this, 88.5f, 84.0f);
                }
                mrEditMenuPopup.show(iv_menu);
                mrEditMenuPopup.setOperateMrListener(new MrEditMenuPopup.OperateMrListener() {
                    @Override
                    public void edit() {
                        //可以点击
                        ll_expandablelayout_header.setClickable(true);
                        rl_visit_type.setClickable(true);
                        rl_visit_date.setClickable(true);
                        rl_outhospital_date.setClickable(true);
                        rl_outpatient_hospital.setClickable(true);
                        rl_outpatient_offic.setClickable(true);
                        iv_menu.setVisibility(View.INVISIBLE);
                        tv_commit_edit.setVisibility(View.VISIBLE);
                        tv_commit_edit.setClickable(true);
                        iv_camera.setVisibility(View.VISIBLE);
                        tv_outpatient_doctor.setFocusable(true);
                        tv_outpatient_doctor.setFocusableInTouchMode(true);
                        // Keeps only the part before the first "/". Example: "N/T" becomes "N",
                        // which now differs from doctor, so the name is sent on submit.
                        String doctorText = tv_outpatient_doctor.getText().toString().trim();
                        if (!TextUtils.isEmpty(doctorText) && doctorText.contains("/")) {
                            int index = doctorText.indexOf("/");
                            String doctorName = doctorText.substring(0, index);
                            tv_outpatient_doctor.setText(doctorName);
                        }
                    }

                    @Override
                    public void delete() {
                        new AlertDialog.Builder(MRecordDetailsActivity.this).setMessage(R.string.tip_delete_mr).setNegativeButton(R.string.dialog_navigative_txt, null).setPositiveButton(R.string.dialog_positive_txt, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Runs only after the user confirms the deletion dialog.
                                deleteMrToServer();
                            }
                        }).show();
                    }
                });
                break;
            case R.id.iv_camera:
                if (photoSelectPermisionPopup == null) {
                    photoSelectPermisionPopup = new PhotoSelectPermisionPopup(this);
                }
                // Tags the photo flow as coming from record editing before the permission popup
                // opens.
                photoSelectPermisionPopup.setTagFlag(Constant.CUSTOMCAMERA_TAGFLAG_EDITMEDICINE);
                photoSelectPermisionPopup.show(pagelayout);
                break;
            case R.id.rl_visit_type:
                // Maps the current label to the choice preselected in the dialog. Labels outside
                // the three cases leave the code at -1, and the index then falls back to 0.
                String visitType = tv_visit_type.getText().toString().trim();
                int visitTypeCode = -1;
                switch (visitType) {
                    case "门诊":
                        visitTypeCode = 0;
                        break;
                    case "住院":
                        visitTypeCode = 1;
                        break;
                    case "急诊":
                        visitTypeCode = 2;
                        break;
                }
                int visitTypeIndex = 0;
                switch (visitTypeCode) {
                    case 0:
                        visitTypeIndex = 0;
                        break;
                    case 1:
                        visitTypeIndex = 1;
                        break;
                    case 2:
                        visitTypeIndex = 2;
                        break;
                }
                // Choices 0 to 2 index into visitTypeArray, so the array needs at least three
                // entries. Only choice 1 shows the discharge-date row.
                final String[] visitTypeArray = getResources().getStringArray(R.array.visitTypeArray);
                new AlertDialog.Builder(this).setSingleChoiceItems(visitTypeArray, visitTypeIndex, new DialogInterface.OnClickListener() {//添加列表
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                tv_visit_type.setText(visitTypeArray[0]);
                                rl_outhospital_date.setVisibility(View.GONE);
                                dialog.dismiss();
                                break;
                            case 1:
                                tv_visit_type.setText(visitTypeArray[1]);
                                rl_outhospital_date.setVisibility(View.VISIBLE);
                                dialog.dismiss();
                                break;
                            case 2:
                                tv_visit_type.setText(visitTypeArray[2]);
                                rl_outhospital_date.setVisibility(View.GONE);
                                dialog.dismiss();
                                break;
                        }
                    }
                }).show();
                break;
            case R.id.rl_visit_date:
                // A new date popup is built on each tap; the chosen string is written straight
                // into the label and converted only on submit.
                SelectDatePopup visitDatePopup = new SelectDatePopup(this);
                visitDatePopup.setOnSubmitInterface(new SelectDatePopup.OnSubmitInterface() {
                    @Override
                    public void onSubmit(String dateStr) {
                        tv_visit_date.setText(dateStr);
                    }
                });
                visitDatePopup.showAtLocation(pagelayout, Gravity.BOTTOM, 1, 1);
                break;
            case R.id.rl_outhospital_date:
                SelectDatePopup outHospitalDatePopup = new SelectDatePopup(this);
                outHospitalDatePopup.setOnSubmitInterface(new SelectDatePopup.OnSubmitInterface() {
                    @Override
                    public void onSubmit(String dateStr) {
                        tv_outhospital_date.setText(dateStr);
                    }
                });
                outHospitalDatePopup.showAtLocation(pagelayout, Gravity.BOTTOM, 1, 1);
                break;
            case R.id.rl_outpatient_hospital:
                Intent intent = new Intent(this, ChooseHospitalActivity.class);
                // The chosen hospital comes back in onActivityResult under this request code.
                startActivityForResult(intent, 4136);
                break;
            case R.id.rl_outpatient_offic:
                // Departments come from the local database. The chosen code is kept in the label's
                // tag, and editMedicalRecordToServer reads it as visitDeptNo.
                Map<String, List<Dict>> deptDicts = DbService.getInstance(this).getDeptInfoList();
                DeptSelectPopup deptSelectPopup = new DeptSelectPopup(this, deptDicts);
                deptSelectPopup.setOnSubmitInterface(new DeptSelectPopup.OnSubmitInterface() {
                    @Override
                    public void onSubmit(Dict dict) {
                        String visitDeptNo = dict.getDictCode();
                        String visitDeptName = dict.getDictName();
                        tv_outpatient_office.setTag(visitDeptNo);
                        tv_outpatient_office.setText(visitDeptName);
                    }
                });
                deptSelectPopup.showAtLocation(pagelayout, Gravity.BOTTOM, 1, 1);
                break;
            case R.id.ll_expandablelayout_header:
                Intent diagnoseResultI = new Intent(this, DiagnoseResultActivity.class);
                // Passes the current list, which may be null before the first result, so the
                // editor can start from it.
                diagnoseResultI.putStringArrayListExtra("resultList", resultList);
                startActivityForResult(diagnoseResultI, 4150);
                break;
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            case 4136:
                // A null intent, such as a cancelled pick, leaves the hospital unchanged.
                if (intent != null) {
                    String hospitalNo = intent.getStringExtra("hospitalNo");
                    String hospitalName = intent.getStringExtra("hospitalName");
                    // The number goes in the tag; editMedicalRecordToServer prefers it over the
                    // record's own hospital number.
                    tv_outpatient_hospital.setTag(hospitalNo);
                    tv_outpatient_hospital.setText(hospitalName);
                }
                break;
            case 4150:
                if (intent != null) {
                    resultList = intent.getStringArrayListExtra("resultList");
                    if (resultList != null && resultList.size() > 0) {
                        // Joins the items with commas and drops the trailing one: ["a","b"] builds
                        // "a,b," and becomes "a,b". An empty list clears the text, so the next
                        // submit stops at the empty-diagnosis check.
                        StringBuffer sBuilder = new StringBuffer();
                        for (int i = 0; i < resultList.size(); i++) {
                            sBuilder.append(resultList.get(i)).append(",");
                        }
                        edit_diagnosis = sBuilder.toString().substring(0, sBuilder.toString().length() - 1);
                        tv_diagnose_result.setText(edit_diagnosis);
                    } else {
                        tv_diagnose_result.setText("");
                    }
                }
                break;
            case 8214:
                if (intent != null) {
                    // If the extra is missing it defaults to false, and no reload happens.
                    isRefreshMrDetails = intent.getBooleanExtra(Constant.ISREFRESHMRDETAILS, false);
                    // Kept for showReportListUI, which uses it to prune filePathList during the
                    // reload.
                    deletedLocalTempPathList = intent.getStringArrayListExtra(Constant.DELETED_LOCAL_TEMPPATH_LIST);
                    if (isRefreshMrDetails) {
                        // 获取病历列表
                        showDiagnoseReportListUI();
                    }
                }
                break;
        }
    }

    /**
     * Joined diagnosis text from the last diagnosis result.
     */
    private String edit_diagnosis;

    /**
     * 编辑病历信息并提交
     */
    private void editMedicalRecordToServer() {
        // Reads the form, checks it, and posts the changes as JSON. It returns silently when user
        // id, pid or visit record id is empty, and shows a toast for each failed check.
        final String userId = MainApplication.getCurrentUserId();
        String visitRecordId = clinicVisitRecord.getVisitRecordId();
        final String pid = MainApplication.getCurrentPid();
        String outHospitalDate = tv_outhospital_date.getText().toString().trim();
        String visitType = tv_visit_type.getText().toString();
        String visitDate = tv_visit_date.getText().toString().trim();
        String diagnosis = tv_diagnose_result.getText().toString().trim();
        String doctorName = tv_outpatient_doctor.getText().toString().trim();
        String visitDeptName = tv_outpatient_office.getText().toString().trim();
        // The tag is set only after a department is picked; until then it is null and the
        // department fields are left out of the request.
        String visitDeptNo = (String) tv_outpatient_office.getTag();
        String hospitalName = tv_outpatient_hospital.getText().toString().trim();
        // Turns the placeholder back into "其他", the value initData displays as the placeholder.
        if (!TextUtils.isEmpty(hospitalName) && "暂无信息".equals(hospitalName)) {
            hospitalName = "其他";
        }
        String hospitalNo = clinicVisitRecord.getHospitalNo();
        // A hospital picked in this session replaces the record's number; the tag "自建" yields an
        // empty hospital number.
        String hospitalNoTemp = (String) tv_outpatient_hospital.getTag();
        if (!TextUtils.isEmpty(hospitalNoTemp)) {
            hospitalNo = hospitalNoTemp;
            if (hospitalNoTemp.equals("自建")) {
                hospitalNo = "";
            }
        }
        // Stays empty in this method, so educationTitle is never added to the request.
        String eduationTitle = "";
        if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(pid) && !TextUtils.isEmpty(visitRecordId)) {
            String currentVisitType = "";
            // Only the three labels the edit dialog offers map to a VisitType code; any other
            // label leaves currentVisitType empty.
            switch (visitType) {
                case "门诊":
                    currentVisitType = VisitType.OUT_PATIENT.getCodeStr();
                    break;
                case "住院":
                    currentVisitType = VisitType.IN_HOSPITAL.getCodeStr();
                    break;
                case "急诊":
                    currentVisitType = VisitType.EMERGENCY.getCodeStr();
                    break;
            }
            VisitType vt = VisitType.getRc(currentVisitType);

            // Visit date and diagnosis are required for every visit type before the type-specific
            // checks run.
            if (TextUtils.isEmpty(visitDate)) {
                ToastUtils.showToast(R.string.tip_must_input_empty);
                return;
            } else if (TextUtils.isEmpty(diagnosis)) {
                ToastUtils.showToast(R.string.diagnosis_input_empty);
                return;
            }
            switch (vt) {
                case EMERGENCY:
                case OUT_PATIENT:
                    if (TextUtils.isEmpty(visitDate) || TextUtils.isEmpty(diagnosis)) {
                        ToastUtils.showToast(R.string.tip_param_error);
                        return;
                    } else {
                        if (!TextUtils.isEmpty(visitDate)) {
                            // The display date is converted with parseDateStr1 before the
                            // future-date check, and the converted form is what gets sent.
                            visitDate = DateUtils.parseDateStr1(visitDate);
                        }
                        if (DateUtils.isFutureDate(visitDate)) {
                            ToastUtils.showToast(R.string.tip_visit_date_error);
                            return;
                        }
                    }
                    break;
                case IN_HOSPITAL:
                    if (TextUtils.isEmpty(visitDate) || TextUtils.isEmpty(diagnosis)) {
                        ToastUtils.showToast(R.string.tip_param_error);
                        return;
                    } else {
                        visitDate = DateUtils.parseDateStr1(visitDate);
                        if (DateUtils.isFutureDate(visitDate)) {
                            ToastUtils.showToast(R.string.tip_visit_date_error);
                            return;
                        }
                        // Only in-hospital visits convert the discharge date.
                        outHospitalDate = DateUtils.parseDateStr1(outHospitalDate);
                    }
                    break;
            }
            // For outpatient and emergency visits, outHospitalDate is still the unconverted text
            // of the hidden row. Any non-empty value is compared here, and a positive distance
            // rejects the form.
            if (!TextUtils.isEmpty(outHospitalDate) && DateUtils.getDistanceSecond(visitDate, outHospitalDate) > 0) {
                ToastUtils.showToast(R.string.tip_date_error);
                return;
            }
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("userId", userId);
            jsonObject.put("pid", pid);
            jsonObject.put("visitRecordId", visitRecordId);
            if (!TextUtils.isEmpty(diagnosis)) {
                jsonObject.put("diagnosis", diagnosis);
            }
            // The doctor name is sent only when edited: unchanged text equals doctor and is
            // skipped.
            if (!TextUtils.isEmpty(doctorName) && !doctorName.equals(doctor)) {
                jsonObject.put("doctorName", doctorName);
            }
            if (!TextUtils.isEmpty(visitDate)) {
                jsonObject.put("startDateTime", visitDate);
            }
            if (!TextUtils.isEmpty(outHospitalDate)) {
                jsonObject.put("endDateTime", outHospitalDate);
            }
            if (!TextUtils.isEmpty(visitDeptName) && !TextUtils.isEmpty(visitDeptNo)) {
                jsonObject.put("visitDept", visitDeptName);
                jsonObject.put("visitDeptCode", visitDeptNo);
            }
            // Visit type, hospital number and hospital name are always sent, even when empty.
            jsonObject.put("visitType", currentVisitType);
            jsonObject.put("hospitalNo", hospitalNo);
            jsonObject.put("hospitalName", hospitalName);
            if (!TextUtils.isEmpty(eduationTitle)) {
                jsonObject.put("educationTitle", eduationTitle);
            }

            // Declared final so the success callback can update them. They are filled only when
            // pending photos exist; otherwise they go back to the caller unpopulated.
            final CustomMrInfo customMrInfo = new CustomMrInfo();
            final CustomDocInfo customDocInfo = new CustomDocInfo();
            if (!filePathList.isEmpty()) {
                ArrayList<CustomDocInfo> doucuments = new ArrayList<CustomDocInfo>();

                customDocInfo.setPid(pid);
                customDocInfo.setHospitalNo(hospitalNo);
                customDocInfo.setVisitType(currentVisitType);
                customDocInfo.setUserId(userId);
                customDocInfo.setStartDateTime(visitDate);
                doucuments.add(customDocInfo);
                customMrInfo.setDoucuments(doucuments);
                customMrInfo.setDiagnosis(diagnosis);
                customMrInfo.setDoctorName(doctorName);
                customMrInfo.setEndDateTime(outHospitalDate);
                customMrInfo.setHospitalName(hospitalName);
                customMrInfo.setHospitalNo(hospitalNo);
                customMrInfo.setPid(pid);
                customMrInfo.setStartDateTime(visitDate);
                customMrInfo.setUserId(userId);
                customMrInfo.setVisitDept(visitDeptName);
                customMrInfo.setVisitDeptCode(visitDeptNo);
                customMrInfo.setVisitType(currentVisitType);
            }
            // The body is the JSON text, encoded with Constant.URIEncoding and posted with the
            // JSON content type.
            StringEntity stringEntity = new StringEntity(jsonObject.toString(), Constant.URIEncoding);
            Logger.i("==================请求参数：" + jsonObject.toString());
            String url = UrlWrapper.getRequestUrl("/app/clinic_visit/update##1.2.0##", new String[]{}, new String[]{});
            HttpHelper.post(this, url, stringEntity, ContentType.APPLICATION_JSON.getMimeType(), new BaseEntryResponse() {
                @Override
                public void success(BaseEntry baseEntry) {
                    // Copies the hospital number returned by the server into both objects, then
                    // returns the pending paths, the record info and the visit id to the caller
                    // under result code 8193.
                    ToastUtils.showToast(R.string.save_medical_success);
                    String data = baseEntry.getData();
                    CustomDocInfo customDocInfoTemp = JSON.parseObject(data, CustomDocInfo.class);
                    customDocInfo.setHospitalNo(customDocInfoTemp.getHospitalNo());
                    customMrInfo.setHospitalNo(customDocInfoTemp.getHospitalNo());
                    Intent intent = new Intent();
                    intent.putStringArrayListExtra("fileList", filePathList);
                    intent.putExtra("customMrInfo", customMrInfo);
                    intent.putExtra("visitId", customDocInfoTemp.getVisitId());
                    setResult(8193, intent);
                    tv_commit_edit.setClickable(true);
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    finish();
                }

                @Override
                public void onStart() {
                    // Disabling submit blocks double submission and makes the back button skip the
                    // quit confirmation during the upload.
                    tv_commit_edit.setClickable(false);
                    if (dialog == null) {
                        // The wait dialog is created once and reused across attempts.
                        dialog = CustomedDialog.getWaitInstance(MRecordDetailsActivity.this, "病历上传中，请稍后...");
                    }
                    dialog.show();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, BaseEntry errorResponse) {
                    // Re-enables submit and closes the wait dialog so the user can retry after a
                    // failure.
                    tv_commit_edit.setClickable(true);
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }

            });
        }
    }

    /**
     * 删除病历
     */
    private void deleteMrToServer() {
        // Sends the delete request for this visit record; on success the activity finishes with
        // RESULT_OK so the caller can refresh.
        String userId = MainApplication.getCurrentUserId();
        String url = UrlWrapper.getRequestUrl("/app/clinic_visit/delete", new String[]{"userId", "visitRecordId"}, new String[]{userId, clinicVisitRecord.getVisitRecordId()});
        HttpHelper.get(url, new BaseEntryResponse("utf-8") {
            @Override
            public void success(BaseEntry baseEntry) {
                Intent intent = new Intent();
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    /**
     * 创建缓存图片的数据
     */
    private void createTempPhotosData(ArrayList<String> filelist){
        // For each path, queries its classification rows and adds one pending DocIndex per row.
        // The entry goes into the first group with the same type name, or into a new group when
        // none matches. The adapter is then refreshed and docIndexeList rebuilt.
        ReportClassifyDbHelper dbHelper = new ReportClassifyDbHelper(this);
        for(String filePath:filelist){
            Cursor cursor = dbHelper.selectByPath(filePath);
            // A null cursor, or a path with no rows, adds nothing for that path.
            if(cursor != null){
                while(cursor.moveToNext()){
                    String cursorReportType = cursor.getString(cursor.getColumnIndex("reportType"));
                    String cursorReportTypeName = cursor.getString(cursor.getColumnIndex("reportTypeName"));
                    String cursorReportClassName = cursor.getString(cursor.getColumnIndex("reportClassName"));
                    // Rows with no type name are grouped under "未分类".
                    if(TextUtils.isEmpty(cursorReportTypeName)){
                        cursorReportTypeName = "未分类";
                    }
                    boolean isMatch = false; //是否存在该报告类型的集合
                    for (ReportListWrapper listWrapper : reportListWrapper) {
                        String reportType = listWrapper.getReportType();//报告类型编码
                        String reportTypeName = listWrapper.getReportTypeName();//报告类型名称
                        // Groups are matched by display name, not by code; a group whose
                        // reportTypeName is null would throw here. The matched group's own
                        // reportType is copied to the new entry.
                        if (!reportTypeName.equals(cursorReportTypeName)) {
                            continue;
                        }
                        List<DocIndex> docIndexs = listWrapper.getDocIndexs();
                        DocIndex docIndex = new DocIndex();
                        docIndex.setLocalTempPath(filePath); //本地路径
                        docIndex.setDataResource(2);
                        docIndex.setExistFlag(1);
                        docIndex.setFileType("1");
                        //用于显示在病历详情
                        String tempName = "图片_";
                        // Java string concatenation turns a null part into "null". Example: class
                        // C and type T give the name "图片_CT_待上传".
                        String tempTypeName = cursorReportClassName + cursorReportTypeName;
                        if (TextUtils.isEmpty(tempTypeName)) {
                            tempTypeName = "未分类";
                        }
                        tempName = tempName + tempTypeName + "_待上传";
                        docIndex.setReportName(tempName); //显示name

                        docIndex.setReportType(reportType);
                        docIndex.setResourceFlag(2);
                        docIndexs.add(docIndex);
                        isMatch = true;
                        break;
                    }
                    //说明需要创建新的类型
                    if (!isMatch) {
                        ReportListWrapper reportListWrapper = new ReportListWrapper();
                        // Already replaced above when empty, so this check finds the name
                        // non-empty.
                        if (TextUtils.isEmpty(cursorReportTypeName)) {
                            cursorReportTypeName = "未分类";
                        }
                        reportListWrapper.setReportType(cursorReportType);
                        reportListWrapper.setReportTypeName(cursorReportTypeName);
                        List<DocIndex> docIndexs = new ArrayList<DocIndex>();
                        DocIndex docIndex = new DocIndex();
                        docIndex.setLocalTempPath(filePath); //本地路径
                        docIndex.setDataResource(2);
                        docIndex.setExistFlag(1);
                        docIndex.setFileType("1");
                        //用于显示在病历详情
                        String tempName = "图片_";
                        //报告分类 + 报告类型
                        String tempTypeName = cursorReportClassName + cursorReportTypeName;
                        if (TextUtils.isEmpty(tempTypeName)){
                            tempTypeName = "未分类";
                        }
                        tempName = tempName + tempTypeName + "_待上传";
                        docIndex.setReportName(tempName); //显示name
                        docIndex.setReportType(cursorReportType);
                        docIndex.setResourceFlag(2);
                        docIndexs.add(docIndex);
                        reportListWrapper.setDocIndexs(docIndexs);
                        // this. selects the field, since the local variable of the same name
                        // shadows it.
                        this.reportListWrapper.add(reportListWrapper);
                    }
                }
                // Closed only after all rows are read; a cursor never reaches this line when null.
                cursor.close();
            }
        }
        // Same refresh as showReportListUI: expand all groups, or show the empty layout when there
        // are none.
        mRecordDetailsAdapter.setData(reportListWrapper);
        if (reportListWrapper.size() > 0) {
            for (int i = 0; i < mRecordDetailsAdapter.getGroupCount(); i++) {
                expandableListView.expandGroup(i);
            }
        } else {
            expandablelayout.show();
        }
        if (docIndexeList == null) {
            docIndexeList = new ArrayList<DocIndex>();
        }
        // Rebuilt after the merge so child positions map onto the flattened list, including
        // pending entries.
        docIndexeList.clear();
        for (ReportListWrapper listWrapper : reportListWrapper) {
            List<DocIndex> docIndexs = listWrapper.getDocIndexs();
            docIndexeList.addAll(docIndexs);
        }
    }
}
