/*
 * Hosts the medical-record screen. It binds the title bar and a two-button radio group, and swaps
 * the content frame between a visit-list child fragment and a category child fragment according to
 * MR_MODE. It also installs the matching filter fragment in the host activity's end-side drawer.
 * The add button starts another activity. That activity's result refreshes the children, marks the
 * visit as uploading in the list fragment's uploadFlagList, and runs UpLoadTask, which builds a
 * JSON body off the UI thread and posts it once it completes. The children only receive the
 * activity if setMainActivity ran before initData, and DiagDismissTask closes the shared wait
 * dialog after a two-second delay.
 */
package com.landatro.chaoyangmrb.mr.ui;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.landatro.chaoyangmrb.MainApplication;
import com.landatro.chaoyangmrb.R;
import com.landatro.chaoyangmrb.common.Constant;
import com.landatro.chaoyangmrb.common.base.BaselazyFragment;
import com.landatro.chaoyangmrb.common.db.db.ReportClassifyDbHelper;
import com.landatro.chaoyangmrb.common.http.BaseEntry;
import com.landatro.chaoyangmrb.common.http.BaseEntryResponse;
import com.landatro.chaoyangmrb.common.http.HttpHelper;
import com.landatro.chaoyangmrb.common.http.UrlWrapper;
import com.landatro.chaoyangmrb.common.view.CustomedDialog;
import com.landatro.chaoyangmrb.launcher.ui.MainActivity;
import com.landatro.chaoyangmrb.mr.vo.CustomDocInfo;
import com.landatro.chaoyangmrb.mr.vo.CustomMrInfo;
import com.landatro.chaoyangmrb.utils.BitmapUtil;
import com.landatro.chaoyangmrb.utils.ToastUtils;
import com.orhanobut.logger.Logger;
import com.dorredor.frame.utils.encrypt.SystemBarUtils;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.extras.Base64;

import java.util.ArrayList;
import java.util.List;

/**
 * 电子病历
 */
public class MrFragment extends BaselazyFragment implements View.OnClickListener {

    /**
     * Placeholder whose height setFillStatusBarHeight sets to the status bar height, so the
     * content below starts under the system bar.
     */
    private View statusBar_fill;
    /**
     * Container whose child replaceToFragment swaps between the visit-list and category fragments.
     */
    private FrameLayout fl_content;

    private Button titleBar_navigation;  //导航
    private ImageButton titleBar_filter;  //筛选
    private ImageButton titleBar_add;  //添加

    private RadioGroup radioGroup;
    private RadioButton rb_visit;
    private RadioButton rb_classify;

    /**
     * 主界面context
     */
    private MainActivity mainActivity;

    /**
     * Created lazily in initData or the radio listener, so onActivityResult and the upload
     * callbacks null-check it before touching uploadFlagList or refreshing.
     */
    private MRecordListFragment mRecordListFragment;

    private MRecordCategoryFragment mRecordCategoryFragment;

    /**
     * 按照就诊记录筛选view
     */
    public MRecordFilterFragment mRecordFilterFragment;

    /**
     * 按照病历分类筛选view
     */
    public MRecordFilterFragmentClass mRecordFilterFragmentClass;

    /**
     * 0 shows visit records and 1 shows categories; initData, initSideSlipMenu and initTitleBar
     * branch on it, and only the radio listener changes it.
     */
    private int MR_MODE = 0;  //就诊记录模式

    /**
     * 所有疾病
     */
    private ArrayList<String> diseaseList = new ArrayList<>();

    /**
     * Compared by size with diseaseList in initTitleBar to decide whether the filter icon shows
     * the filtered state.
     */
    private ArrayList<String> filterDiseaseList;

    private ArrayList<String> filePathList = new ArrayList<>();  //缓存文件路径集合

    /**
     * Taken from the application context, so the field initializer does not depend on the
     * fragment's own context; UpLoadTask polls it for memory state.
     */
    ActivityManager activityManager = (ActivityManager) MainApplication.getContext().getSystemService(Context.ACTIVITY_SERVICE);

