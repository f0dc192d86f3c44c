/*
 * Shows one report class's documents for the current member as a date-grouped, always-expanded
 * list and loads them from the server page by page. initData reads the class, type, count and
 * filter lists from the arguments and sets an empty adapter. onStart then either redraws a list
 * restored from saved state or fetches the first page. getReportListByClass posts the page number,
 * pid, class, type and filters, merges the returned page into docIndexList, and
 * showReportCategoryUI regroups that whole list by date. Pulling down restarts at page 1 and
 * pulling up asks for the next page; both only fetch while the static
 * DocIndexGroupByDate.isGroupFinish flag is true. Tapping a row turns its group and child position
 * into an index in docIndexList and opens a viewer activity.
 */
package com.landatro.chaoyangmrb.mr.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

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
import com.landatro.chaoyangmrb.common.view.refresh.ILoadingLayout;
import com.landatro.chaoyangmrb.common.view.refresh.PullToRefreshBase;
import com.landatro.chaoyangmrb.common.view.refresh.PullToRefreshExpandableListView;
import com.landatro.chaoyangmrb.launcher.ui.MainActivity;
import com.landatro.chaoyangmrb.mr.adapter.SideslipCategoryAdapter;
import com.landatro.chaoyangmrb.mr.vo.ClinicVisitRecord;
import com.landatro.chaoyangmrb.mr.vo.DocIndex;
import com.landatro.chaoyangmrb.mr.vo.DocIndexGroupByDate;
import com.landatro.chaoyangmrb.mr.vo.DocIndexWrapper;
import com.landatro.chaoyangmrb.mr.vo.ReportInfoWrapper;
import com.landatro.chaoyangmrb.utils.DateUtils;
import com.landatro.chaoyangmrb.utils.ToastUtils;
import com.dorredor.frame.utils.NetUtils;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.util.ArrayList;
import java.util.Date;

public class MRecordSideSlipCategoryFragment extends BaseFragment {
    private MainActivity mainActivity;
    private TextView tv_report_category;
    private TextView tv_report_category_count;

    private String reportClass;
    private String reportTypeName;
    private int reportClassCount;
    private ExpandableListView expandableListView;
    private SideslipCategoryAdapter sideslipCategoryAdapter;
    private ReportInfoWrapper reportInfoWrapper;
    private PullToRefreshExpandableListView ptr_expandableListview;

    /**
     * One-based page number sent to the server. A pull-down sets it to 1, a pull-up adds 1 before
     * the request, and a failed request above page 1 takes that 1 back.
     */
    private int currentPage = 1;
    private ILoadingLayout loadingLayoutProxy_start;
    /**
     * Time of the last pull-down, shown in the start header's label.
     */
    private String lastRefreshTime = "";

    /**
     * These filter lists come from the arguments and may be null. A null or empty list leaves its
     * key out of the request entirely.
     */
    private ArrayList<String> filter_medicalTypes;
    private ArrayList<String> filter_visitTypes;
    private ArrayList<String> filter_reportTypes;
    private ArrayList<String> filter_visitDates;
    private ArrayList<String> filter_diseases;
    /**
     * Flat list of every document loaded so far across pages, in the order received. The date
     * groups and the index passed to the viewers are both derived from it.
     */
    private ArrayList<DocIndex> docIndexList;
    /**
     * Wrapper from the latest response. Its page number decides whether docIndexList is replaced
     * or appended to.
     */
    private DocIndexWrapper docIndexWrapperTemp;
    /**
     * Group the user last tapped, or -1 for none. After a redraw the list scrolls back to it.
     * Every refresh resets it, because the groups can change.
     */
    private int currentGroupPotion = -1;

    public static MRecordSideSlipCategoryFragment newInstance() {
        MRecordSideSlipCategoryFragment sideSlipCategoryFragment = new MRecordSideSlipCategoryFragment();
        return sideSlipCategoryFragment;
    }

