/*
 * Collects the details of a new self-entered medical visit (visit type, dates, hospital,
 * department, doctor, diagnosis and attached photos), checks them, and posts them as JSON to the
 * clinic-visit create endpoint. Pickers for hospital and diagnosis are separate activities whose
 * answers arrive in onActivityResult, while dates, department and doctor title come from bottom
 * popups whose callbacks write straight into the views or fields. Photo paths gather in one static
 * list fed by the camera, a shared cache and a preview screen. On a successful upload the activity
 * returns the photo paths, a record object and the new visit id to its caller and finishes.
 */
package com.landatro.chaoyangmrb.mr.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.landatro.chaoyangmrb.MainApplication;
import com.landatro.chaoyangmrb.R;
import com.landatro.chaoyangmrb.common.Constant;
import com.landatro.chaoyangmrb.common.base.BaseActivity;
import com.landatro.chaoyangmrb.common.db.DbService;
import com.landatro.chaoyangmrb.common.enums.VisitType;
import com.landatro.chaoyangmrb.common.http.BaseEntry;
import com.landatro.chaoyangmrb.common.http.BaseEntryResponse;
import com.landatro.chaoyangmrb.common.http.HttpHelper;
import com.landatro.chaoyangmrb.common.http.UrlWrapper;
import com.landatro.chaoyangmrb.common.popup.DeptSelectPopup;
import com.landatro.chaoyangmrb.common.popup.DoctorEducationSelectPopup;
import com.landatro.chaoyangmrb.common.popup.PhotoSelectPermisionPopup;
import com.landatro.chaoyangmrb.common.popup.SelectDatePopup;
import com.landatro.chaoyangmrb.common.view.CustomedDialog;
import com.landatro.chaoyangmrb.common.view.TitleBarView;
import com.landatro.chaoyangmrb.mr.adapter.NewMedicineAdapter;
import com.landatro.chaoyangmrb.mr.vo.CustomDocInfo;
import com.landatro.chaoyangmrb.mr.vo.CustomMrInfo;
import com.landatro.chaoyangmrb.others.ui.CameraActivity;
import com.landatro.chaoyangmrb.others.vo.Dict;
import com.landatro.chaoyangmrb.utils.CacheUtils;
import com.landatro.chaoyangmrb.utils.DateUtils;
import com.landatro.chaoyangmrb.utils.DensityUtil;
import com.landatro.chaoyangmrb.utils.ToastUtils;
import com.orhanobut.logger.Logger;
import com.dorredor.frame.utils.SoftInputUtils;
import com.dorredor.frame.utils.encrypt.SystemBarUtils;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Photo paths, hospital, department and diagnosis live in fields set by callbacks, while dates,
 * doctor name and title are read back from the views by initArgument just before they are used.
 */
public class NewMedicineActivity extends BaseActivity implements View.OnClickListener {

    TitleBarView titleBarView;
    LinearLayout pageLayout;

    RadioGroup selfVisitTypeRaditGroup; //就诊/入院方式
    LinearLayout inHospitalLinearLayout; //住院/待产

    TextView visitDateTxt;
    TextView visitDateEdit; //住院/待产-日期
    LinearLayout outHospitalLinearLayout; //出院

    RadioButton outPatientRadio;
    RadioButton inHospitalRadio;
    RadioButton emergencyRadio;
    RadioButton healthTestRadio;

    /**
     * Holds the numeric code of a VisitType as a decimal string, because setRadioGroupView and
     * setViewVisiblityByType parse it with Integer.parseInt.
     */
    private String currentVisitType;