    /**
     * A single instance that getMemoryInfo fills in place on every check, so lowMemory always
     * reflects the latest poll.
     */
    ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();

    public static MrFragment newInstance() {
        MrFragment mrFragment = new MrFragment();
        return mrFragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_mr;
    }

    /**
     * Looks up every view from convertView; initData, setListener and the title-bar methods
     * dereference these fields, so the lookups must happen first.
     */
    @Override
    protected void initView() {
        statusBar_fill = convertView.findViewById(R.id.statusBar_fill);
        fl_content = (FrameLayout) convertView.findViewById(R.id.fl_content);

        titleBar_navigation = (Button) convertView.findViewById(R.id.titleBar_navigation);  //导航
        titleBar_filter = (ImageButton) convertView.findViewById(R.id.titleBar_filter);  //筛选
        titleBar_add = (ImageButton) convertView.findViewById(R.id.titleBar_add);  //添加

        radioGroup = (RadioGroup) convertView.findViewById(R.id.radioGroup);
        rb_visit = (RadioButton) convertView.findViewById(R.id.rb_visit);
        rb_classify = (RadioButton) convertView.findViewById(R.id.rb_classify);
    }

    @Override
    protected void initData() {
        // setFillStatusBarHeight is marked for API 19, hence the KitKat guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setFillStatusBarHeight();
        }

        // Both filter fragments are replaced by new instances each time initData runs, so any
        // filter conditions held by earlier instances are dropped.
        mRecordFilterFragment = MRecordFilterFragment.newInstance();
        mRecordFilterFragment.setMainActivity(mainActivity);

        mRecordFilterFragmentClass = MRecordFilterFragmentClass.newInstance();
        mRecordFilterFragmentClass.setMainActivity(mainActivity);

        initTitleBar();

