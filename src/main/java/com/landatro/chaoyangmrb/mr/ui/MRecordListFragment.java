/*
 * Shows a patient's clinic visit records in a pull-to-refresh list. Pages come from a server
 * endpoint when NetUtils reports a network type, and from a local cache otherwise. Each server
 * request carries the page number, user id, pid and any filter lists received through EventBus. A
 * successful response replaces the list on page 1 or appends to it on later pages, and the whole
 * list is then cached on a background thread. showVisitRecordUI turns the list and the filter
 * state into either the list or one of three blank panels, and sets the parent fragment's filter
 * icon. Taps open detail, physical-examination or report-scan screens by visit and report type,
 * except for visits whose ids are in the shared upload list.
 */
package com.landatro.chaoyangmrb.mr.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.landatro.chaoyangmrb.MainApplication;
import com.landatro.chaoyangmrb.R;
import com.landatro.chaoyangmrb.common.Constant;
import com.landatro.chaoyangmrb.common.base.BaseFragment;
import com.landatro.chaoyangmrb.common.http.BaseEntry;
import com.landatro.chaoyangmrb.common.http.BaseEntryResponse;
import com.landatro.chaoyangmrb.common.http.HttpHelper;
import com.landatro.chaoyangmrb.common.http.UrlWrapper;
import com.landatro.chaoyangmrb.common.view.CustomedDialog;
import com.landatro.chaoyangmrb.common.view.refresh.ILoadingLayout;
import com.landatro.chaoyangmrb.common.view.refresh.PullToRefreshBase;
import com.landatro.chaoyangmrb.common.view.refresh.PullToRefreshListView;
import com.landatro.chaoyangmrb.home.vo.Attention;
import com.landatro.chaoyangmrb.launcher.ui.MainActivity;
import com.landatro.chaoyangmrb.mr.adapter.MRecordListAdapter;
import com.landatro.chaoyangmrb.mr.vo.ClinicVisitRecord;
import com.landatro.chaoyangmrb.mr.vo.FilterCondition;
import com.landatro.chaoyangmrb.mr.vo.VisitRecordWrapper;
import com.landatro.chaoyangmrb.rn.MyReactNativeActivity;
import com.landatro.chaoyangmrb.utils.CacheUtils;
import com.landatro.chaoyangmrb.utils.DateUtils;
import com.landatro.chaoyangmrb.utils.ToastUtils;
import com.orhanobut.logger.Logger;
import com.dorredor.frame.utils.NetUtils;
import com.dorredor.frame.utils.SPUtils;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Callers should invoke setParentFragment and setMainActivity before data loads. The filtered
 * blank state and the detail click both dereference mRecordFragment, and the wait dialog only
 * shows when mainActivity is set.
 */
public class MRecordListFragment extends BaseFragment {

	/**
	 * Backing list for the adapter and the object written to the cache. It is null until the first
	 * load or restore, cleared when page 1 arrives and appended to for later pages.
	 */
	private ArrayList<ClinicVisitRecord> visitRecordList;
	private PullToRefreshListView pulltorefreshlistview;
	private ILoadingLayout loadingLayoutProxy_start;
	private ListView listView;
	/**
	 * Set on each pull-down and shown in the header's "last updated" label.
	 */
	private String lastRefreshTime = "";
	private MRecordListAdapter mRecordListAdapter;
	private FrameLayout fl_blank;
	private LinearLayout ll_blank_noCard;
	private LinearLayout ll_blank_haveCard;
	private LinearLayout ll_blank_filter;
	private Button btn_bindCard;
	private Button btn_refresh;
	private MrFragment mRecordFragment;
	private CustomedDialog waitInstance;
	/**
	 * 1-based page to request next. A pull-up increments it before the request, a success
	 * overwrites it with the page the server reports, and a failed request above page 1 decrements
	 * it.
	 */
	private int currentPage = 1;
	/**
	 * Static, so it is shared by every instance. A visit whose id is in it cannot be opened and
	 * shows a "record uploading" toast instead; a failed server request empties it.
	 */
	public static ArrayList<String> uploadFlagList = new ArrayList<>();
	private String userId;
	/**
	 * Position applied with setSelection in showVisitRecordUI. It is saved before opening a detail
	 * or report screen and reset to 0 by every server request, so each reload scrolls to the top.
	 */
	private int firstVisiablePos = 0;