    LinearLayout Ll_out_hospital_date;
    TextView outHospitalDateEdit; //出院-日期
    LinearLayout diagnosisLinearLayout; //诊断
    TextView diagnosisEditText;
    RelativeLayout hospitalLayout; //就诊医院
    TextView visitHospitalEditText;
    ImageView rowArrowImg;
    LinearLayout visitDeptLinearLayout; //就诊科室
    TextView visitDeptEdit;
    LinearLayout visitDoctorLinearLayout; //就诊医生
    EditText visitDoctorEdit;
    TextView doctorLevel;//医生职称
    EditText customTagEdit; //备注标签
    GridView previewGridView;
    RelativeLayout rl_diagonse_result;//诊断结果选择布局
    ScrollView sl_root_view;
    /**
     * Diagnosis items last returned by DiagnoseResultActivity, kept so the next launch of that
     * screen is sent the same list.
     */
    private ArrayList<String> resultList;

    private final int TYPE_FILE_IMAGE = 1;
    private final int TYPE_FILE_VEDIO = 2;

    /**
     * Static, so the list is shared by every instance of this activity and outlives it; onCreate
     * clears it so a new record does not start with photos left from an earlier one.
     */
    private static ArrayList<String> filePathList = new ArrayList<>();

    private String hospitalName;
    /**
     * Comma-joined diagnosis text; only onActivityResult sets it, and createMedicalRecord refuses
     * to upload while it is empty.
     */
    private String diagnosis;

    private String doctorName;

    private String visitDeptName;//就诊科室名

    /**
     * Code of the chosen hospital; the hospital picker's self-built marker value is stored as an
     * empty string, and the server's reply overwrites it in the upload objects.
     */
    private String hospitalNo;

    private String visitDeptNo; //科室Id
    private NewMedicineAdapter newMedicineAdapter;

    private String visitDate = ""; //就诊或入院日期
    private String outHospitalDate = "";//出院日期
    private DoctorEducationSelectPopup doctorEducationSelectPopup;//保存教育popup
    private String educationTitle;//教育

    private CustomedDialog dialog = null;

    /**
     * Computed in initData from the screen width as the space per grid column.
     */
    private int colWidth = 0;       //单元格的宽度
    private int colSpacing = 0;     //单元格的间距
    private int colNum = 4;

    LayoutInflater mInflater;

    @Override
    protected int getLayoutView() {
        return R.layout.activity_newmedicine;
    }

