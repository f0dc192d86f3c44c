/*
 * Shows one patient's clinic visit records in a pull-to-refresh list, with three count tabs for
 * inpatient (住院), outpatient (门诊) and emergency (急诊) visits, filtered either by disease or by
 * doctor plus optional disease. onCreate takes the patient, doctor and disease from the launching
 * intent or from saved state and fixes display_type. It then either redisplays a restored list or
 * fires one list request and one statistics request. The statistics callbacks refill the shared
 * staticDatas map and call refreshSickInfo to redraw the tabs, while the list callbacks put their
 * records in sickDetailsList for the adapter. In the doctor modes currentPage drives paging, and
 * results returned from other screens trigger the same reloads.
 */
package com.landatro.chaoyangmrb.doctor.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.landatro.chaoyangmrb.MainApplication;
import com.landatro.chaoyangmrb.R;
import com.landatro.chaoyangmrb.common.base.BaseActivity;
import com.landatro.chaoyangmrb.common.enums.VisitType;
import com.landatro.chaoyangmrb.common.http.BaseEntry;
import com.landatro.chaoyangmrb.common.http.BaseEntryResponse;
import com.landatro.chaoyangmrb.common.http.HttpHelper;
import com.landatro.chaoyangmrb.common.http.UrlWrapper;
import com.landatro.chaoyangmrb.common.view.CustomedDialog;
import com.landatro.chaoyangmrb.common.view.TitleBarView;
import com.landatro.chaoyangmrb.common.view.refresh.ILoadingLayout;
import com.landatro.chaoyangmrb.common.view.refresh.PullToRefreshBase;
import com.landatro.chaoyangmrb.common.view.refresh.PullToRefreshListView;
import com.landatro.chaoyangmrb.doctor.vo.PatientMedicineInfo;
import com.landatro.chaoyangmrb.home.vo.Patient;
import com.landatro.chaoyangmrb.mr.adapter.MRecordListAdapter;
import com.landatro.chaoyangmrb.mr.ui.DiagnoseReportScanActivity;
import com.landatro.chaoyangmrb.mr.ui.MRecordDetailsActivity;
import com.landatro.chaoyangmrb.mr.vo.ClinicVisitRecord;
import com.landatro.chaoyangmrb.utils.DateUtils;
import com.landatro.chaoyangmrb.utils.ToastUtils;
import com.orhanobut.logger.Logger;
import com.dorredor.frame.utils.NetUtils;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;