	// 筛选条件——用于标识筛选状态
	private ArrayList<String> filter_medicalTypes;
	private ArrayList<String> filter_visitTypes;
	private ArrayList<String> filter_visitDates;
	private ArrayList<String> filter_diseases;
	private MainActivity mainActivity;
	FilterCondition filterCondition;

	public static MRecordListFragment newInstance() {
		return new MRecordListFragment();
	}

	@Override
	public View creatView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_mrecord_list, null);
		return view;
	}

	@Override
	public void initWidget(View view) {
		pulltorefreshlistview = (PullToRefreshListView) view.findViewById(R.id.lv_pulltorefreshlistview);
		fl_blank = (FrameLayout) view.findViewById(R.id.fl_blank);
		ll_blank_noCard = (LinearLayout) view.findViewById(R.id.ll_blank_noCard);
		ll_blank_haveCard = (LinearLayout) view.findViewById(R.id.ll_blank_haveCard);
		ll_blank_filter = (LinearLayout) view.findViewById(R.id.ll_blank_filter);
		btn_bindCard = (Button) view.findViewById(R.id.btn_bindCard);
		btn_refresh = (Button) view.findViewById(R.id.btn_refresh);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		// Read once here; every later request reuses this value.
		userId = MainApplication.getCurrentUserId();
		// 设置可下拉和上拉刷新
		pulltorefreshlistview.setMode(PullToRefreshBase.Mode.BOTH);
		initPullToRefresh();
		listView = pulltorefreshlistview.getRefreshableView();
		mRecordListAdapter = new MRecordListAdapter(context);
		mRecordListAdapter.setmRecordListFragment(this);
		listView.setAdapter(mRecordListAdapter);

		// A list that is already non-empty, for example one restored in onRestoreState, is
		// displayed without a new request.
		if (visitRecordList != null && visitRecordList.size() > 0) {
			showVisitRecordUI();
		} else {
			// An empty network type string is treated as offline here and in every other branch of
			// this class.
			String networkType = NetUtils.GetNetworkType(context);
			if (TextUtils.isEmpty(networkType)) {
				getClinicListByCache();
			} else {
				getClinicListByServer();
			}
		}
	}

	/**
	 * 接收筛选条件并重新加载第一页
	 */
	@Subscribe
	public void onEventBus(FilterCondition filterCondition) {
		// A null event keeps the previous filter lists; in both cases the list reloads from page
		// 1.
		if (filterCondition != null) {
			this.filter_medicalTypes = filterCondition.getMedicalTypes();
			this.filter_visitTypes = filterCondition.getVisitTypes();
			this.filter_visitDates = filterCondition.getVisitDates();
			this.filter_diseases = filterCondition.getDiseases();
		}
		// Page 1 makes the success callback clear the old results instead of appending to them.
		currentPage = 1;
		getClinicListByServer();
	}

	@Override
	protected void onSaveState(Bundle outState) {
		super.onSaveState(outState);
		// The list is also put into the bundle, but onRestoreState reads it back from CacheUtils
		// rather than from this entry.
		outState.putInt("firstVisiablePos", firstVisiablePos);
		outState.putInt("currentPage", currentPage);
		if (visitRecordList != null) {
			outState.putSerializable("visitRecordList", visitRecordList);
		}
	}

	@Override
	protected void onRestoreState(Bundle savedInstanceState) {
		super.onRestoreState(savedInstanceState);
		if (savedInstanceState != null) {
			firstVisiablePos = savedInstanceState.getInt("firstVisiablePos");
			// Falls back to page 1 when the key is absent.
			currentPage = savedInstanceState.getInt("currentPage", 1);
			visitRecordList = CacheUtils.getCurrentVisitRecordList();
		}
	}

	@Override
	public void setListener() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 保存当前位置
				firstVisiablePos = listView.getFirstVisiblePosition();

				// onItemClick positions include header views, so the header count is subtracted to
				// index the adapter.
				int headerViewsCount = listView.getHeaderViewsCount();
				ClinicVisitRecord clinicVisitRecord = (ClinicVisitRecord) mRecordListAdapter.getItem(position - headerViewsCount);
				String visitId = clinicVisitRecord.getVisitId();

				if (!uploadFlagList.contains(visitId)) {
					String visitType = clinicVisitRecord.getVisitType();
					// Visit type "2" opens the physical-examination screen directly. Every other
					// type goes to the details screen through the parent fragment with request
					// code 8213, so the result is delivered to MrFragment.
					if ("2".equals(visitType)) {
						Bundle bundle = new Bundle();
						bundle.putSerializable("clinicVisitRecord", clinicVisitRecord);
						Intent intent = new Intent(context, PhysicalExaminationActivity.class);
						intent.putExtras(bundle);
						startActivity(intent);
					} else {
						Intent intent = new Intent(context, MRecordDetailsActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("clinicVisitRecord", clinicVisitRecord);
						intent.putExtras(bundle);
						mRecordFragment.startActivityForResult(intent, 8213);
					}
				} else {
					ToastUtils.showToast("病历上传中，请稍候…");
				}
			}
		});

		mRecordListAdapter.setOnAdapterItemClickListener(new MRecordListAdapter.OnAdapterItemClickListener() {

			@Override
			public void onReportTypeClick(ClinicVisitRecord clinicVisitRecord, final String reportType, int reportCount) {
				// Report type "7" opens the physical-examination scan with only the record. Any
				// other type opens DiagnoseReportScanActivity with enterflag 2, the report type
				// and the report count.
				if (!"7".equals(reportType)) {
					// 保存当前位置
					firstVisiablePos = listView.getFirstVisiblePosition();
					Intent intent = new Intent(context, DiagnoseReportScanActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("enterflag", 2);
					bundle.putString("reportType", reportType);
					bundle.putInt("reportCount", reportCount);
					bundle.putSerializable("clinicVisitRecord", clinicVisitRecord);
					intent.putExtras(bundle);
					startActivity(intent);
				} else {
					Bundle bundle = new Bundle();
					bundle.putSerializable("clinicVisitRecord", clinicVisitRecord);
					Intent intent = new Intent(context, PhysicalExaminationScanActivity.class);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		});

		// 刷新
		pulltorefreshlistview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String networkType = NetUtils.GetNetworkType(context);

				// The mode is BOTH, so the current mode tells which end was pulled.
				PullToRefreshBase.Mode currentMode = refreshView.getCurrentMode();
				if (PullToRefreshBase.Mode.PULL_FROM_START.equals(currentMode)) {// 下拉刷新
					// A pull-down always updates the label and requests page 1, even offline. A
					// pull-up offline only shows a toast and leaves currentPage unchanged.
					lastRefreshTime = DateUtils.getDate();
					loadingLayoutProxy_start.setLastUpdatedLabel("最后更新: " + lastRefreshTime);
					currentPage = 1;
					getClinicListByServer();
				} else if (PullToRefreshBase.Mode.PULL_FROM_END.equals(currentMode)) {// 上拉加载
					if (TextUtils.isEmpty(networkType)) {
						ToastUtils.showToast(R.string.tip_no_internet);
					} else {
						currentPage++;
						getClinicListByServer();
					}
				}

				// Offline, the refresh indicator is closed here at once rather than waiting for a
				// response callback.
				if (TextUtils.isEmpty(networkType)) {
					pulltorefreshlistview.onRefreshComplete();
				}
			}
		});
		btn_bindCard.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bindCardFromRN();
			}
		});
		btn_refresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Chooses between cache and server the same way initData does, without resetting
				// currentPage.
				String networkType = NetUtils.GetNetworkType(context);
				if (TextUtils.isEmpty(networkType)) {
					getClinicListByCache();
				} else {
					getClinicListByServer();
				}
			}
		});
	}

	/**
	 * 从服务器加载病历（首页）列表数据
	 */
	public void getClinicListByServer() {
		// Reset so the showVisitRecordUI call after the response scrolls to the top, including
		// after a pull-up load.
		firstVisiablePos = 0;
		String pid = MainApplication.getCurrentPid();

		JSONObject json = new JSONObject();
		json.put("currentPage", currentPage);
		json.put("userId", userId);
		json.put("pid", pid);

		// add && parse filter condition
		json = parseFilterCondition(json);
		StringEntity entity = new StringEntity(json.toString(), Constant.URIEncoding);
		Logger.e("addition to filter condition param result:::" + json.toString());
		// The endpoint path and the hospitalNo query pair go through UrlWrapper.getRequestUrl, and
		// the body is sent as JSON in Constant.URIEncoding.
		HttpHelper.post(context, UrlWrapper.getRequestUrl("/app/clinic_visit/list##1.0.0.1##", new String[] { "hospitalNo" }, new String[] { "400686312" }), entity, ContentType.APPLICATION_JSON.getMimeType(), new BaseEntryResponse() {
			@Override
			public void onStart() {
				super.onStart();

				if (waitInstance == null && context != null) {
					waitInstance = CustomedDialog.getWaitInstance(context, "加载中...");
				}

				waitInstance = CustomedDialog.getWaitInstance(getParentFragment().getContext(), "加载中...");
				// The wait dialog is shown only when setMainActivity supplied an activity that is
				// not finishing.
				if (mainActivity != null) {
					if (!mainActivity.isFinishing()) {
						waitInstance.show();
					}
				}
			}

			@Override
			public void success(BaseEntry baseEntry) {
				waitInstance.dismiss();
				pulltorefreshlistview.onRefreshComplete();
				// The mode returns to BOTH after every success so both pull directions stay
				// available.
				pulltorefreshlistview.setMode(PullToRefreshBase.Mode.BOTH);

				if (visitRecordList == null) {
					visitRecordList = new ArrayList<>();
				}

				String data = baseEntry.getData();
				VisitRecordWrapper visitRecordWrapper = JSON.parseObject(data, VisitRecordWrapper.class);
				// The page number comes from the response, so the server decides between replace
				// and append. For example, a pull-up from page 2 requests 3 and a response
				// reporting page 3 is appended, while a filter event sends page 1 and the list is
				// cleared first.
				currentPage = visitRecordWrapper.getCurrentPage();
				List<ClinicVisitRecord> list = visitRecordWrapper.getContent();

				if (currentPage == 1) {
					visitRecordList.clear();
				}

				visitRecordList.addAll(list);

				showVisitRecordUI();

				// 缓存病历数据
				new Thread(new Runnable() {
					@Override
					public void run() {
						CacheUtils.saveCurrentVisitRecordList(visitRecordList);
					}
				}).start();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, BaseEntry errorResponse) {
				super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
				pulltorefreshlistview.onRefreshComplete();
				waitInstance.dismiss();
				// A failed pull-up asks for the same page again next time.
				if (currentPage > 1) {
					currentPage--;
				}
				// Emptying the shared upload ids lets the click handler open those visits again;
				// the adapter is redrawn to reflect it.
				if (uploadFlagList != null && uploadFlagList.size() > 0) {
					uploadFlagList.clear();
					mRecordListAdapter.notifyDataSetChanged();
				}
			}
		});
	}

	/**
	 * 从本地缓存加载病历（首页）列表数据
	 */
	public void getClinicListByCache() {
		// The cache may return null; showVisitRecordUI treats null like an empty list and shows a
		// blank panel.
		visitRecordList = CacheUtils.getCurrentVisitRecordList();
		showVisitRecordUI();
	}

	/**
	 * 将筛选条件加入请求参数
	 */
	private JSONObject parseFilterCondition(JSONObject json) {
		if (filter_medicalTypes != null && filter_medicalTypes.size() > 0) {// 数据来源筛选条件
			JSONArray dataResoures = new JSONArray();
			for (String dataResource : filter_medicalTypes) {
				// "院方" maps to 1, and any other label maps to 2.
				dataResoures.add(dataResource.equals("院方") ? 1 : 2);
			}
			json.put("dataResoures", dataResoures);
		}
		if (filter_visitTypes != null && filter_visitTypes.size() > 0) {// 就诊类型筛选条件
			JSONArray visitTypes = new JSONArray();
			for (String visitType : filter_visitTypes) {
				// Labels that match no case are skipped, so the array can be empty but is still
				// sent. For example, ["门诊", "体检"] becomes ["0", "2"].
				switch (visitType) {
				case "门诊":
					visitTypes.add("0");
					break;
				case "住院":
					visitTypes.add("1");
					break;
				case "体检":
					visitTypes.add("2");
					break;
				case "急诊":
					visitTypes.add("3");
					break;
				}
			}
			json.put("visitTypes", visitTypes);
		}
		if (filter_visitDates != null && filter_visitDates.size() > 0) {// 就诊年份筛选条件
			JSONArray yearCondition = new JSONArray();

			String strCurrentYear = DateUtils.getYear(new Date());
			// Integer.valueOf throws NumberFormatException if DateUtils.getYear returns a
			// non-numeric string.
			Integer intCurrentYear = Integer.valueOf(strCurrentYear);

			for (String visitDate : filter_visitDates) {
				JSONObject jsonObject = new JSONObject();
				// "更早" sends isCurrentYear 1 with the year five before the current one, as a
				// string. Any other label is sent as the year itself with isCurrentYear 0.
				if ("更早".equals(visitDate)) {
					jsonObject.put("isCurrentYear", 1);
					String earlierYear = String.valueOf(intCurrentYear - 5);
					jsonObject.put("year", earlierYear);
				} else {
					jsonObject.put("isCurrentYear", 0);
					jsonObject.put("year", visitDate);
				}
				yearCondition.add(jsonObject);
			}
			json.put("yearCondition", yearCondition);
		}
		if (filter_diseases != null && filter_diseases.size() > 0) {// 诊断筛选条件
			JSONArray diseases = new JSONArray();
			// Diagnosis labels pass through unchanged.
			for (String disease : filter_diseases) {
				diseases.add(disease);
			}
			json.put("diseases", diseases);
		}
		return json;
	}

	/**
	 * 显示数据
	 */
	private void showVisitRecordUI() {

		// The card count comes from the last attention with showFlag 1; it stays 0 if none has
		// that flag.
		ArrayList<Attention> attentions = CacheUtils.getAttentions(context);
		int cardCount = 0;
		for (Attention attention : attentions) {
			if (attention.getShowFlag() == 1) {
				cardCount = attention.getCardCount();
			}
		}

		// With no records, exactly one blank panel is made VISIBLE and the other two INVISIBLE. An
		// active filter shows the filter panel and the "screened" icon. Otherwise a card count
		// above 0 shows the have-card panel with a clickable filter. Otherwise the no-card panel
		// shows and the filter is disabled.
		if (visitRecordList == null || visitRecordList.size() == 0) {
			pulltorefreshlistview.setVisibility(View.GONE);
			fl_blank.setVisibility(View.VISIBLE);
			if ((filter_medicalTypes != null && filter_medicalTypes.size() > 0)
					|| (filter_visitTypes != null && filter_visitTypes.size() > 0)
					|| (filter_visitDates != null && filter_visitDates.size() > 0)
					|| (filter_diseases != null && filter_diseases.size() > 0)) {// 筛选状态
				mRecordFragment.getTitleBar_filter().setImageResource(R.mipmap.nav_screened);
				ll_blank_noCard.setVisibility(View.INVISIBLE);
				ll_blank_haveCard.setVisibility(View.INVISIBLE);
				ll_blank_filter.setVisibility(View.VISIBLE);
			} else if (cardCount > 0) {
				mRecordFragment.getTitleBar_filter().setImageResource(R.mipmap.nav_screen);
				mRecordFragment.getTitleBar_filter().setClickable(true);
				ll_blank_noCard.setVisibility(View.INVISIBLE);
				ll_blank_filter.setVisibility(View.INVISIBLE);
				ll_blank_haveCard.setVisibility(View.VISIBLE);
			} else {
				if (mRecordFragment != null) {
					mRecordFragment.getTitleBar_filter().setImageResource(R.mipmap.nav_screen_disable);
					mRecordFragment.getTitleBar_filter().setClickable(false);
				}
				ll_blank_haveCard.setVisibility(View.INVISIBLE);
				ll_blank_filter.setVisibility(View.INVISIBLE);
				ll_blank_noCard.setVisibility(View.VISIBLE);
			}
		} else {
			// With records present, only the filter icon changes, to reflect whether any filter
			// list is non-empty.
			if ((filter_medicalTypes != null && filter_medicalTypes.size() > 0)
					|| (filter_visitTypes != null && filter_visitTypes.size() > 0)
					|| (filter_visitDates != null && filter_visitDates.size() > 0)
					|| (filter_diseases != null && filter_diseases.size() > 0)) {// 筛选状态
				mRecordFragment.getTitleBar_filter().setImageResource(R.mipmap.nav_screened);
			} else {
				if (mRecordFragment != null) {
					mRecordFragment.getTitleBar_filter().setImageResource(R.mipmap.nav_screen);
				}
			}
			pulltorefreshlistview.setVisibility(View.VISIBLE);
			fl_blank.setVisibility(View.GONE);
		}

		// 在适配器notify之前最好先设置listView的位置
		listView.setSelection(firstVisiablePos);

		// 刷新ListView更新UI
		mRecordListAdapter.setData(visitRecordList);
	}

	/**
	 * 不带参数刷新病历列表UI
	 */
	public void refreshUI() {
		// Clears the filters in place, so the size checks treat them as unfiltered, then reloads
		// from page 1.
		clearFilterCondition();
		currentPage = 1;
		getClinicListByServer();
	}

	/**
	 * 处理绑卡事件
	 */
	private void bindCardFromRN() {
		// Stores "bandCard" under "RNModuleEnter" in preferences before starting the React Native
		// activity.
		SPUtils.put(MainApplication.getContext(), "RNModuleEnter", "bandCard");
		Intent intent = new Intent(context, MyReactNativeActivity.class);
		startActivity(intent);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// clear() empties the list object itself, so any other holder of this same reference also
		// sees it empty.
		if (visitRecordList != null) {
			visitRecordList.clear();
		}
		// Unregistering stops filter events from reaching this fragment after it is destroyed.
		EventBus.getDefault().unregister(this);
	}

	/**
	 * 清空已有的筛选条件
	 */
	public void clearFilterCondition() {
		// Each list is emptied in place; lists that are null stay null.
		if (filter_medicalTypes != null) {
			filter_medicalTypes.clear();
		}
		if (filter_visitTypes != null) {
			filter_visitTypes.clear();
		}
		if (filter_visitDates != null) {
			filter_visitDates.clear();
		}
		if (filter_diseases != null) {
			filter_diseases.clear();
		}
	}

	/**
	 * 初始化下拉刷新控件
	 */
	private void initPullToRefresh() {
		// Only the header proxy (start) is fetched, so this label belongs to pull-down, and the
		// pull-down handler in setListener updates it.
		loadingLayoutProxy_start = pulltorefreshlistview.getLoadingLayoutProxy(true, false);
		loadingLayoutProxy_start.setLastUpdatedLabel("最后更新: 无");
	}

	/**
	 * Required before any detail click, and before a blank or non-empty state while a filter is
	 * active, because those paths call this fragment without a null check.
	 */
	public void setParentFragment(MrFragment mRecordFragment) {
		this.mRecordFragment = mRecordFragment;
	}
	public void setMainActivity(MainActivity mainActivity) {
		this.mainActivity = mainActivity;
	}

	/**
	 * Takes effect on the next getClinicListByServer call, and is overwritten by the page number
	 * in that call's response.
	 */
	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}

	private enum FLAG {
		LOAD_VISIT_DATA, LOAD_CHOOSE_DATA
	}
}
