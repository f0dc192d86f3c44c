/*
 * Shows the signed-in user's electronic medical record categories as a pull-to-refresh expandable
 * list, with every group expanded. Data comes from the server when a network type is reported,
 * otherwise from CacheUtils. Filter lists, set by FilterCondition events or cleared by refreshUI,
 * are turned into extra request JSON by parseFilterCondition. The same lists, together with the
 * loaded list, pick the blank-page variant and the parent's filter icon. Group and child clicks
 * pack the clicked category and the current filters into a new side-slip fragment and open the END
 * drawer. openFlag records whether that drawer should be reopened when the fragment resumes.
 */
package com.landatro.chaoyangmrb.mr.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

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
import com.landatro.chaoyangmrb.common.view.refresh.PullToRefreshExpandableListView;
import com.landatro.chaoyangmrb.home.vo.Attention;
import com.landatro.chaoyangmrb.launcher.ui.MainActivity;
import com.landatro.chaoyangmrb.mr.adapter.MRecordCategoryAdapter;
import com.landatro.chaoyangmrb.mr.vo.FilterCondition;
import com.landatro.chaoyangmrb.mr.vo.ReportType;
import com.landatro.chaoyangmrb.rn.MyReactNativeActivity;
import com.landatro.chaoyangmrb.utils.CacheUtils;
import com.landatro.chaoyangmrb.utils.DateUtils;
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
 * 电子病历类型展示fragment
 */
public class MRecordCategoryFragment extends BaseFragment {

    private ExpandableListView expandableListView;
    private ArrayList<ReportType> reportTypeList;
    private MRecordCategoryAdapter mRecordCategoryAdapter;
    private PullToRefreshExpandableListView ptr_expandableListview;
    /**
     * Holds the formatted time of the last pull-down refresh, used only to build the header's
     * "最后更新" label.
     */
    private String lastRefreshTime = "";
    /**
     * Request page; the server success callback replaces the list when it is 1 and appends to it
     * for any other value.
     */
    private int currentPage = 1;

    private FrameLayout fl_blank;
    private LinearLayout ll_blank_noCard;
    private LinearLayout ll_blank_filter;
    private LinearLayout ll_blank_haveCard;
    private Button btn_bindCard;
    private Button btn_refresh;
    private String userId;

    private MainActivity mainActivity;
    private MRecordSideSlipCategoryFragment mRecordSideSlipCategoryFragment;
    /**
     * Set to true whenever a side-slip menu is built and kept across state saves; onResume reopens
     * the END drawer while it is true and closes all drawers otherwise.
     */
    private boolean openFlag = false;
    private MrFragment mRecordFragment;

    /**
     * Wait dialog, created on the first request start from the parent fragment's context and
     * reused for later requests.
     */
    private CustomedDialog waitInstance;
    private ILoadingLayout loadingLayoutProxy_start;

    public static MRecordCategoryFragment newInstance() {
        MRecordCategoryFragment fragment = new MRecordCategoryFragment();
        return fragment;
    }