    @Override
    public void initWidget() {
        titleBarView = (TitleBarView) findViewById(R.id.title_bar);
        pageLayout = (LinearLayout) findViewById(R.id.page_layout);

        selfVisitTypeRaditGroup = (RadioGroup) findViewById(R.id.rg_category);
        inHospitalLinearLayout = (LinearLayout) findViewById(R.id.in_hospital_linear_layout);
        visitDateTxt = (TextView) findViewById(R.id.visit_date_txt);
        visitDateEdit = (TextView) findViewById(R.id.et_in_hospital_date);
        outHospitalLinearLayout = (LinearLayout) findViewById(R.id.out_hospital_linear_layout);
        Ll_out_hospital_date = (LinearLayout) findViewById(R.id.ll_out_hospital_date);
        outHospitalDateEdit = (TextView) findViewById(R.id.et_outhospital_date);

        diagnosisLinearLayout = (LinearLayout) findViewById(R.id.diagnosis_linear_layout);
        diagnosisEditText = (TextView) findViewById(R.id.diagnosis_edit_txt);
        hospitalLayout = (RelativeLayout) findViewById(R.id.hospital_layout);
        visitHospitalEditText = (TextView) findViewById(R.id.et_visit_hospital);
        rowArrowImg = (ImageView) findViewById(R.id.arrow_right);
        visitDeptLinearLayout = (LinearLayout) findViewById(R.id.visit_dept_linear_layout);
        visitDeptEdit = (TextView) findViewById(R.id.et_visit_dept);
        visitDoctorLinearLayout = (LinearLayout) findViewById(R.id.visit_doctor_linear_layout);

        visitDoctorEdit = (EditText) findViewById(R.id.et_visit_doctor);
        doctorLevel = (TextView) findViewById(R.id.et_doctor_level);
        customTagEdit = (EditText) findViewById(R.id.et_custom_tags);
        previewGridView = (GridView) findViewById(R.id.gv_preview_result);

        outPatientRadio = (RadioButton) findViewById(R.id.rb_outpatient);
        inHospitalRadio = (RadioButton) findViewById(R.id.rb_in_hospital);
        emergencyRadio = (RadioButton) findViewById(R.id.rb_emergency);
        healthTestRadio = (RadioButton) findViewById(R.id.rb_healthy_test);
        rl_diagonse_result = (RelativeLayout) findViewById(R.id.rl_diagonse_result);
        sl_root_view = (ScrollView) findViewById(R.id.sl_root_view);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // The soft input mode is set on the window before super.onCreate, so the keyboard starts
        // hidden when the layout is first shown.
        super.onCreate(savedInstanceState);
        mInflater = LayoutInflater.from(this);
        filePathList.clear();
        initTitleBar();
        // Must be set before initData, which passes it to setRadioGroupView; a null value would
        // reach Integer.parseInt and throw.
        currentVisitType = VisitType.OUT_PATIENT.getCode() + "";//默认门诊
        initData();
        initListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The diagnosis row and finish button are disabled on click or upload start; re-enabling
        // them here lets them work again after returning from another screen.
        rl_diagonse_result.setClickable(true);
        titleBarView.getBtnRight().setClickable(true);
        // Each resume appends whatever photo paths CacheUtils holds for a new record, so photos
        // saved by another screen join the grid.
        ArrayList<String> filelist = CacheUtils.getNewMrPhotos(NewMedicineActivity.this);
        if (filelist != null && filelist.size() > 0) {
            filePathList.addAll(filelist);
            newMedicineAdapter.setData(filePathList);
        }
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // 为GridView设置适配器
        previewGridView.setVisibility(View.VISIBLE);
        previewGridView.setNumColumns(colNum);
        setRadioGroupView(currentVisitType);
        if (newMedicineAdapter == null) {
            newMedicineAdapter = new NewMedicineAdapter(this);
        }
        // The adapter calls chooseFile when the user asks to add a file, which opens the photo
        // source popup.
        newMedicineAdapter.setOnGridItemClickListener(new NewMedicineAdapter.OnGridItemClickListener() {
            @Override
            public void chooseFile() {
                choosePicture();
            }
        });
        newMedicineAdapter.setData(filePathList);
        previewGridView.setAdapter(newMedicineAdapter);
        colSpacing = DensityUtil.dp2px(this, 5);
        // Example: a 1080 px wide screen at density 3 gives colSpacing 15 px, so (1080 - 15 * 6) /
        // 4 = 990 / 4 = 247 px after integer division.
        colWidth = (SystemBarUtils.getScreenWidth(this) - colSpacing * 6) / colNum;
    }

    /**
     * Checks exactly the radio button whose VisitType code equals the parsed value, then shows or
     * hides the date rows; an empty string is skipped because it cannot be parsed.
     */
    private void setRadioGroupView(String visitype) {
        if (selfVisitTypeRaditGroup != null && !"".equals(visitype)) {
            outPatientRadio.setChecked(VisitType.OUT_PATIENT.getCode() == Integer.parseInt(visitype));
            inHospitalRadio.setChecked(VisitType.IN_HOSPITAL.getCode() == Integer.parseInt(visitype));
            emergencyRadio.setChecked(VisitType.EMERGENCY.getCode() == Integer.parseInt(visitype));
            healthTestRadio.setChecked(VisitType.EXAMINATION.getCode() == Integer.parseInt(visitype));
            setViewVisiblityByType(visitype);
        }
    }

    private void initTitleBar() {
        titleBarView.setTitleText("新病历");
        titleBarView.setBtnRight(R.mipmap.finish);
        titleBarView.setBtnLeft(R.mipmap.quit);
        findViewById(R.id.title_btn_left).setOnClickListener(this);
        findViewById(R.id.title_btn_right).setOnClickListener(this);
    }