public class SickVisitDetailActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Request code checked in onActivityResult; result codes 8193 and 8194 under it reload both
	 * the list and the counts for the current mode.
	 */
	public static final int REQUEST_EDIT_DELETE = 0x02;
	TitleBarView titleBarView;
	PullToRefreshListView visitList;

	LinearLayout bottomLayout;

	LinearLayout tab1;
	LinearLayout tab2;
	LinearLayout tab3;
	private int maxBottomMargin = 0;
	private ArrayList hospitalList;
	// 页面跳转传递参数：病例信息和医生信息
	private Patient patient = null;
	private DoctorInfo doctor = null;
	private CustomedDialog dialog = null;

	/**
	 * 数据显示模式：按疾病，按医生
	 */
	public static int DISPAY_TYPE_DISEASE = 0x01;
	/**
	 * Compared against display_type in onCreate; any value other than the disease and doctor
	 * constants takes the doctor-and-disease branch there, including -1 and 0.
	 */
	public static int DISPAY_TYPE_DOCTOR = 0x02;
	public static int DISPAY_TYPE_DOCTOR_DISEASE = 0x03;

	/**
	 * -1 means not yet known; onCreate reads the "displayType" extra only while it is still -1, so
	 * a value restored from saved state takes precedence.
	 */
	private int display_type = -1;

	/**
	 * 三种类型的就诊统计信息
	 */
	private HashMap<String, Integer> staticDatas = new HashMap<String, Integer>();
	/**
	 * 当前患者的疾病信息(就诊信息列表）
	 */
	private ArrayList<ClinicVisitRecord> sickDetailsList; // 就诊信息列表
	private MRecordListAdapter mRecordListAdapter;
	/**
	 * Stays null when the intent carries no "disease"; the doctor requests send "" in that case,
	 * and restoring without the key yields "".
	 */
	private String disease = null;
	private ILoadingLayout loadingLayoutProxy_start;

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the loaded list, counts, position and page so that onCreate can redisplay them
		// without a network round trip after the activity is recreated.
		outState.putSerializable("visitList", sickDetailsList);
		outState.putSerializable("static", staticDatas);
		outState.putString("disease", disease);
		outState.putInt("display_type", display_type);
		outState.putInt("currentPos", currentPos);
		outState.putInt("currentPage", currentPage);
		if (patient != null) {
			outState.putSerializable("patient", patient);
		}

		if (doctor != null) {
			outState.putSerializable("doctor", doctor);
		}
	}

	@Override
	protected int getLayoutView() {
		return R.layout.activity_sick_visit_detail;
	}

	@Override
	public void initWidget() {
		titleBarView = (TitleBarView) findViewById(R.id.title_bar);
		visitList = (PullToRefreshListView) findViewById(R.id.content_list);
		bottomLayout = (LinearLayout) findViewById(R.id.bottom_layout);

		tab1 = (LinearLayout) findViewById(R.id.tab1);
		tab2 = (LinearLayout) findViewById(R.id.tab2);
		tab3 = (LinearLayout) findViewById(R.id.tab3);
	}

	/**
	 * Saved and restored with the list; onCreate redisplays a restored list only when this is not
	 * -1, and restoring defaults it to -1 when the key is missing.
	 */
	private int currentPos; // 当前诊断列表的条目位置

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (savedInstanceState != null) {
			// 从系统资源回收重新进入
			restoreSaveInstance(savedInstanceState);
		} else {
			// Each extra is optional and checked separately, so any of doctor, disease and patient
			// may stay null.
			Bundle bundle = getIntent().getExtras();
			if (bundle.containsKey("doctor")) { // 医生信息
				doctor = (DoctorInfo) bundle.getSerializable("doctor");
			}
			if (bundle.containsKey("disease")) { // 疾病名称
				disease = bundle.getString("disease");
			}
			if (bundle.containsKey("patient")) { // 患者信息
				patient = (Patient) bundle.getSerializable("patient");
			}
		}

		// ==================设置默认的显示类型============================
		if (display_type == -1) {
			display_type = getIntent().getExtras().getInt("displayType", -1);
		}
		// Must run before any setData call below, because the adapter is created inside initView.
		initView();

		if (display_type == DISPAY_TYPE_DISEASE) { // 按疾病
			// A restored list is shown as is, and refreshSickInfo redraws the tabs from the
			// restored staticDatas, so no request is sent.
			if ((sickDetailsList != null) && (currentPos != -1)) {
				MainApplication.getCurrentPid();// 该患者的病历
				mRecordListAdapter.setData(sickDetailsList);
				refreshSickInfo();// 刷新就诊统计图和标记
			} else {
				// On a fresh start staticDatas is empty, so the tabs show 0 until the statistics
				// response arrives and calls refreshSickInfo again.
				titleBarView.setTitleText(disease == null ? "" : disease);
				refreshSickInfo();// 刷新就诊统计图和标记
				getSickDetailByDisease();// 请求就诊数据
				getStaticDataByDisease();// 获取总的统计数量
			}
		} else if (display_type == DISPAY_TYPE_DOCTOR) { // 按医生
			// Falls back to the intent extra when neither saved state nor the intent bundle above
			// supplied a doctor.
			if (doctor == null) {
				doctor = (DoctorInfo) getIntent().getExtras().getSerializable(
						"doctor");
			}

			if (doctor != null) {
				titleBarView.setTitleText(doctor.getDoctorName()
						+ doctor.getEduationTitle());
			}
			if ((sickDetailsList != null) && (currentPos != -1)) {
				MainApplication.getCurrentPid();// 该患者的病历
				mRecordListAdapter.setData(sickDetailsList);
				refreshSickInfo();// 刷新就诊统计图和标记
			} else {
				refreshSickInfo();// 刷新就诊统计图和标记

				getSickDetailByDoctor();
				getStaticDataByDoctor();
			}
		} else { // display_type == DISPAY_TYPE_DOCTOR_DISEASE 按疾病和医生
			if (doctor != null) {
				titleBarView.setTitleText(doctor.getDoctorName()
						+ doctor.getEduationTitle() + "的诊断记录");
			}

			if ((sickDetailsList != null) && (currentPos != -1)) {
				MainApplication.getCurrentPid();// 该患者的病历
				mRecordListAdapter.setData(sickDetailsList);
				refreshSickInfo();// 刷新就诊统计图和标记
			} else {
				// On the request path the doctor is read again from the launching intent,
				// replacing any earlier value before the doctor requests use it.
				doctor = (DoctorInfo) getIntent().getExtras().getSerializable(
						"doctor");
				refreshSickInfo();// 刷新就诊统计图和标记
				getSickDetailByDoctor();
				getStaticDataByDoctor();
			}
		}

		// BOTH enables pull-from-start (reload page 1) and pull-from-end (next page), which the
		// refresh listener tells apart.
		visitList.setMode(PullToRefreshBase.Mode.BOTH);

		initTitleBar();
		// Sets loadingLayoutProxy_start, which the refresh listener dereferences on
		// pull-from-start; the listener is attached only afterwards in initListener.
		initPullToRefresh();
		initListener();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// The result carries three string lists. The right title button shows the screened icon
		// when any list is non-empty, e.g. sizes 0, 2 and 0 give nav_screened, and the plain icon
		// when all three are empty.
		case 8196:
			if (null != data) {
				// 这里对于筛选结果进行统一处理
				// 使用StringArrayList来对筛选内容进行传递
				ToastUtils.showToast("筛选结果存在");
				ArrayList<String> visitTypeResult = data
						.getStringArrayListExtra("visitTypeResult");
				Logger.i("============就诊类别：" + visitTypeResult.size());
				ArrayList<String> docTypeResult =

				data.getStringArrayListExtra("docTypeResult");
				Logger.i("============文档类别：" + docTypeResult.size());

				ArrayList<String> visitHospitalResult =
						data.getStringArrayListExtra("visitHospitalResult");
				Logger.i("============就诊医院：" + visitHospitalResult.size());

				if (visitTypeResult.size() > 0 || docTypeResult.size() > 0
						|| visitHospitalResult.size() > 0) {
					// 筛选区域的图片更改
					titleBarView.setBtnRight(R.mipmap.nav_screened);
				} else {
					titleBarView.setBtnRight(R.mipmap.nav_screen);
				}
			}

			break;
		case REQUEST_EDIT_DELETE:
			Logger.e("========requestCode:" + requestCode + "==============");
			if (resultCode == 8194
					|| resultCode == 8193) {
				// Doctor modes reload with currentPage left as it is, so the list response clears
				// the list only when the page is still 1.
				if (display_type == DISPAY_TYPE_DISEASE) {
					// 按疾病显示就诊数据
					Logger.e("========display_type==dispay_type_disease==============");
					getSickDetailByDisease();// 1.(表格） 获取患者的病历数据
					getStaticDataByDisease();// 2.（柱状统计图）获取就诊统计数据

				} else {
					Logger.e("========display_type!=dispay_type_disease==============");
					refreshSickInfo();// 7.刷新就诊统计图和标记

					getSickDetailByDoctor();// 8.获取指定医生和指定疾病的就诊数据
					getStaticDataByDoctor();// 9.（获取就诊统计数据）获取指定病历指定医生总的就诊统计信息
				}
			}
			break;
		case 4120:

			// Only reloads in disease mode, and only for result code 8195.
			if (resultCode == 8195 && display_type == DISPAY_TYPE_DISEASE) {
				getSickDetailByDisease();
				getStaticDataByDisease();
			}
			break;
		
		case 8209:
			// Handled the same way as REQUEST_EDIT_DELETE: the same two result codes trigger a
			// reload of the list and counts for the current mode.
			if (resultCode == 8194
					|| resultCode == 8193) {
				if (display_type == DISPAY_TYPE_DISEASE) {
					// 按疾病显示就诊数据
					getSickDetailByDisease();// 1.(表格） 获取患者的病历数据
					getStaticDataByDisease();// 2.（柱状统计图）获取就诊统计数据

				} else {
					refreshSickInfo();// 7.刷新就诊统计图和标记

					getSickDetailByDoctor();// 8.获取指定医生和指定疾病的就诊数据
					getStaticDataByDoctor();// 9.（获取就诊统计数据）获取指定病历指定医生总的就诊统计信息
				}
			}
			break;
		}
	}

	private void restoreSaveInstance(Bundle bundle) {
		if (bundle.containsKey("visitList")) {
			sickDetailsList = (ArrayList<ClinicVisitRecord>) bundle
					.getSerializable("visitList");
		}

		if (bundle.containsKey("static")) {
			staticDatas = (HashMap<String, Integer>) bundle
					.getSerializable("static");
		}

		disease = bundle.getString("disease", "");
		// With no saved key this reads 0, which is not -1, so onCreate does not consult the intent
		// and takes the doctor-and-disease branch.
		display_type = bundle.getInt("display_type");
		currentPos = bundle.getInt("currentPos", -1);
		// Defaults to the first page, matching the field's initial value.
		currentPage = bundle.getInt("currentPage", 1);

		if (bundle.containsKey("patient")) {
			patient = (Patient) bundle.getSerializable("patient");
		}

		if (bundle.containsKey("doctor")) {
			doctor = (DoctorInfo) bundle.getSerializable("doctor");
		}
	}

	private void initView() {
		mRecordListAdapter = new MRecordListAdapter(SickVisitDetailActivity.this);
		visitList.setAdapter(mRecordListAdapter);
	}

	private void initListener() {
		titleBarView.getBtnLeft().setOnClickListener(this);

		visitList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 减去ListView头部视图的数量得到数据位置
				ListView lv = visitList.getRefreshableView();
				// Click positions include header views, so the header count is subtracted; with
				// one header, tapped position 3 maps to adapter item 2.
				int numHeaderView = lv.getHeaderViewsCount();
				ClinicVisitRecord clinicVisitRecord = (ClinicVisitRecord) mRecordListAdapter
						.getItem(position - numHeaderView);
				Intent intent = new Intent(SickVisitDetailActivity.this,
						MRecordDetailsActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("clinicVisitRecord", clinicVisitRecord);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		// 检验项目类型的点击事件
		mRecordListAdapter.setOnAdapterItemClickListener(new MRecordListAdapter.OnAdapterItemClickListener() {
			@Override
			public void onReportTypeClick(ClinicVisitRecord clinicVisitRecord,
					String reportType, int reportCount) {
				Intent intent = new Intent(SickVisitDetailActivity.this,
						DiagnoseReportScanActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("enterflag", 2);
				bundle.putString("reportType", reportType);
				bundle.putInt("reportCount", reportCount);
				bundle.putSerializable("clinicVisitRecord", clinicVisitRecord);
				intent.putExtras(bundle);
				startActivity(intent);				
			}
		});

		visitList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Disease mode has no doctor and no paging, so either pull reloads its whole list.
				if (display_type == DISPAY_TYPE_DISEASE) {
					getSickDetailByDisease();
					getStaticDataByDisease();
					return;
				}

				// An empty network type is treated as no connection, both for load-more and for
				// ending the refresh at the bottom.
				String networkType = NetUtils.GetNetworkType(SickVisitDetailActivity.this);
				PullToRefreshBase.Mode currentMode = refreshView.getCurrentMode();

				// 下拉刷新: 请求数据，重置界面，加载新的数据
				if (PullToRefreshBase.Mode.PULL_FROM_START.equals(currentMode)) {
					// Only a pull from the start updates the "最后更新" label with the current time.
					lastRefreshTime = DateUtils.getDate();
					loadingLayoutProxy_start
							.setLastUpdatedLabel("最后更新: " + lastRefreshTime);
					// Resetting to page 1 makes the list response clear sickDetailsList before
					// adding, so a pull-down replaces the list rather than appending.
					currentPage = 1;
					getStaticDataByDoctor();
					getSickDetailByDoctor();
				} else if (PullToRefreshBase.Mode.PULL_FROM_END.equals(currentMode)) {
					// 上拉加载更多，请求数据，刷新界面，追加新加载的数据
					if (TextUtils.isEmpty(networkType)) {
						ToastUtils.showToast(R.string.tip_no_internet);
					} else {
						// 有网，加载数据
						currentPage++;
						getStaticDataByDoctor();
						getSickDetailByDoctor();
					}
				}

				// Without a connection the load-more branch sends nothing whose callback would end
				// the refresh, so the spinner is stopped here.
				if (TextUtils.isEmpty(networkType)) {
					visitList.onRefreshComplete();
				}
			}
		});
	}

	private String lastRefreshTime = "";
	private int currentPage = 1;

	/**
	 * 获取下拉刷新类目View
	 */
	private void initPullToRefresh() {
		// 获取下拉刷新的类目
		loadingLayoutProxy_start = visitList.getLoadingLayoutProxy(true, false);

		// Initial label before any pull-down; the refresh listener replaces it with a timestamp.
		loadingLayoutProxy_start.setLastUpdatedLabel("最后更新: " + "无");
	}

	/**
	 * 1.（柱状统计图）获取患者的总的就诊统计信息
	 */
	private void getStaticDataByDisease() {
		String pid = MainApplication.getCurrentPid();// pid

		// Without a patient id no request is sent and the tabs keep their current counts.
		if (TextUtils.isEmpty(pid)) { // null pid
			return;
		}

		String url = UrlWrapper
				.getRequestUrl("/app/statistic/diagnosis_visit_record",
						new String[] { "pid", "disease" }, new String[] { pid,
								disease });
		HttpHelper.get(url, new BaseEntryResponse("utf-8") {
			@Override
			public void success(BaseEntry baseEntry) {
				// The map is cleared before refilling, so codes missing from this response drop to
				// 0 in refreshSickInfo.
				JSONArray jsonArray = JSON.parseArray(baseEntry.getData());
				staticDatas.clear();
				for (int i = 0; i < jsonArray.size(); i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					// Each code string is parsed as an int, so a non-numeric code throws
					// NumberFormatException. Only codes that VisitType.getRc recognises are kept,
					// stored under the original code string with its count.
					if (VisitType.getRc(Integer.valueOf(Integer
							.parseInt(jsonObject.getString("code")))) != null) {
						staticDatas.put(jsonObject.getString("code"),
								jsonObject.getIntValue("count"));
					}
				}
				refreshSickInfo();// 8.刷新就诊统计图和标记
			}
		});
	}

	/**
	 * 6.（获取就诊统计数据）获取指定病历指定医生总的就诊统计信息
	 */
	private void getStaticDataByDoctor() {
		// Requires a doctor and a non-empty doctorId and pid; unlike the doctor list request, an
		// empty hospitalNo does not block this one.
		if (doctor == null) {
			return;
		}
		String doctorId = doctor.getDoctorId();
		String hospitalNo = doctor.getHospitalNo();
		String pid = MainApplication.getCurrentPid();// pid

		if (TextUtils.isEmpty(pid) || TextUtils.isEmpty(doctorId)) { // null
																		// doctor
																		// id
																		// or
																		// pid
			return;
		}

		String url = null;

		if (display_type == DISPAY_TYPE_DOCTOR) {
		} 
		url = UrlWrapper
				.getRequestUrl("/app/doctor/statistic##1.2.0##",
						new String[] { "pid", "doctorId", "hospitalNo",
								"disease" },
						new String[] {
								pid,
								doctorId,
								hospitalNo,
								disease != null ? disease : ""});
		HttpHelper.get(url, new BaseEntryResponse("utf-8") {
			@Override
			public void success(BaseEntry baseEntry) {
				JSONArray jsonArray = JSON.parseArray(baseEntry.getData());
				// Same filtering as the disease statistics callback; the map is replaced rather
				// than merged with earlier counts.
				staticDatas.clear();
				for (int i = 0; i < jsonArray.size(); i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					if (VisitType.getRc(Integer.valueOf(Integer
							.parseInt(jsonObject.getString("code")))) != null) {
						staticDatas.put(jsonObject.getString("code"),
								jsonObject.getIntValue("count"));
					}
				}

				refreshSickInfo();
			}
		});
	}

	/**
	 * 3.（表格）获取患者的病历信息 任务：请求患者的病历信息，用于表格的填充
	 */
	private void getSickDetailByDisease() {
		// Disease mode has no paging: each response replaces sickDetailsList entirely with the
		// returned content.
		String userId = MainApplication.getCurrentUserId();
		String pid = MainApplication.getCurrentPid();// pid
		if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(pid)) { // null user id or pid
			return;
		}

		String url = UrlWrapper
				.getRequestUrl("/app/clinic_visit/list##1.2.2##",
						new String[] { "userId", "pid", "disease" },
						new String[] { userId, pid, disease});
		HttpHelper.get(url, new BaseEntryResponse("utf-8") {
			@Override
			public void success(BaseEntry baseEntry) {
				String data = baseEntry.getData();
				PatientMedicineInfo patientMedicineInfo = JSON
						.parseObject(data, PatientMedicineInfo.class);
				sickDetailsList = patientMedicineInfo.getContent();

				mRecordListAdapter.setData(sickDetailsList);
			}

			@Override
			public void onStart() {
				super.onStart();
				// The wait dialog is created once and shared with the doctor list request, then
				// shown again on every request start.
				if (dialog == null) {
					dialog = CustomedDialog.getWaitInstance(
							SickVisitDetailActivity.this, "正在努力加载病历数据...");
				}
				dialog.show();
			}

			@Override
			public void onFinish() {
				super.onFinish();
				if (dialog != null) {
					dialog.dismiss();
				}
				// Ends any pull-to-refresh animation whether or not the request succeeded, since
				// onFinish runs after success and failure alike.
				visitList.onRefreshComplete();
			}
		});
	}

	/**
	 * 8.获取指定医生和指定疾病的就诊数据 用于表格数据填充显示
	 */
	private void getSickDetailByDoctor() {
		String userId = MainApplication.getCurrentUserId();
		if (TextUtils.isEmpty(userId)) { // null user id
			return;
		}

		String pid = MainApplication.getCurrentPid();// pid
		String doctorId = doctor.getDoctorId();
		String hospitalNo = doctor.getHospitalNo();

		// All four values must be present; the userId check repeats the one above, and an empty
		// hospitalNo also skips the request.
		if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(pid)
				|| TextUtils.isEmpty(doctorId)
				|| TextUtils.isEmpty(hospitalNo)) { // null doctor id
			return;
		}
			String url = UrlWrapper
					.getRequestUrl("/app/doctor/p_visit_list##1.2.2##",
							new String[] { "hospitalNo", "doctorId", "userId",
									"pid", "currentPage", "disease" }, new String[] {
									hospitalNo, doctorId, userId, pid, String.valueOf(currentPage), disease != null ? disease : ""});
			HttpHelper.get(url, new BaseEntryResponse("utf-8") {
				@Override
				public void success(BaseEntry baseEntry) {

					// Created lazily because on a fresh start the list is null until the first
					// doctor response arrives.
					if (sickDetailsList == null) {
						sickDetailsList = new ArrayList<ClinicVisitRecord>();
					}
					// The refresh animation is ended on success here and in onFailure, but not in
					// onFinish.
					visitList.onRefreshComplete();

					String data = baseEntry.getData();
					PatientMedicineInfo patientMedicineInfo = JSON
							.parseObject(data, PatientMedicineInfo.class);
					ArrayList<ClinicVisitRecord> sickDetailsListTemp = patientMedicineInfo
							.getContent();
					// Page 1 replaces the list, while later pages append; e.g. page 2 returning 10
					// records after a first page of 10 leaves 20 in the adapter.
					if (currentPage == 1) {
						sickDetailsList.clear();
					}
					sickDetailsList.addAll(sickDetailsListTemp);
					mRecordListAdapter.setData(sickDetailsList);
				}

				@Override
				public void onStart() {
					super.onStart();
					if (dialog == null) {
						dialog = CustomedDialog.getWaitInstance(
								SickVisitDetailActivity.this,
								"正在努力加载病历数据...");
					}
					dialog.show();
				}

				@Override
				public void onFinish() {
					super.onFinish();
					if (dialog != null) {
						dialog.dismiss();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, String rawJsonData,
						BaseEntry errorResponse) {
					super.onFailure(statusCode, headers, throwable,
							rawJsonData, errorResponse);
					// Stops the refresh spinner on a failed request; currentPage keeps any
					// increment made by load-more.
					visitList.onRefreshComplete();
				}
			});
		
	}

	/**
	 * 9.刷新就诊统计信息 任务：刷新三个标签的文本、具体数值和标记图 调用时机：就诊统计数据发生变化
	 */
	private void refreshSickInfo() {
		// Each count stays 0 unless staticDatas has an entry for that visit type.
		int inHospitalVisitCount = 0;// 住院
		int outpatientVisitCount = 0;// 门诊
		int emergencyVisitCount = 0;// 急诊

		if (!staticDatas.isEmpty()) {
			// Keys are the VisitType code converted to a string, matching how the statistics
			// callbacks store the code strings from the response.
			if (staticDatas.containsKey("" + VisitType.IN_HOSPITAL.getCode())) {
				inHospitalVisitCount = staticDatas.get(""
						+ VisitType.IN_HOSPITAL.getCode());
			}

			if (staticDatas.containsKey("" + VisitType.OUT_PATIENT.getCode())) {
				outpatientVisitCount = staticDatas.get(""
						+ VisitType.OUT_PATIENT.getCode());
			}

			if (staticDatas.containsKey("" + VisitType.EMERGENCY.getCode())) {
				emergencyVisitCount = staticDatas.get(""
						+ VisitType.EMERGENCY.getCode());
			}
		}

		// Tabs are fixed in the order inpatient, outpatient, emergency, each with its own marker
		// drawable.
		setDisplayTabText(tab1, "住院", inHospitalVisitCount + "",
				R.drawable.shape_visittype_z);
		setDisplayTabText(tab2, "门诊", outpatientVisitCount + "",
				R.drawable.shape_visittype_m);
		setDisplayTabText(tab3, "急诊", emergencyVisitCount + "",
				R.drawable.shape_visittype_j);
	}

	private void initTitleBar() {
		titleBarView.setBtnLeft(R.mipmap.nav_back);
		// In disease mode the right button gets an icon but is INVISIBLE, so it keeps its space;
		// in other modes it is GONE and takes no space.
		if (display_type == DISPAY_TYPE_DISEASE) {
			titleBarView.setBtnRight(R.mipmap.nav_add);
			titleBarView.getBtnRight().setVisibility(View.INVISIBLE);
		} else {
			titleBarView.getBtnRight().setVisibility(View.GONE);
		}
	}

	/**
	 * 设置就诊统计信息的文本描述和对应数值
	 * 
	 * @param tab
	 * @param displayText
	 * @param displayNum
	 * @param drawableRes
	 */
	private void setDisplayTabText(LinearLayout tab, String displayText,
			String displayNum, int drawableRes) {
		// Every tab layout must contain display_text, display_number and hight_light children,
		// because their lookups are cast and used directly.
		TextView displayTextView = (TextView) tab
				.findViewById(R.id.display_text);
		displayTextView.setText(displayText);

		TextView displayNumView = (TextView) tab
				.findViewById(R.id.display_number);
		displayNumView.setText(displayNum);

		ImageView visitType = (ImageView) tab.findViewById(R.id.hight_light);
		visitType.setImageResource(drawableRes);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onClick(View view) {
		// Both title buttons close the activity; initListener attaches this listener only to the
		// left button.
		switch (view.getId()) {
		case R.id.title_btn_left:
			finish();
			break;
		case R.id.title_btn_right:
			finish();
			break;
		default:
			break;
		}
	}

	private enum FLAGS {
		LOAD_DISEASE_VISIT, // 加载和疾病相关的就诊信息
		LOAD_DOCTOR_VISIT,// 加载和医生相关的就诊信息
		LOAD_DOCTOR_DISEASE_VISIT // 加载和医生、疾病相关的就诊信息
	}
}