    @Override
    public View creatView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mrecord_category, null);
        return view;
    }

    @Override
    public void initWidget(View contentView) {
        // Binds the list and the three blank-page variants inside fl_blank; showCategoryUI later
        // makes exactly one of them visible.
        ptr_expandableListview = (PullToRefreshExpandableListView) contentView.findViewById(R.id.ptr_expandableListview);
        fl_blank = (FrameLayout) contentView.findViewById(R.id.fl_blank);
        ll_blank_noCard = (LinearLayout) contentView.findViewById(R.id.ll_blank_noCard);
        ll_blank_haveCard = (LinearLayout) contentView.findViewById(R.id.ll_blank_haveCard);
        ll_blank_filter = (LinearLayout) contentView.findViewById(R.id.ll_blank_filter);
        btn_bindCard = (Button) contentView.findViewById(R.id.btn_bindCard);
        btn_refresh = (Button) contentView.findViewById(R.id.btn_refresh);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // The user id is read once here, so every request from this fragment instance sends the
        // same userId.
        userId = MainApplication.getCurrentUserId();
        mRecordCategoryAdapter = new MRecordCategoryAdapter(context);

        // Adapter and list settings target the inner ExpandableListView, while refresh mode and
        // refresh callbacks stay on the pull-to-refresh wrapper.
        expandableListView = ptr_expandableListview.getRefreshableView();
        expandableListView.setGroupIndicator(null);

        expandableListView.setCacheColorHint(0);
        expandableListView.setDividerHeight(0);
        expandableListView.setAdapter(mRecordCategoryAdapter);

        initPullToRefresh();

        ptr_expandableListview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        // A non-empty list restored by onRestoreState is shown without any request; otherwise an
        // empty network type from NetUtils selects the cache and any other value selects the
        // server.
        if (reportTypeList != null && reportTypeList.size() > 0) {
            showCategoryUI();
        } else {
            if (TextUtils.isEmpty(NetUtils.GetNetworkType(context))) {
                getReportCategoryByCache();
            } else {
                getReportCategoryByServer();
            }

        }

    }

    @Subscribe
    public void onEventBus(FilterCondition filterCondition) {
        // A null event keeps the previous filter lists but still resets to page 1 and reloads from
        // the server.
        if (filterCondition != null) {
            filter_medicalTypes = filterCondition.getMedicalTypes();
            filter_visitTypes = filterCondition.getVisitTypes();
            filter_reportTypes = filterCondition.getReportType();
            filter_visitDates = filterCondition.getVisitDates();
            filter_diseases = filterCondition.getDiseases();
        }
        currentPage = 1;
        getReportCategoryByServer();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the drawer state after the fragment comes back, because openFlag survives while
        // the drawer view itself may have been closed.
        if (openFlag) {
            if (mainActivity != null) {
                mainActivity.openDrawerLayout(Gravity.END);
            }
        } else {
            if (mainActivity != null) {
                mainActivity.getDrawerLayout().closeDrawers();
            }
        }

    }

    @Override
    protected void onSaveState(Bundle outState) {
        super.onSaveState(outState);
        // These keys must match the ones read back in onRestoreState.
        outState.putBoolean("openFlag", openFlag);
        outState.putSerializable("reportTypeList", reportTypeList);
    }


    @Override
    protected void onRestoreState(Bundle savedInstanceState) {
        super.onRestoreState(savedInstanceState);
        if (savedInstanceState != null) {
            openFlag = savedInstanceState.getBoolean("openFlag", false);
            reportTypeList = (ArrayList<ReportType>) savedInstanceState.getSerializable("reportTypeList");
        }
    }

    /**
     * 从服务器获取电子病历类型
     */
    public void getReportCategoryByServer() {
        // The request body always carries currentPage, userId and pid; filter arrays are added
        // only for non-empty filter lists.
        String pid = MainApplication.getCurrentPid();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("currentPage", currentPage);
        jsonObject.put("userId", userId);
        jsonObject.put("pid", pid);
        jsonObject = parseFilterCondition(jsonObject);

        final StringEntity se = new StringEntity(jsonObject.toString(), Constant.URIEncoding);
        Logger.e("addition to filter condition param result:::" + jsonObject.toString());
        HttpHelper.post(context, UrlWrapper.getRequestUrl("/app/doc/get_report_type##1.0.0.1##", new String[0], new String[0]), se, ContentType.APPLICATION_JSON.getMimeType(), new BaseEntryResponse() {

            @Override
            public void success(BaseEntry baseEntry) {
                // Both the wait dialog and the pull-down spinner are stopped on success and on
                // failure, so neither stays visible after a response.
                waitInstance.dismiss();
                ptr_expandableListview.onRefreshComplete();
                if (reportTypeList == null) {
                    reportTypeList = new ArrayList<>();
                }

                String data = baseEntry.getData();
                // The response data field is parsed as a JSON array of ReportType objects.
                List<ReportType> reportTypeListTemp = JSON.parseArray(data, ReportType.class);

                // Page 1 replaces the old entries. Example: with 3 entries shown, a page-1
                // response of 2 leaves 2, while a page-2 response of 2 leaves 5.
                if (currentPage == 1) {
                    reportTypeList.clear();
                }
                reportTypeList.addAll(reportTypeListTemp);

                showCategoryUI();
                // Writing the list to the cache runs on a separate thread, so the callback returns
                // without waiting for storage.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        CacheUtils.saveCurrentReportTypeList(reportTypeList);
                    }
                }).start();
            }

            @Override
            public void onStart() {
                super.onStart();
                // The dialog is created lazily, and only when the parent fragment has been set,
                // because its context comes from that fragment.
                if (waitInstance == null && mRecordFragment != null) {
                    waitInstance = CustomedDialog.getWaitInstance(mRecordFragment.getContext(), "加载中...");
                }
                waitInstance.show();

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, BaseEntry errorResponse) {
                super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
                waitInstance.dismiss();
                ptr_expandableListview.onRefreshComplete();
            }
        });


    }

    /**
     * 从缓存获取电子病历类型
     */
    public void getReportCategoryByCache() {
        // Replaces the in-memory list with the cached one, then reuses the same display logic as a
        // server response.
        reportTypeList = CacheUtils.getCurrentReportTypeList();

        showCategoryUI();

    }

    public void refreshUI() {
        // Clears the filter lists in place before loading page 1, so the next request carries only
        // the three base fields.
        clearFilterCondition();
        currentPage = 1;
        getReportCategoryByServer();
    }

    private void showCategoryUI() {
        // The card count comes from the last attention whose showFlag is 1. Example: counts 2
        // (flag 1), 5 (flag 0) and 0 (flag 1) give 0.
        int cardCount = 0;
        ArrayList<Attention> attentions = CacheUtils.getAttentions(context);
        for (Attention attention : attentions) {
            if (attention.getShowFlag() == 1) {
                cardCount = attention.getCardCount();
            }
        }

        //空白页
        if (reportTypeList == null || reportTypeList.size() == 0) {
            // Empty or null list: the blank frame replaces the list, and one of three panels is
            // chosen. Active filters show the filter panel. No filters and cards give the
            // have-card panel with a clickable filter icon. No filters and no cards give the
            // no-card panel with the filter icon disabled.
            ptr_expandableListview.setVisibility(View.GONE);
            fl_blank.setVisibility(View.VISIBLE);
            if ((filter_medicalTypes != null && filter_medicalTypes.size() > 0) ||
                    (filter_visitTypes != null && filter_visitTypes.size() > 0) ||
                    (filter_visitDates != null && filter_visitDates.size() > 0) ||
                    (filter_reportTypes != null && filter_reportTypes.size() > 0) ||
                    (filter_diseases != null && filter_diseases.size() > 0)) {
                if (mRecordFragment != null) {
                    mRecordFragment.getTitleBar_filter().setImageResource(R.mipmap.nav_screened);
                }
                ll_blank_noCard.setVisibility(View.INVISIBLE);
                ll_blank_haveCard.setVisibility(View.INVISIBLE);
                ll_blank_filter.setVisibility(View.VISIBLE);
            } else if (cardCount > 0) {
                if (mRecordFragment != null) {
                    mRecordFragment.getTitleBar_filter().setImageResource(R.mipmap.nav_screen);
                    mRecordFragment.getTitleBar_filter().setClickable(true);
                }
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
            // With data present, the parent's filter icon only switches between the filtered and
            // unfiltered images, and its clickable state is left unchanged.
            if ((filter_medicalTypes != null && filter_medicalTypes.size() > 0) ||
                    (filter_visitTypes != null && filter_visitTypes.size() > 0) ||
                    (filter_visitDates != null && filter_visitDates.size() > 0) ||
                    (filter_reportTypes != null && filter_reportTypes.size() > 0) ||
                    (filter_diseases != null && filter_diseases.size() > 0)) {
                if (mRecordFragment != null) {
                    mRecordFragment.getTitleBar_filter().setImageResource(R.mipmap.nav_screened);
                }
            } else {
                if (mRecordFragment != null) {
                    mRecordFragment.getTitleBar_filter().setImageResource(R.mipmap.nav_screen);
                }
            }
            ptr_expandableListview.setVisibility(View.VISIBLE);
            fl_blank.setVisibility(View.GONE);
        }

        // The adapter receives the list even when it is empty or null, so it always reflects the
        // latest result.
        mRecordCategoryAdapter.setData(reportTypeList);
        //默认展开所有
        if (reportTypeList != null && reportTypeList.size() > 0) {
            // Iterates from the last group down to index 0 so every group is expanded.
            for (int i = reportTypeList.size() - 1; i >= 0; i--) {
                expandableListView.expandGroup(i);
            }
        }
    }


    @Override
    public void setListener() {
        // 分组点击时回调
        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Group positions map directly to adapter groups. Report types "1" and "2" only
                // toggle expansion; others open the drawer with an empty reportClass and the
                // group's count.
                ReportType group = (ReportType) mRecordCategoryAdapter.getGroup(groupPosition);
                String reportType = group.getReportType();
                String reportTypeName = group.getReportTypeName();
                if (mainActivity != null) {
                    //类型"1"和"2"不打开侧滑菜单
                    if (!reportType.equals("1") && !reportType.equals("2")) {
                        int reportClassCount = group.getReportTypeCount();
                        initSideSlipMenu(reportType, "", reportClassCount, reportTypeName);
                        mainActivity.getDrawerLayout().openDrawer(Gravity.END);
                    }
                }

                // Returning false lets the list perform its default expand or collapse on the
                // clicked group as well.
                return false;
            }
        });

        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                if (mainActivity != null) {

                    // The child position indexes the group's reportClasses list, so the child
                    // views must follow that list's order.
                    ReportType group = (ReportType) mRecordCategoryAdapter.getGroup(groupPosition);
                    String reportType = group.getReportType();
                    String reportClass = group.getReportClasses().get(childPosition).getReportClass();
                    int reportClassCount = group.getReportClasses().get(childPosition).getReportClassCount();
                    initSideSlipMenu(reportType, reportClass, reportClassCount, "");
                    mainActivity.getDrawerLayout().openDrawer(Gravity.END);
                }

                return false;
            }
        });

        ptr_expandableListview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ExpandableListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ExpandableListView> refreshView) {

                // Only a pull from the start resets to page 1 and reloads; this is the only mode
                // set in initData.
                PullToRefreshBase.Mode currentMode = refreshView.getCurrentMode();
                if (PullToRefreshBase.Mode.PULL_FROM_START.equals(currentMode)) {
                    // 下拉刷新
                    // 更新时间
                    lastRefreshTime = DateUtils.getDate();
                    loadingLayoutProxy_start.setLastUpdatedLabel("最后更新: " + lastRefreshTime);

                    currentPage = 1;
                    getReportCategoryByServer();
                }

                // Without a network type the spinner is completed here, so the pull-down header
                // does not wait for the request callbacks.
                String networkType = NetUtils.GetNetworkType(context);
                if (TextUtils.isEmpty(networkType)) {
                    ptr_expandableListview.onRefreshComplete();
                }


            }
        });

        btn_bindCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转到绑卡页面
                bindCardFromRN();
            }
        });

        btn_refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same network check as initData to choose between cache and server for
                // the blank page's refresh button.
                if (TextUtils.isEmpty(NetUtils.GetNetworkType(context))) {
                    getReportCategoryByCache();
                } else {
                    getReportCategoryByServer();
                }
            }
        });

    }

    private void bindCardFromRN() {
        // Stores "bandCard" under the RNModuleEnter preference key before starting the React
        // Native activity.
        SPUtils.put(MainApplication.getContext(), "RNModuleEnter", "bandCard");
        Intent intent = new Intent(context, MyReactNativeActivity.class);
        startActivity(intent);
    }

    /**
     * Lists are cleared rather than set to null, so any other holder of the same list objects also
     * sees them empty.
     */
    public void clearFilterCondition() {
        if (filter_medicalTypes != null) {
            filter_medicalTypes.clear();
        }
        if (filter_visitTypes != null) {
            filter_visitTypes.clear();
        }
        if (filter_reportTypes != null) {
            filter_reportTypes.clear();
        }
        if (filter_visitDates != null) {
            filter_visitDates.clear();
        }
        if (filter_diseases != null) {
            filter_diseases.clear();
        }
    }

    /**
     * Filter lists hold the display labels chosen in the filter UI; parseFilterCondition converts
     * them into server codes.
     */
    private ArrayList<String> filter_medicalTypes;
    private ArrayList<String> filter_visitTypes;
    private ArrayList<String> filter_reportTypes;
    private ArrayList<String> filter_visitDates;
    private ArrayList<String> filter_diseases;
    private FilterCondition filterCondition;

    /**
     * Mutates and returns the same JSONObject, adding one key per non-empty filter list.
     */
    private JSONObject parseFilterCondition(JSONObject jsonObject) {

        if (filter_medicalTypes != null && filter_medicalTypes.size() > 0) {

            JSONArray dataResoures = new JSONArray();

            for (String filter_medicalType : filter_medicalTypes) {
                // "院方" is sent as the integer 1 and any other label as 2; note that these are
                // numbers while the other codes are strings.
                dataResoures.add((filter_medicalType.equals("院方") ? 1 : 2));
            }

            jsonObject.put("dataResoures", dataResoures);

        }

        if (filter_visitTypes != null && filter_visitTypes.size() > 0) {

            JSONArray visitTypes = new JSONArray();

            for (String filter_visitType : filter_visitTypes) {
                // Labels outside the four cases are dropped. Example: ["门诊", "急诊"] becomes ["0",
                // "3"], and a list made only of unknown labels sends an empty array.
                switch (filter_visitType) {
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
                    default:
                        break;

                }
            }

            jsonObject.put("visitTypes", visitTypes);
        }

        if (filter_reportTypes != null && filter_reportTypes.size() > 0) {

            JSONArray reportTypes = new JSONArray();

            for (String filter_reportType : filter_reportTypes) {
                // Maps report labels to string codes and drops unknown ones. Example: ["检验", "病理"]
                // becomes ["1", "4"].
                switch (filter_reportType) {
                    case "其他":
                        reportTypes.add("0");
                        break;
                    case "检验":
                        reportTypes.add("1");
                        break;
                    case "检查":
                        reportTypes.add("2");
                        break;
                    case "病理":
                        reportTypes.add("4");
                        break;
                    case "处方":
                        reportTypes.add("5");
                        break;
                    case "病历":
                        reportTypes.add("6");
                        break;
                    case "体检":
                        reportTypes.add("7");
                        break;
                    default:
                        break;

                }
            }

            jsonObject.put("reportTypes", reportTypes);
        }

        if (filter_visitDates != null && filter_visitDates.size() > 0) {

            JSONArray yearCondition = new JSONArray();

            // The current year from DateUtils is parsed to an integer for the "更早" arithmetic, so
            // it must be a numeric string.
            String currentYear = DateUtils.getYear(new Date());
            Integer intCurrentYear = Integer.valueOf(currentYear);

            for (String filter_visitDate : filter_visitDates) {

                JSONObject yearJson = new JSONObject();
                //"更早"按当前年份减五年传递
                if ("更早".equals(filter_visitDate)) {
                    yearJson.put("isCurrentYear", 1);
                    String year = String.valueOf(intCurrentYear - 5);
                    yearJson.put("year", year);
                } else {
                    // Any other label is sent unchanged as the year with isCurrentYear 0.
                    yearJson.put("isCurrentYear", 0);
                    yearJson.put("year", filter_visitDate);
                }

                yearCondition.add(yearJson);
            }

            jsonObject.put("yearCondition", yearCondition);
        }

        if (filter_diseases != null && filter_diseases.size() > 0) {

            JSONArray diseases = new JSONArray();

            // Disease labels are passed through as they are, in list order.
            for (String filter_disease : filter_diseases) {
                diseases.add(filter_disease);
            }

            jsonObject.put("diseases", diseases);
        }

        return jsonObject;

    }

    private void initSideSlipMenu(String reportType, String reportClass, int reportClassCount, String reportTypeName) {
        // A new side-slip fragment is built for every click. Its arguments carry the clicked
        // category, plus the five filter lists, so the drawer content matches the current filters.
        mRecordSideSlipCategoryFragment = MRecordSideSlipCategoryFragment.newInstance();
        Bundle bundle = new Bundle();
        bundle.putString("reportType", reportType);
        bundle.putString("reportTypeName", reportTypeName);
        bundle.putString("reportClass", reportClass);
        bundle.putInt("reportClassCount", reportClassCount);
        bundle.putStringArrayList("filter_medicalTypes", filter_medicalTypes);
        bundle.putStringArrayList("filter_visitTypes", filter_visitTypes);
        bundle.putStringArrayList("filter_reportTypes", filter_reportTypes);
        bundle.putStringArrayList("filter_visitDates", filter_visitDates);
        bundle.putStringArrayList("filter_diseases", filter_diseases);
        mRecordSideSlipCategoryFragment.setArguments(bundle);
        if (mainActivity != null) {
            mainActivity.replaceSideSlipFragment(mRecordSideSlipCategoryFragment);
        }
        // Set even when mainActivity is null, so the next onResume still tries to reopen the
        // drawer.
        openFlag = true;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering in onDestroy stops FilterCondition events from reaching this instance
        // after it is destroyed.
        EventBus.getDefault().unregister(this);
    }

    public void setMainActivity(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    public void setParentFragment(MrFragment parentFragment) {
        this.mRecordFragment = parentFragment;
    }

    /**
     * Lets callers choose the page for the next server request; any value other than 1 appends to
     * the current list.
     */
    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    private void initPullToRefresh() {
        // 下拉刷新
        loadingLayoutProxy_start = ptr_expandableListview.getLoadingLayoutProxy(true, false);
        loadingLayoutProxy_start.setLastUpdatedLabel("最后更新: 无");
    }

    public void setOpenFlag(boolean openFlag) {
        Logger.i("=======================openFlag: " + openFlag);
        // Lets the host reset the flag, for example after closing the drawer, so the next onResume
        // closes drawers instead of reopening them.
        this.openFlag = openFlag;
    }

    private enum FLAG {
        LOAD_TYPE_DATA, LOAD_CHOOSE_DATA;
    }
}