    private void initListener() {
        visitDateEdit.setOnClickListener(this);
        inHospitalLinearLayout.setOnClickListener(this);
        diagnosisLinearLayout.setOnClickListener(this);
        rowArrowImg.setOnClickListener(this);
        hospitalLayout.setOnClickListener(this);
        customTagEdit.setOnClickListener(this);
        doctorLevel.setOnClickListener(this);
        visitDeptEdit.setOnClickListener(this);
        outHospitalDateEdit.setOnClickListener(this);
        rl_diagonse_result.setOnClickListener(this);

        visitDoctorEdit.setOnFocusChangeListener(onFocusChangeListener);

        selfVisitTypeRaditGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // Each checked button maps to its VisitType code string, and the shared
                // setRadioGroupView then updates both the buttons and the date rows.
                if (checkedId == R.id.rb_outpatient)
                    currentVisitType = VisitType.OUT_PATIENT.getCodeStr();
                if (checkedId == R.id.rb_in_hospital)
                    currentVisitType = VisitType.IN_HOSPITAL.getCodeStr();
                if (checkedId == R.id.rb_emergency)
                    currentVisitType = VisitType.EMERGENCY.getCodeStr();
                if (checkedId == R.id.rb_healthy_test)
                    currentVisitType = VisitType.EXAMINATION.getCodeStr();
                setRadioGroupView(currentVisitType);
            }
        });

        // Any touch on the page leaves the adapter's delete mode and redraws the grid; returning
        // false lets the touch carry on to normal handling such as clicks.
        pageLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (newMedicineAdapter != null) {
                    boolean isDelete = newMedicineAdapter.isDelete();
                    if (isDelete) {
                        newMedicineAdapter.setIsDelete(false);
                        newMedicineAdapter.notifyDataSetChanged();
                    }
                }
                return false;
            }
        });

        // Same exit from delete mode as the page listener, needed because the scroll view receives
        // touches on its own.
        sl_root_view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (newMedicineAdapter != null) {
                    boolean isDelete = newMedicineAdapter.isDelete();
                    if (isDelete) {
                        newMedicineAdapter.setIsDelete(false);
                        newMedicineAdapter.notifyDataSetChanged();
                    }
                }
                return false;
            }
        });

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.et_in_hospital_date: //住院、待产,选择日期。
                // The keyboard is hidden first so it does not cover the date popup shown at the
                // bottom of the page.
                hideSoftInput(visitDateEdit);
                SelectDatePopup visitDatePopup = new SelectDatePopup(this);
                visitDatePopup.setOnSubmitInterface(new SelectDatePopup.OnSubmitInterface() {
                    @Override
                    public void onSubmit(String dateStr) {
                        // The popup writes its date text straight into the view;
                        // createMedicalRecord reads and converts it later.
                        visitDateEdit.setText(dateStr);
                    }
                });
                visitDatePopup.showAtLocation(this.pageLayout, Gravity.BOTTOM, 1, 1);
                break;
            case R.id.et_outhospital_date: //出院，选择日期
                SelectDatePopup outHospitalDatePopup = new SelectDatePopup(this);
                outHospitalDatePopup.setOnSubmitInterface(new SelectDatePopup.OnSubmitInterface() {
                    @Override
                    public void onSubmit(String dateStr) {
                        outHospitalDateEdit.setText(dateStr);
                    }
                });
                outHospitalDatePopup.showAtLocation(this.pageLayout, Gravity.BOTTOM, 1, 1);
                break;
            case R.id.rl_diagonse_result:
                // Disabled so repeated taps cannot start the diagnosis screen twice; onResume
                // makes it clickable again.
                rl_diagonse_result.setClickable(false);
                Intent diagnoseResultI = new Intent(this, DiagnoseResultActivity.class);
                diagnoseResultI.putStringArrayListExtra("resultList", resultList);
                startActivityForResult(diagnoseResultI, 4150);
                break;
            case R.id.hospital_layout: //就诊医院
                hideSoftInput(this.hospitalLayout);
                Intent intent = new Intent(NewMedicineActivity.this, ChooseHospitalActivity.class);
                startActivityForResult(intent, 4136);
                break;
            case R.id.et_visit_dept: //就诊科室
                hideSoftInput(this.visitDeptEdit);
                Map<String, List<Dict>> deptDicts = DbService.getInstance(this).getDeptInfoList();
                DeptSelectPopup deptSelectPopup = new DeptSelectPopup(this, deptDicts);
                deptSelectPopup.setOnSubmitInterface(new DeptSelectPopup.OnSubmitInterface() {
                    @Override
                    public void onSubmit(Dict dict) {
                        // Both the code and the name are kept because the request sends
                        // visitDeptCode and visitDept separately.
                        visitDeptNo = dict.getDictCode();
                        visitDeptName = dict.getDictName();
                        visitDeptEdit.setText(visitDeptName);
                    }
                });
                deptSelectPopup.showAtLocation(this.pageLayout, Gravity.BOTTOM, 1, 1);
                break;
            case R.id.et_doctor_level:
                hideSoftInput(doctorLevel);
                // The title popup is built once and reused, but its listener is set again on every
                // open.
                if (doctorEducationSelectPopup == null) {
                    doctorEducationSelectPopup = new DoctorEducationSelectPopup(this);
                }
                doctorEducationSelectPopup.setSumbitClickListener(new DoctorEducationSelectPopup.SumbitClickListener() {
                    @Override
                    public void selectedResult(String doctorTitle) {
                        doctorLevel.setText(doctorTitle);
                    }
                });
                doctorEducationSelectPopup.showAtLocation(this.pageLayout, Gravity.BOTTOM, 1, 1);
                break;
            case R.id.title_btn_left:
                // When anything has been entered or a photo added, the user must confirm before
                // the screen closes; otherwise it closes at once.
                if (checkUnCompleteInput()) {
                    new AlertDialog.Builder(this).setMessage(R.string.tip_newmr_quit)
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                    dialog.dismiss();
                                }
                            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
                } else {
                    this.finish();
                }
                break;
            case R.id.title_btn_right: //创建病历
                // The finish button in the title bar starts validation and upload.
                createMedicalRecord();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            // Reply to the hospital picker launched with request code 4136.
            case 4136: //选择就诊医院回调
                if (intent != null) {
                    hospitalNo = intent.getStringExtra("hospitalNo");
                    if (hospitalNo.equals("自建")) {
                        hospitalNo = "";
                    }
                    hospitalName = intent.getStringExtra("hospitalName");
                    visitHospitalEditText.setText(hospitalName);
                }
                break;
            case 4150: //选择诊断结果
                if (intent != null) {
                    // An empty or missing list clears both the stored diagnosis and its text view.
                    this.resultList = intent.getStringArrayListExtra("resultList");
                    if (resultList != null && resultList.size() > 0) {
                        StringBuffer sBuilder = new StringBuffer();
                        for (int i = 0; i < resultList.size(); i++) {
                            sBuilder.append(resultList.get(i) + ",");
                        }
                        // Drops the trailing comma; for example ["A", "B"] builds "A,B," and
                        // becomes "A,B".
                        diagnosis = sBuilder.toString().substring(0, sBuilder.toString().length() - 1);
                        diagnosisEditText.setText(diagnosis);
                    } else {
                        diagnosis = "";
                        diagnosisEditText.setText("");
                    }
                }
                break;
            // Camera result from the request started after permission request code 1; new paths
            // are added to the grid.
            case 8197: //从相机回来处理照片
                if (intent != null) {
                    ArrayList<String> tmpFiles = intent.getStringArrayListExtra("filelist");
                    if (tmpFiles != null && !tmpFiles.isEmpty()) {
                        filePathList.addAll(tmpFiles);
                        newMedicineAdapter.setData(filePathList);
                    }
                }
                break;

            // Camera result from the request started after permission request code 8201; handled
            // the same way as 8197.
            case 8199://从相机回来
                if (intent != null) {
                    ArrayList<String> filelist = intent.getStringArrayListExtra("filelist");
                    if (filelist != null && filelist.size() > 0) {
                        filePathList.addAll(filelist);
                        newMedicineAdapter.setData(filePathList);
                    }
                }
                break;
            // Adds paths from the "photos" extra to the grid in the same way as the camera
            // results.
            case 8200:
                if (intent != null) {
                    ArrayList<String> photoPathList = intent.getStringArrayListExtra("photos");
                    if (photoPathList != null && photoPathList.size() > 0) {
                        filePathList.addAll(photoPathList);
                        newMedicineAdapter.setData(filePathList);
                    }
                }
                break;
            // The preview's list replaces the stored list instead of being appended, so the grid
            // matches exactly what the preview returns.
            case 4148://从预览回来
                if (intent != null) {
                    ArrayList<String> filePath = intent.getStringArrayListExtra("M_LIST");
                    filePathList.clear();
                    filePathList.addAll(filePath);
                    newMedicineAdapter.setData(filePathList);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Logger.e("========requestCode:" + requestCode + "======");
        Logger.e("========grantResults[]:" + grantResults.length + "======");
        if (grantResults.length > 0) {
            Logger.e("========grantResults[0]:" + grantResults[0] + "======");
        }
        switch (requestCode) {
            // Code 1 opens the camera for result 8197 once permission is granted, and shows a
            // toast when it is refused.
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent_camera = new Intent(this, CameraActivity.class);
                    startActivityForResult(intent_camera, 8197);
                } else {
                    ToastUtils.showToast("相机授权被拒绝");
                }
                break;
            // Code 8201 opens the camera for result 8199 when granted; a refusal here produces no
            // toast, only the dialog below.
            case 8201:
                if (grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {//权限被允许
                        Intent intent_camera = new Intent(this, CameraActivity.class);
                        startActivityForResult(intent_camera, 8199);
                    }
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        //是否有被禁止的授权
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
            // Runs after the switch for every request code, so a refusal under code 1 shows both
            // the toast and this dialog.
            new AlertDialog.Builder(this)
                    .setTitle("获取拍照权限失败")
                    .setMessage("请尝试在手机应用权限管理中打开权限")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
        }
    }

    /**
     * The popup gets this screen's tag flag; the shown code does not launch the camera here, so it
     * reaches onActivityResult and onRequestPermissionsResult through the popup.
     */
    private void choosePicture() {
        PhotoSelectPermisionPopup photoSelectPermisionPopup = new PhotoSelectPermisionPopup(this);
        photoSelectPermisionPopup.setTagFlag(Constant.CUSTOMCAMERA_TAGFLAG_NEWMEDICINE);
        photoSelectPermisionPopup.show(this.pageLayout);

    }

    /**
     * Dates are trimmed while the doctor name and title are taken as typed, so a name of only
     * spaces still counts as entered.
     */
    private void initArgument() {
        visitDate = visitDateEdit.getText().toString().trim();
        outHospitalDate = outHospitalDateEdit.getText().toString().trim();
        doctorName = visitDoctorEdit.getText().toString();
        educationTitle = doctorLevel.getText().toString();
    }

    /**
     * 创建病历
     */
    private void createMedicalRecord() {
        final String userId = MainApplication.getCurrentUserId();
        String pid = MainApplication.getCurrentPid();
        // Without a logged-in user id and pid the method returns silently, with no message.
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(pid)) {
            return;
        }
        initArgument();
        // Only the date rules differ per visit type; health-test visits fall to default and skip
        // all date checks.
        VisitType vt = VisitType.getRc(currentVisitType);
        switch (vt) {
            case OUT_PATIENT:
            case EMERGENCY:
                if (TextUtils.isEmpty(visitDate)) {
                    ToastUtils.showToast(R.string.tip_must_input_empty);
                    return;
                }
                // The date typed or picked is converted by DateUtils.parseDateStr1 before the
                // future check, and the converted value is what gets sent.
                visitDate = DateUtils.parseDateStr1(visitDate);
                if (DateUtils.isFutureDate(visitDate)) {
                    ToastUtils.showToast(R.string.tip_visit_date_error);
                    return;
                }
                break;
            case IN_HOSPITAL:
                if (TextUtils.isEmpty(visitDate)) {
                    ToastUtils.showToast(R.string.tip_must_input_empty);
                    return;
                }
                visitDate = DateUtils.parseDateStr1(visitDate);
                // The discharge date is optional: it is converted too, and when it is present a
                // positive DateUtils.getDistanceSecond between admission and discharge rejects the
                // pair.
                outHospitalDate = DateUtils.parseDateStr1(outHospitalDate);
                if (!TextUtils.isEmpty(outHospitalDate)) {
                    if (DateUtils.getDistanceSecond(visitDate, outHospitalDate) > 0) {
                        ToastUtils.showToast(R.string.tip_date_error);
                        return;
                    }
                }
                break;
            default:
                break;

        }

        if (TextUtils.isEmpty(diagnosis)) {
            ToastUtils.showToast(R.string.diagnosis_input_empty);
            return;
        }
        // A doctor name is optional, but when given it must pass ToastUtils.checkDoctorName.
        if (!TextUtils.isEmpty(doctorName)) {
            if (!ToastUtils.checkDoctorName(doctorName)) {
                ToastUtils.showToast(R.string.tip_doctor_name_error);
                return;
            }
        }

        // Request body; empty or null values for optional fields are put in as they are.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("userId", userId);
        jsonObject.put("pid", pid);
        jsonObject.put("diagnosis", diagnosis);
        jsonObject.put("doctorName", doctorName);
        jsonObject.put("startDateTime", visitDate);
        Logger.i("visitDate:" + visitDate + ", outHospitalDate: " + outHospitalDate);
        jsonObject.put("endDateTime", outHospitalDate);
        jsonObject.put("visitDept", visitDeptName);
        jsonObject.put("visitDeptCode", visitDeptNo);
        jsonObject.put("visitType", currentVisitType);
        jsonObject.put("hospitalNo", hospitalNo);
        Logger.e("==================hospitalNo:" + hospitalNo);
        jsonObject.put("hospitalName", hospitalName);
        jsonObject.put("educationTitle", educationTitle);

        // Both objects are final so the response callback can fill in the server's hospital code;
        // they are populated only when photos exist and otherwise go back empty.
        final CustomMrInfo customMrInfo = new CustomMrInfo();
        final CustomDocInfo customDocInfo = new CustomDocInfo();
        if (!filePathList.isEmpty()) {
            ArrayList<CustomDocInfo> doucuments = new ArrayList<>();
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
            // The record date is the raw view text with '/' replaced by '.', not the converted
            // visitDate sent in the request.
            String mrDate = visitDateEdit.getText().toString().trim();
            if (!TextUtils.isEmpty(mrDate))
                mrDate = mrDate.replace('/', '.');
            customMrInfo.setStartDateTime(mrDate);
            customMrInfo.setUserId(userId);
            customMrInfo.setVisitDept(visitDeptName);
            customMrInfo.setVisitDeptCode(visitDeptNo);
            customMrInfo.setVisitType(currentVisitType);
        }


        StringEntity stringEntity = new StringEntity(jsonObject.toString(), Constant.URIEncoding);
        Logger.i("==================自建病历请求参数：" + jsonObject.toString());
        // The path goes through UrlWrapper with empty parameter name and value arrays, and the
        // body is sent as application/json.
        HttpHelper.post(this,
                UrlWrapper.getRequestUrl("/app/clinic_visit/create##1.2.0##", new String[0], new String[0]),
                stringEntity, ContentType.APPLICATION_JSON.getMimeType(),
                new BaseEntryResponse() {
                    @Override
                    public void success(BaseEntry baseEntry) {
                        String data = baseEntry.getData();
                        Logger.i("===========自建病历的成功的返回值：" + data);
                        // The reply data is parsed as a CustomDocInfo to get the new visit id and
                        // the hospital code chosen by the server.
                        CustomDocInfo customDocInfoTemp = JSON.parseObject(data, CustomDocInfo.class);
                        String visitId = customDocInfoTemp.getVisitId();
                        customDocInfo.setHospitalNo(customDocInfoTemp.getHospitalNo());
                        customMrInfo.setHospitalNo(customDocInfoTemp.getHospitalNo());

                        Intent intent = new Intent();
                        intent.putStringArrayListExtra("fileList", filePathList);
                        intent.putExtra("customMrInfo", customMrInfo);
                        intent.putExtra("visitId", visitId);
                        // The caller receives the photo paths, the record object and the visit id
                        // under result code 8195, so it can handle the attached files after this
                        // screen closes.
                        setResult(8195, intent);
                        refreshHomePage();
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        titleBarView.getBtnRight().setClickable(true);
                        finish();
                    }

                    @Override
                    public void onStart() {
                        // The finish button stays disabled from request start until success or
                        // failure, which blocks a second upload; the wait dialog is created once
                        // and reused.
                        titleBarView.getBtnRight().setClickable(false);
                        if (dialog == null) {
                            dialog = CustomedDialog.getWaitInstance(NewMedicineActivity.this, "病历上传中，请稍后...");
                        }
                        dialog.show();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, BaseEntry errorResponse) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        // On failure only the dialog and button are restored; the entered data
                        // stays in place for another try.
                        titleBarView.getBtnRight().setClickable(true);
                    }
                });
    }

    private void refreshHomePage() {

    }

    /**
     * Returns true when any date, doctor field, department, hospital or diagnosis text is
     * non-empty or a photo exists; hospital and department are read from fields set by the
     * pickers, not from their views.
     */
    private boolean checkUnCompleteInput() {
        initArgument();
        return !(TextUtils.isEmpty(visitDate) && TextUtils.isEmpty(outHospitalDate)
                && TextUtils.isEmpty(doctorName) && TextUtils.isEmpty(educationTitle)
                && TextUtils.isEmpty(visitDeptName) && TextUtils.isEmpty(hospitalName)
                && TextUtils.isEmpty(diagnosisEditText.getText().toString())
                && !(filePathList != null && filePathList.size() > 0));
    }

    private void hideSoftInput(View view) {
        SoftInputUtils.hideSoftInputForced(this, view);
    }

    /**
     * Used for the doctor name field so the keyboard closes when focus leaves it.
     */
    private View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {

            if (!hasFocus) {
                hideSoftInput(v);
            }
        }
    };

    private void setViewVisiblityByType(String visitType) {
        // Outpatient and emergency show one row labelled as a visit date, while in-hospital shows
        // an admission date plus the discharge row; health-test leaves the rows as they were.
        VisitType vt = VisitType.getRc(Integer.parseInt(visitType));
        switch (vt) {
            case OUT_PATIENT:
            case EMERGENCY:
                inHospitalLinearLayout.setVisibility(View.VISIBLE);
                visitDateTxt.setText("就诊日期");
                outHospitalLinearLayout.setVisibility(View.GONE);
                break;
            case IN_HOSPITAL:
                inHospitalLinearLayout.setVisibility(View.VISIBLE);
                visitDateTxt.setText("入院日期");
                outHospitalLinearLayout.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }

    }

    /**
     * Deletes from disk every file in the shared path list that still exists, ignoring the result
     * of each delete.
     */
    private class DeleteFileRunnable implements Runnable {

        @Override
        public void run() {
            if (filePathList != null && filePathList.size() > 0) {
                for (String filePath : filePathList) {
                    File file = new File(filePath);
                    if (file.exists()) {
                        file.delete();
                    }
                }
            }
        }
    }
}