    @Override
    public View creatView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sideslip_mrecord_category, null);
        return view;
    }

    @Override
    public void initWidget(View view) {
        ptr_expandableListview = (PullToRefreshExpandableListView) view.findViewById(R.id.ptr_expandableListview);
        tv_report_category = (TextView) view.findViewById(R.id.tv_report_category);
        tv_report_category_count = (TextView) view.findViewById(R.id.tv_report_category_count);
    }

    private String reportType;

    @Override
    public void initData(Bundle savedInstanceState) {
        Bundle arguments = getArguments();

        // Missing keys default to empty strings and 0. A reportType of "7" later selects the
        // physical-examination viewer instead of the report viewer.
        reportType = arguments.getString("reportType", "");
        reportClass = arguments.getString("reportClass", "");
        reportTypeName = arguments.getString("reportTypeName", "");
        reportClassCount = arguments.getInt("reportClassCount", 0);

        filter_medicalTypes = arguments.getStringArrayList("filter_medicalTypes");
        filter_visitTypes = arguments.getStringArrayList("filter_visitTypes");
        filter_reportTypes = arguments.getStringArrayList("filter_reportTypes");
        filter_visitDates = arguments.getStringArrayList("filter_visitDates");
        filter_diseases = arguments.getStringArrayList("filter_diseases");

        // This must run before any refresh, because onRefresh writes to the header proxy that this
        // call stores.
        initPullToRefresh();
        // BOTH enables pull-down (reload from page 1) and pull-up (next page).
        ptr_expandableListview.setMode(PullToRefreshBase.Mode.BOTH);
        expandableListView = ptr_expandableListview.getRefreshableView();

        sideslipCategoryAdapter = new SideslipCategoryAdapter(context);

        // The arrow indicator is removed because groups are all expanded and group clicks are
        // consumed, so there is nothing to toggle.
        expandableListView.setGroupIndicator(null);
        expandableListView.setCacheColorHint(0);
        expandableListView.setDividerHeight(0);
        expandableListView.setAdapter(sideslipCategoryAdapter);

        // Starts the adapter on an empty list so it has data before the first response arrives.
        sideslipCategoryAdapter.setData(new ArrayList(), reportClass);
    }


    @Override
    protected void onSaveState(Bundle outState) {
        super.onSaveState(outState);
        // Saving the loaded list lets onStart redraw after recreation without asking the server
        // again. The page counter goes with it, so the next pull-up asks for the page after them.
        outState.putSerializable("docIndexList", docIndexList);
        outState.putInt("currentPage", currentPage);
    }

    @Override
    protected void onRestoreState(Bundle savedInstanceState) {
        super.onRestoreState(savedInstanceState);
        if (savedInstanceState != null) {
            docIndexList = (ArrayList<DocIndex>) savedInstanceState.getSerializable("docIndexList");
            currentPage = savedInstanceState.getInt("currentPage", 1);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // After recreation the restored list is redrawn without a request. Otherwise the page in
        // currentPage is fetched: 1, or the restored value.
        if (docIndexList != null && docIndexList.size() > 0) {
            showReportCategoryUI();
        } else {
            getReportListByClass();
        }
    }

    private void getReportListByClass() {
        String currenPid = MainApplication.getCurrentPid();
        JSONObject requestJson = new JSONObject();
        requestJson.put("currentPage", currentPage);
        requestJson.put("pid", currenPid);
        requestJson.put("reportClass", reportClass);
        requestJson.put("reportType", reportType);

        // Adds a key to requestJson for each non-empty filter list.
        requestJson = parseFilterCondition(requestJson);
        StringEntity stringEntity = new StringEntity(requestJson.toString(), Constant.URIEncoding);

        HttpHelper.post(context, UrlWrapper.getRequestUrl("/app/doc/select_by_report_class##1.0.0.1##", new String[]{}, new String[]{}), stringEntity, ContentType.APPLICATION_JSON.getMimeType(), new BaseEntryResponse() {
            @Override
            public void success(BaseEntry baseEntry) {
                // The refresh indicator closes first, whatever the response holds.
                ptr_expandableListview.onRefreshComplete();
                if (docIndexList == null) {
                    docIndexList = new ArrayList<>();
                }
                String data = baseEntry.getData();

                docIndexWrapperTemp = JSON.parseObject(data, DocIndexWrapper.class);
                ArrayList<DocIndex> docIndexListTemp = docIndexWrapperTemp.getContent();
                // A response for page 1 replaces the list; any other page is appended. For
                // example, page 1 with 20 items gives 20, page 2 with 20 more gives 40, and a
                // later pull-down's page 1 clears back to its own 20.
                if (docIndexWrapperTemp.getCurrentPage() == 1) {
                    docIndexList.clear();
                }
                docIndexList.addAll(docIndexListTemp);
                showReportCategoryUI();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, BaseEntry errorResponse) {
                super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
                ptr_expandableListview.onRefreshComplete();
                // A failed pull-up asks for the same page again next time.
                if (currentPage > 1) {
                    currentPage--;
                }
            }
        });
    }

    private void showReportCategoryUI() {
        // The title is the class name, or the type name when no class was given.
        if (TextUtils.isEmpty(reportClass)) {
            tv_report_category.setText(reportTypeName);
        } else {
            tv_report_category.setText(reportClass);
        }

        // The count comes from the arguments, not from docIndexList.size(), so it does not change
        // as pages load.
        tv_report_category_count.setText(String.valueOf(reportClassCount));

        // The full merged list is regrouped on every redraw, not just the new page.
        ArrayList<DocIndexGroupByDate> docIndexGroupByDateList = DocIndexGroupByDate.groupDocIndexByDate(docIndexList);

        sideslipCategoryAdapter.setData(docIndexGroupByDateList, reportClass);
        // Expands every group, so all rows are visible.
        for (int i = 0; i < sideslipCategoryAdapter.getGroupCount(); i++) {
            expandableListView.expandGroup(i);
        }
        // A static flag shared through DocIndexGroupByDate. It is set once grouping has finished,
        // and onRefresh only sends a request while it is true.
        DocIndexGroupByDate.isGroupFinish = true;
        // Returns the list to the group tapped before the viewer opened.
        if (currentGroupPotion != -1) {
            expandableListView.setSelectedGroup(currentGroupPotion);
        }
    }

    @Override
    public void setListener() {
        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning true consumes the click, so the expanded groups cannot be collapsed.
                return true;
            }
        });
        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                currentGroupPotion = groupPosition;

                // Flat index = sizes of all earlier groups plus the child position. With groups of
                // 3 and 2 items, tapping the third group's child 1 gives 3 + 2 + 1 = 6, which is
                // docIndexList.get(6). This holds only while groups list documents in docIndexList
                // order.
                int realPosition = 0;
                for (int i = 0; i < groupPosition; i++) {
                    ArrayList<DocIndex> docIndexeList = (ArrayList<DocIndex>) sideslipCategoryAdapter.getGroup(i);
                    realPosition += docIndexeList.size();
                }
                realPosition += childPosition;
                // Non-"7" types open the report viewer with the whole list and the start position,
                // so it can page through the documents. Type "7" opens the examination viewer for
                // the tapped document alone.
                if (!"7".equals(reportType)) {
                    Intent intent = new Intent(context, DiagnoseReportScanActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("enterflag", 1);
                    bundle.putSerializable("docIndexes", docIndexList);
                    bundle.putInt("currentPos", realPosition);
                    bundle.putInt("reportCount", reportClassCount);
                    bundle.putString("reportClass", reportClass);
                    bundle.putString("reportType", reportType);

                    intent.putExtras(bundle);
                    startActivityForResult(intent, 8210);
                } else {
                    // The record is built from the tapped document's hospital number and patient
                    // id, with the current member's name as the relationship.
                    String name = MainApplication.getCurrentMemberName();
                    DocIndex docIndex = docIndexList.get(realPosition);
                    ClinicVisitRecord clinicVisitRecord = new ClinicVisitRecord();
                    clinicVisitRecord.setHospitalNo(docIndex.getHospitalNo());
                    clinicVisitRecord.setPatientId(docIndex.getPatientId());
                    clinicVisitRecord.setRelationship(name);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("clinicVisitRecord", clinicVisitRecord);
                    Intent intent = new Intent(context, PhysicalExaminationScanActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
                return false;
            }
        });

        ptr_expandableListview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ExpandableListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
                // An empty network type is read as no connection.
                String networkType = NetUtils.GetNetworkType(context);
                PullToRefreshBase.Mode currentMode = refreshView.getCurrentMode();
                // A pull-down stamps the label with the current time and restarts at page 1. It
                // has no network check, so the request is still sent offline.
                if (PullToRefreshBase.Mode.PULL_FROM_START.equals(currentMode)) {
                    lastRefreshTime = DateUtils.getDate();
                    loadingLayoutProxy_start.setLastUpdatedLabel("最后更新: " + lastRefreshTime);
                    if (DocIndexGroupByDate.isGroupFinish) {
                        currentPage = 1;
                        currentGroupPotion = -1;
                        getReportListByClass();
                    }

                } else if (PullToRefreshBase.Mode.PULL_FROM_END.equals(currentMode)) {
                    // With no connection a pull-up only shows a toast, and the page number is left
                    // alone.
                    if (TextUtils.isEmpty(networkType)) {
                        ToastUtils.showToast(R.string.tip_no_internet);
                    } else {
                        if (DocIndexGroupByDate.isGroupFinish) {
                            // The page advances before the request. onFailure undoes this, so a
                            // retry asks for the same page.
                            currentPage++;
                            currentGroupPotion = -1;
                            getReportListByClass();
                        }
                    }
                }
                // With no connection the indicator is closed here at once instead of waiting for a
                // response callback.
                if (TextUtils.isEmpty(networkType)) {
                    ptr_expandableListview.onRefreshComplete();
                }
            }
        });
    }


    /**
     * Adds one key per non-empty filter list and returns the same object it was given. Visit and
     * report labels that match no case are dropped, but the key is still sent.
     */
    private JSONObject parseFilterCondition(JSONObject requestJson) {
        if (filter_medicalTypes != null && filter_medicalTypes.size() > 0) {
            JSONArray dataResoures = new JSONArray();
            for (String filter_medicalType : filter_medicalTypes) {
                // The label 院方 becomes 1 and any other label becomes 2, so no medical-type label
                // is dropped.
                dataResoures.add(filter_medicalType.equals("院方") ? 1 : 2);
            }
            requestJson.put("dataResoures", dataResoures);
        }
        if (filter_visitTypes != null && filter_visitTypes.size() > 0) {
            JSONArray visitTypes = new JSONArray();
            for (String filter_visitType : filter_visitTypes) {
                // Each visit-type label maps to its code. The key is still sent, even if its array
                // ends up empty.
                switch (filter_visitType) {
                    case "门诊":
                        visitTypes.add("0");
                        break;
                    case "急诊":
                        visitTypes.add("3");
                        break;
                    case "住院":
                        visitTypes.add("1");
                        break;
                    case "体检":
                        visitTypes.add("2");
                        break;
                }
            }
            requestJson.put("visitTypes", visitTypes);
        }
        if (filter_reportTypes != null && filter_reportTypes.size() > 0) {
            JSONArray reportTypes = new JSONArray();
            for (String filter_reportType : filter_reportTypes) {
                // Labels map to their codes. No label maps to 3, and unmatched labels add nothing.
                switch (filter_reportType) {
                    case "其他":
                        reportTypes.add("0");// 其他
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
                }
            }
            requestJson.put("reportTypes", reportTypes);
        }
        if (filter_visitDates != null && filter_visitDates.size() > 0) {
            JSONArray yearCondition = new JSONArray();
            // The current year from DateUtils, parsed as an integer so it can be offset below.
            String currentYear = DateUtils.getYear(new Date());
            Integer intCurrentYear = Integer.valueOf(currentYear);
            for (String filter_visitDate : filter_visitDates) {
                JSONObject jsonObject = new JSONObject();
                // 更早 becomes isCurrentYear 1 with a year five below the current one, so a current
                // year of N sends N - 5. Every other label is sent unchanged as the year, with
                // isCurrentYear 0.
                if ("更早".equals(filter_visitDate)) {
                    jsonObject.put("isCurrentYear", 1);
                    String year = String.valueOf(intCurrentYear - 5);
                    jsonObject.put("year", year);
                } else {
                    jsonObject.put("isCurrentYear", 0);
                    jsonObject.put("year", filter_visitDate);
                }
                yearCondition.add(jsonObject);
            }
            requestJson.put("yearCondition", yearCondition);
        }
        // Disease labels are passed through unchanged.
        if (filter_diseases != null && filter_diseases.size() > 0) {
            JSONArray diseases = new JSONArray();
            for (String filter_disease : filter_diseases) {
                diseases.add(filter_disease);
            }
            requestJson.put("diseases", diseases);
        }
        return requestJson;
    }

    /**
     * 初始化下拉刷新header相关内容
     */
    private void initPullToRefresh() {
        // Arguments (true, false) select only the start-side header, so the label appears only on
        // pull-down.
        loadingLayoutProxy_start = ptr_expandableListview.getLoadingLayoutProxy(true, false);
        loadingLayoutProxy_start.setLastUpdatedLabel("最后更新: 无");
    }

    public void setMainActivity(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }
}