        /**
         * MR_MODE mr模式
         * 0--就诊记录
         * 1--病历分类
         */
        switch (MR_MODE) {
            // An existing list fragment is reused as is; only a newly created one is given the
            // activity and this parent.
            case 0:
                if (mRecordListFragment == null) {
                    mRecordListFragment = MRecordListFragment.newInstance();
                    mRecordListFragment.setMainActivity(mainActivity);
                    mRecordListFragment.setParentFragment(this);
                }
                replaceToFragment(R.id.fl_content, mRecordListFragment);
                break;
            case 1:
                if (mRecordCategoryFragment == null) {
                    mRecordCategoryFragment = MRecordCategoryFragment.newInstance();
                    mRecordCategoryFragment.setMainActivity(mainActivity);
                    mRecordCategoryFragment.setParentFragment(this);
                }
                replaceToFragment(R.id.fl_content, mRecordCategoryFragment);
                break;
        }
    }

    @Override
    public void setListener() {
        titleBar_navigation.setOnClickListener(this);
        titleBar_filter.setOnClickListener(this);
        titleBar_add.setOnClickListener(this);

        //按照就诊记录/病历分类显示
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Switching modes reuses an existing child but resets it to page 1, and clears the
                // new mode's filter conditions, so each switch starts unfiltered from the first
                // page.
                switch (checkedId) {
                    case R.id.rb_visit:
                        MR_MODE = 0;

                        if (mRecordListFragment == null) {
                            mRecordListFragment = MRecordListFragment.newInstance();
                            mRecordListFragment.setParentFragment(MrFragment.this);
                        } else {
                            mRecordListFragment.setCurrentPage(1);
                        }

                        if (mRecordFilterFragment != null) {
                            mRecordFilterFragment.clearFilterCondition();
                        }

                        // The category fragment's open flag is reset in both branches, so
                        // returning to categories never restores a previously open state.
                        if (mRecordCategoryFragment != null) {
                            mRecordCategoryFragment.setOpenFlag(false);
                        }

                        replaceToFragment(R.id.fl_content, mRecordListFragment);
                        break;
                    case R.id.rb_classify:
                        MR_MODE = 1;

                        if (mRecordCategoryFragment == null) {
                            mRecordCategoryFragment = MRecordCategoryFragment.newInstance();
                            mRecordCategoryFragment.setMainActivity(mainActivity);
                            mRecordCategoryFragment.setParentFragment(MrFragment.this);
                        } else {
                            mRecordCategoryFragment.setCurrentPage(1);
                        }

                        if (mRecordFilterFragmentClass != null) {
                            mRecordFilterFragmentClass.clearFilterCondition();
                        }

                        if (mRecordCategoryFragment != null) {
                            mRecordCategoryFragment.setOpenFlag(false);
                        }

                        replaceToFragment(R.id.fl_content, mRecordCategoryFragment);

                        break;
                }
            }
        });
    }


    @Override
    public void onClick(View v) {
        // The navigation button opens the start-side drawer. The filter button first installs the
        // filter fragment for the current MR_MODE, then opens the end-side drawer, so the drawer
        // always shows the filter for the visible mode.
        switch (v.getId()) {
            case R.id.titleBar_navigation:
                if (mainActivity != null) {
                    mainActivity.openDrawerLayout(Gravity.START);
                }
                break;
            case R.id.titleBar_filter:
                initSideSlipMenu();

                if (mainActivity != null) {
                    mainActivity.openDrawerLayout(Gravity.END);
                }
                break;
            case R.id.titleBar_add:
                // The result of this launch comes back to onActivityResult under request code
                // 8212.
                Intent intent = new Intent(context, NewMedicineActivity.class);
                startActivityForResult(intent, 8212);
                break;
        }
    }


    /**
     * Both request codes read the same three extras, fileList, customMrInfo and visitId. Whenever
     * data is non-null, they finish by scheduling DiagDismissTask.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 8212:
                /**
                 * 上传文件
                 */
                if (data != null) {
                    ArrayList<String> fileList = data.getStringArrayListExtra("fileList");
                    CustomMrInfo customMrInfo = (CustomMrInfo) data.getSerializableExtra("customMrInfo");
                    String visitId = data.getStringExtra("visitId");

                    //更新就诊ui
                    if (mRecordListFragment != null) {
                        // The children are refreshed before any upload starts, so newly saved
                        // records appear even when there is nothing to upload.
                        mRecordListFragment.refreshUI();
                    }
                    //刷新
                    if (mRecordCategoryFragment != null) {
                        mRecordCategoryFragment.refreshUI();
                    }

                    // An upload needs a non-empty file list, a non-empty visitId and a
                    // customMrInfo. Without all three, only the refresh and the delayed dialog
                    // dismissal happen.
                    if (fileList != null && fileList.size() > 0) {
                        if (!TextUtils.isEmpty(visitId) && customMrInfo != null) {
                            //标识visitId正在上传
                            if (mRecordListFragment != null) {
                                // visitId is added to uploadFlagList before the task starts, so
                                // the list can show it as pending. The upload callbacks remove it
                                // again on success, on failure and on error code 998.
                                mRecordListFragment.uploadFlagList.add(visitId);
                                mRecordListFragment.refreshUI();
                            }

                            new UpLoadTask(visitId, customMrInfo, fileList).execute();
                        }
                    }
                    new DiagDismissTask().execute();
                }
                break;
            // Unlike 8212, this path only acts when the list fragment exists and resultCode is
            // 8193, and it refreshes only the list fragment.
            case 8213:
                /**
                 * 编辑文件
                 */
                if (data != null) {
                    if (mRecordListFragment != null) {
                        mRecordListFragment.refreshUI();
                        if (resultCode == 8193) {
                            ArrayList<String> fileList = data.getStringArrayListExtra("fileList");
                            if (fileList != null && fileList.size() > 0) {
                                CustomMrInfo customMrInfo = (CustomMrInfo) data.getSerializableExtra("customMrInfo");
                                String visitId = data.getStringExtra("visitId");

                                //标识visitId正在上传
                                if (mRecordListFragment != null) {
                                    mRecordListFragment.uploadFlagList.add(visitId);
                                    mRecordListFragment.refreshUI();
                                }

                                if (!TextUtils.isEmpty(visitId) && customMrInfo != null) {
                                    new UpLoadTask(visitId, customMrInfo, fileList).execute();
                                }
                            }
                        }
                    }
                    new DiagDismissTask().execute();
                }
                break;
        }
    }


    /**
     * doInBackground builds the request body on a worker thread, including image decoding and
     * Base64 encoding. onPostExecute runs on the UI thread and hands the body to HttpHelper.
     * stringEntity stays null when fileList is empty, which suppresses the post.
     */
    private class UpLoadTask extends AsyncTask {

        private StringEntity stringEntity;
        private String visitId;
        private CustomMrInfo customMrInfo;
        private ArrayList<String> fileList;

        public UpLoadTask(String visitId, CustomMrInfo customMrInfo, ArrayList<String> fileList) {
            this.visitId = visitId;
            this.customMrInfo = customMrInfo;
            this.fileList = fileList;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The top-level fields are copied one to one from customMrInfo, and the per-image
            // entries are collected under the "doucuments" key further down.
            if (fileList != null && fileList.size() > 0) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("diagnosis", customMrInfo.getDiagnosis());
                jsonObject.put("doctorName", customMrInfo.getDoctorName());
                jsonObject.put("endDateTime", customMrInfo.getEndDateTime());
                jsonObject.put("hospitalName", customMrInfo.getHospitalName());
                jsonObject.put("hospitalNo", customMrInfo.getHospitalNo());
                jsonObject.put("pid", customMrInfo.getPid());
                jsonObject.put("startDateTime", customMrInfo.getStartDateTime());
                jsonObject.put("userId", customMrInfo.getUserId());
                jsonObject.put("visitDept", customMrInfo.getVisitDept());
                jsonObject.put("visitDeptCode", customMrInfo.getVisitDeptCode());
                jsonObject.put("visitType", customMrInfo.getVisitType());

                JSONArray jsonArray = new JSONArray();

                // The shared per-image fields come from the first document only. With no
                // documents, the array stays empty but the request is still sent.
                ArrayList<CustomDocInfo> doucuments = customMrInfo.getDoucuments();
                if (doucuments != null && doucuments.size() > 0) {
                    CustomDocInfo customDocInfo = doucuments.get(0);

                    ReportClassifyDbHelper dbHelper = new ReportClassifyDbHelper(context);
                    for (int i = 0; i < fileList.size(); i++) {
                        //文件路径
                        String path = fileList.get(i);
                        // For each path, the classification table is queried, and the first row
                        // whose path column equals the path exactly supplies the four report
                        // fields. With no match they stay empty strings.
                        Cursor cursor = dbHelper.selectByPath(path);
                        String reportType = "";
                        String reportTypeName = "";
                        String reportClass = "";
                        String reportClassName = "";
                        if (cursor != null) {
                            while (cursor.moveToNext()) {
                                String filePath = cursor.getString(cursor.getColumnIndex("path"));
                                if (!TextUtils.isEmpty(filePath) && filePath.equals(path)) {
                                    reportType = cursor.getString(cursor.getColumnIndex("reportType"));
                                    reportTypeName = cursor.getString(cursor.getColumnIndex("reportTypeName"));
                                    reportClass = cursor.getString(cursor.getColumnIndex("reportClass"));
                                    reportClassName = cursor.getString(cursor.getColumnIndex("reportClassName"));
                                    break;
                                }
                            }
                            cursor.close();
                        }

                        JSONObject docJson = new JSONObject();
                        docJson.put("reportName", path);
                        docJson.put("reportType", reportType);
                        // An empty type name is sent as "未分类" (unclassified), while reportType,
                        // reportClass and reportClassName may go out empty.
                        if (TextUtils.isEmpty(reportTypeName)) {
                            reportTypeName = "未分类";
                        }
                        docJson.put("reportTypeName", reportTypeName);

                        docJson.put("reportClass", reportClass);
                        docJson.put("reportClassName", reportClassName);

                        //fileType文件类型（1--JPG，2--PNG）
                        int dotIndex = path.lastIndexOf(".");
                        String extension = path.substring(dotIndex + 1, path.length());
                        String fileType = "";
                        switch (extension) {
                            case "jpg":
                            case "jpeg":
                                fileType = "1";
                                break;
                            case "png":
                                fileType = "2";
                                break;
                        }
                        docJson.put("fileType", fileType);
                        docJson.put("pid", customDocInfo.getPid());
                        docJson.put("hospitalNo", customDocInfo.getHospitalNo());
                        docJson.put("visitType", customDocInfo.getVisitType());
                        docJson.put("userId", customDocInfo.getUserId());
                        docJson.put("startDateTime", customDocInfo.getStartDateTime());

                        // Memory is polled for every file. Indexes 0 to 2 are always encoded, and
                        // from the fourth file on a low-memory report skips the file. A skipped
                        // file's docJson is never added to the array. The toast is posted through
                        // runOnUiThread because this runs on the worker thread, and it repeats for
                        // each skipped file.
                        activityManager.getMemoryInfo(memoryInfo);
                        boolean isLowMem = memoryInfo.lowMemory;
                        if (i > 2 && isLowMem) {
                            if (mainActivity != null) {
                                mainActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtils.showToast("内存不足，部分图片未能上传");
                                    }
                                });
                            }
                        } else {
                            // The image is decoded, rotated by the angle BitmapUtil reads for the
                            // path, and compressed with the argument 300. NO_WRAP keeps the Base64
                            // text free of line breaks inside the JSON string. If compression
                            // returns null, the entry is still sent, but without a "doc" field.
                            Bitmap bitmap = BitmapFactory.decodeFile(path);
                            //解决图片旋转问题
                            int degree = BitmapUtil.readPictureDegree(path);
                            bitmap = BitmapUtil.rotaingImageView(degree, bitmap);
                            byte[] bytesByBitmap = BitmapUtil.compressImage(bitmap, 300);
                            if (bytesByBitmap != null) {
                                String docStr = Base64.encodeToString(bytesByBitmap, Base64.NO_WRAP);
                                docJson.put("doc", docStr);
                            }
                            docJson.put("visitId", visitId);

                            jsonArray.add(docJson);
                        }
                    }
                    // A single helper serves every query in the loop and is closed once all files
                    // are processed.
                    dbHelper.close();
                }

                jsonObject.put("doucuments", jsonArray);
                String requestText = jsonObject.toString();
                Logger.i("================图片上传参数：" + requestText);
                // The whole body is logged before sending and encoded with Constant.URIEncoding.
                stringEntity = new StringEntity(requestText, Constant.URIEncoding);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);

            CustomedDialog.clearWaitInstanceDismiss();

            // The post only happens when doInBackground produced an entity, which requires a
            // non-empty file list.
            if (fileList != null && fileList.size() > 0 && stringEntity != null) {
                HttpHelper.post(context,
                        UrlWrapper.getRequestUrl("/app/clinic_visit/updateImgs##1.2.0##", new String[0], new String[0]),
                        stringEntity, ContentType.APPLICATION_JSON.getMimeType(), new BaseEntryResponse("utf-8") {
                            @Override
                            public void success(BaseEntry entry) {
                                //上传完成，更新ui
                                if (mRecordListFragment != null) {
                                    mRecordListFragment.uploadFlagList.remove(visitId);
                                    mRecordListFragment.refreshUI();
                                }

                                String data = entry.getData();
                                List<CustomDocInfo> customDocInfoList = JSON.parseArray(data, CustomDocInfo.class);
                                if (customDocInfoList != null && customDocInfoList.size() > 0) {
                                    ReportClassifyDbHelper dbHelper = new ReportClassifyDbHelper(context);
                                    for (CustomDocInfo customDocInfo : customDocInfoList) {
                                        String reportNamePath = customDocInfo.getReportNamePath();
                                        dbHelper.deleteByPath(reportNamePath);
                                    }
                                }
                            }

                            // Failure also clears the pending flag, so the visit does not stay
                            // marked as uploading after a failed request.
                            @Override
                            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawResponse, BaseEntry errorResponse) {

                                if (mRecordListFragment != null) {
                                    mRecordListFragment.uploadFlagList.remove(visitId);
                                    mRecordListFragment.refreshUI();
                                }
                            }

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, BaseEntry response) {
                                // The base handling runs first, and error code 998 additionally
                                // clears the pending flag and refreshes the list.
                                super.onSuccess(statusCode, headers, rawJsonResponse, response);
                                if (response.getErrCode() == 998) {
                                    if (mRecordListFragment != null) {
                                        mRecordListFragment.uploadFlagList.remove(visitId);
                                        mRecordListFragment.refreshUI();
                                    }
                                }
                            }
                        });
            }

            //等待框消失
            CustomedDialog.clearWaitInstanceDismiss();
        }
    }


    /**
     * Sleeps two seconds on a worker thread and then dismisses the wait dialog on the UI thread,
     * so the delay never blocks the UI.
     */
    private class DiagDismissTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] params) {
            SystemClock.sleep(2 * 1000);
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);

            //等待框消失
            CustomedDialog.clearWaitInstanceDismiss();
        }
    }


    /**
     * 初始化右侧筛选
     */
    private void initSideSlipMenu() {
        if (mRecordFilterFragment == null) {
            mRecordFilterFragment = MRecordFilterFragment.newInstance();
            mRecordFilterFragment.setMainActivity(mainActivity);
        }

        if (mRecordFilterFragmentClass == null) {
            mRecordFilterFragmentClass = MRecordFilterFragmentClass.newInstance();
            mRecordFilterFragmentClass.setMainActivity(mainActivity);
        }

        switch (MR_MODE) {
            case 0:
                if (mainActivity != null) {
                    mainActivity.replaceSideSlipFragment(mRecordFilterFragment);
                }
                break;
            case 1:
                if (mainActivity != null) {
                    mainActivity.replaceSideSlipFragment(mRecordFilterFragmentClass);
                }
                break;
        }
    }


    /**
     * 初始化titleBar
     */
    private void initTitleBar() {
        // The plain icon shows when there is no filter list, when it is empty, or when it is as
        // large as diseaseList (everything selected). Example: with 5 diseases and 2 chosen, the
        // filtered icon is used; with 5 chosen, the plain icon is used.
        if (filterDiseaseList == null || filterDiseaseList.size() == 0 || filterDiseaseList.size() == diseaseList.size()) {
            titleBar_filter.setImageResource(R.mipmap.nav_screen);
        } else {
            titleBar_filter.setImageResource(R.mipmap.nav_screened);
        }

        // Checks the radio button that matches the current mode, so the tabs agree with the
        // fragment initData shows.
        switch (MR_MODE) {
            case 0:
                rb_visit.setChecked(true);
                break;
            case 1:
                rb_classify.setChecked(true);
                break;
        }
    }


    @TargetApi(19)
    private void setFillStatusBarHeight() {
        int statusHeight = SystemBarUtils.getStatusHeight(context);
        statusBar_fill.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, statusHeight));
    }

    public MRecordListFragment getmRecordListFragment() {
        return mRecordListFragment;
    }

    public MRecordCategoryFragment getmRecordCategoryFragment() {
        return mRecordCategoryFragment;
    }

    public void setMainActivity(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    public Button getTitleBar_navigation() {
        return titleBar_navigation;
    }

    public ImageButton getTitleBar_filter() {
        return titleBar_filter;
    }

    public MRecordFilterFragment getmRecordFilterFragment() {
        return mRecordFilterFragment;
    }

    public MRecordFilterFragmentClass getmRecordFilterFragmentClass() {
        return mRecordFilterFragmentClass;
    }

}
