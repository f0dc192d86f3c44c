/*
 * Shows the current patient's visited doctors in a pull-to-refresh list. Pages come from the
 * server, or from a local cache when no network type is reported. initView finds the views,
 * initData sets up the list and adapter and loads the first page, and setListener wires item
 * clicks, pull-down reload, pull-up paging and the blank-state buttons. Server pages are merged
 * into one DoctorWrapper that this fragment and the adapter both hold, driven by the currentPage
 * field. refreshDoctorList then shows either the list or a blank panel whose content depends on
 * the cached card count, and each successful load also caches a copy of the merged list.
 */
package com.landatro.chaoyangmrb.doctor.ui;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.landatro.chaoyangmrb.MainApplication;
import com.landatro.chaoyangmrb.R;
import com.landatro.chaoyangmrb.common.base.BaselazyFragment;
import com.landatro.chaoyangmrb.common.http.BaseEntry;
import com.landatro.chaoyangmrb.common.http.BaseEntryResponse;
import com.landatro.chaoyangmrb.common.http.HttpHelper;
import com.landatro.chaoyangmrb.common.http.UrlWrapper;
import com.landatro.chaoyangmrb.common.view.CustomedDialog;
import com.landatro.chaoyangmrb.common.view.refresh.ILoadingLayout;
import com.landatro.chaoyangmrb.common.view.refresh.PullToRefreshBase;
import com.landatro.chaoyangmrb.common.view.refresh.PullToRefreshListView;
import com.landatro.chaoyangmrb.doctor.adapter.DoctorInfoAdapter;
import com.landatro.chaoyangmrb.doctor.vo.DoctorWrapper;
import com.landatro.chaoyangmrb.home.vo.Attention;
import com.landatro.chaoyangmrb.home.vo.Patient;
import com.landatro.chaoyangmrb.launcher.ui.MainActivity;
import com.landatro.chaoyangmrb.rn.MyReactNativeActivity;
import com.landatro.chaoyangmrb.utils.CacheUtils;
import com.landatro.chaoyangmrb.utils.DateUtils;
import com.landatro.chaoyangmrb.utils.ToastUtils;
import com.dorredor.frame.utils.NetUtils;
import com.dorredor.frame.utils.SPUtils;
import com.dorredor.frame.utils.encrypt.SystemBarUtils;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

public class DoctorFragment extends BaselazyFragment {
    /**
     * Static, so the last successful load time survives across fragment instances; empty until the
     * first server success, and shown in the pull-down header.
     */
    private static String lastRefreshTime = "";
    PullToRefreshListView doctorVisitList;
    private View statusBar_fill;
    private Button titleBar_navigation;
    private FrameLayout fl_blank;
    private LinearLayout ll_blank_noCard,ll_blank_haveCard;
    private Button btn_bindCard,btn_refresh;
    private Patient patient = null;
    private MainActivity mainActivity;
    private CustomedDialog dialog;
    private DoctorInfoAdapter doctorInfoAdapter;
    private ILoadingLayout loadingLayoutProxy;
    /**
     * 1-based page sent with each request; page 1 replaces the merged list, later pages append to
     * it.
     */
    private int currentPage = 1;
    private Attention attention;
    /**
     * Merged list of every page loaded so far; the adapter holds this same object, so clearing or
     * appending here changes what it shows.
     */
    private DoctorWrapper doctorWrapper;

    /**
     * @return DoctorFragment实例
     */
    public static DoctorFragment newInstance() {
        return new DoctorFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_doctor_visit;
    }

    @Override
    protected void initView() {
        statusBar_fill = convertView.findViewById(R.id.statusBar_fill);
        titleBar_navigation = (Button) convertView.findViewById(R.id.titleBar_navigation);
        doctorVisitList = (PullToRefreshListView) convertView.findViewById(R.id.doctor_visit_list);
        fl_blank = (FrameLayout) convertView.findViewById(R.id.fl_blank);
        ll_blank_noCard = (LinearLayout) convertView.findViewById(R.id.ll_blank_noCard);
        ll_blank_haveCard = (LinearLayout) convertView.findViewById(R.id.ll_blank_haveCard);
        btn_bindCard = (Button) convertView.findViewById(R.id.btn_bindCard);
        btn_refresh = (Button) convertView.findViewById(R.id.btn_refresh);
    }

    @Override
    protected void initData() {
        // The status-bar filler is resized only from KitKat on; on older versions it keeps its
        // layout height.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setFillStatusBarHeight();
        }

        // Must run before any pull, because onRefresh writes the last-updated label through the
        // proxy this creates.
        initPullToRefresh();
        // BOTH enables pull-down to reload page 1 and pull-up to fetch the next page, both handled
        // in setListener's onRefresh.
        doctorVisitList.setMode(PullToRefreshBase.Mode.BOTH);
        doctorInfoAdapter = new DoctorInfoAdapter(context);
        doctorVisitList.setAdapter(doctorInfoAdapter);
        // An empty network type is treated as offline, so the cached list is shown instead of
        // sending a request.
        if(TextUtils.isEmpty(NetUtils.GetNetworkType(context))){
            getDoctorListByCache();
        }else{
            getDoctorListByServer();
        }
    }

    /**
     * 从服务器获取就诊医生列表
     */
    public void getDoctorListByServer() {

        // Returns early when called before initData has created the adapter.
        if (doctorInfoAdapter == null) {
            return;
        }
        String pid = MainApplication.getCurrentPid();
        // Builds the request from the path plus pid and currentPage parameters, e.g. page 2 sends
        // currentPage=2.
        String url = UrlWrapper.getRequestUrl("/app/doctor/clinic_list##1.0.0.1##", new String[]{"pid", "currentPage"}, new String[]{pid, String.valueOf(currentPage)});

        HttpHelper.get(url, new BaseEntryResponse("utf-8") {
            @Override
            public void success(BaseEntry baseEntry) {
                // Created on the first success if no cache load has already set it, so there is
                // always a wrapper to merge into.
                if (doctorWrapper == null) {
                    doctorWrapper = new DoctorWrapper();
                }
                dialog.dismiss();
                String data = baseEntry.getData();
                DoctorWrapper page = JSON.parseObject(data, DoctorWrapper.class);
                int count = page.getCount();
                ArrayList<DoctorInfo> pageDoctors = page.getContent();
                lastRefreshTime = DateUtils.getDate();
                // Page 1 clears earlier rows so a pull-down reload replaces the list; later pages
                // are appended, e.g. pages 1 and 2 of 10 rows each give 20 rows.
                if (currentPage == 1) {
                    doctorWrapper.setCount(0);
                    doctorWrapper.getContent().clear();
                }
                // The total is taken from the latest page, not summed across pages.
                doctorWrapper.setCount(count);
                doctorWrapper.getContent().addAll(pageDoctors);
                refreshDoctorList();

                // The cache is written off the UI thread. getDoctorListByCache reads this saved
                // copy when offline. The thread gets a copy of its own, since the next page
                // changes the shown list.
                final DoctorWrapper savedWrapper = new DoctorWrapper();
                savedWrapper.setCount(doctorWrapper.getCount());
                savedWrapper.setContent(new ArrayList<>(doctorWrapper.getContent()));
                new Thread(new Runnable() {
                    @Override public void run() {
                        CacheUtils.saveCurrentDoctorWrapper(savedWrapper);
                    }
                }).start();
            }

            @Override
            public void onStart() {
                // Each request creates and shows its own wait dialog, replacing the one held in
                // the field.
                dialog = CustomedDialog.getWaitInstance(context, "");
                dialog.show();
            }

            @Override
            public void onFinish() {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, BaseEntry errorResponse) {
                super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
                dialog.dismiss();
                // A failed request stops the refresh indicator and steps a pulled-up page back, so
                // the next pull-up asks for it again. The rows already loaded stay on screen.
                if (currentPage > 1) {
                    currentPage--;
                }
                doctorVisitList.onRefreshComplete();
            }
        });
    }

    /**
     * 从缓存获取就诊医生列表
     */
    private void getDoctorListByCache() {
        // Replaces the shown wrapper with the cached one; refreshDoctorList decides whether the
        // adapter receives it or the blank panel shows.
        doctorWrapper = CacheUtils.getCurrentDoctorWrapper();
        refreshDoctorList();
    }

    /**
     * 刷新数据
     */
    private void refreshDoctorList() {

        // A non-empty list goes to the adapter; a null or empty wrapper shows the blank panel
        // instead, e.g. when page 1 returns no rows.
        if (doctorWrapper != null && doctorWrapper.getContent().size() > 0) {

            fl_blank.setVisibility(View.GONE);
            doctorVisitList.setVisibility(View.VISIBLE);
            doctorInfoAdapter.addDatas(doctorWrapper);
        } else {

            doctorVisitList.setVisibility(View.GONE);
            fl_blank.setVisibility(View.VISIBLE);
            int cardCount=0;
            // When several cached attention entries have showFlag 1, the last one's card count
            // wins; with none, the count stays 0.
            ArrayList<Attention> attentions = CacheUtils.getAttentions(context);
            for (Attention attention:attentions){
                if(attention.getShowFlag()==1){
                    cardCount=attention.getCardCount();
                }
            }
            // Zero cards shows ll_blank_noCard, any other count ll_blank_haveCard; INVISIBLE keeps
            // the hidden panel's space in the frame.
            if (cardCount == 0) {
                ll_blank_haveCard.setVisibility(View.INVISIBLE);
                ll_blank_noCard.setVisibility(View.VISIBLE);
            } else {
                ll_blank_noCard.setVisibility(View.INVISIBLE);
                ll_blank_haveCard.setVisibility(View.VISIBLE);
            }
        }
        // Stops the refresh indicator in both branches, including cache loads that never go
        // through the server callbacks.
        doctorVisitList.onRefreshComplete();
    }

    @Override
    public void setListener() {
        doctorVisitList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                Intent intent = new Intent(context, SickVisitDetailActivity.class);

                Bundle bundle = new Bundle();
                // Passes the doctor display type and the tapped DoctorInfo, as a Serializable, to
                // the detail screen.
                bundle.putInt("displayType", SickVisitDetailActivity.DISPAY_TYPE_DOCTOR);
                int pos = position - doctorVisitList.getChildCount();
                bundle.putSerializable("doctor", doctorInfoAdapter.getItem(pos));

                intent.putExtras(bundle);
                startActivity(intent);
            }
        });


        doctorVisitList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Read once, so the offline check at the end matches the branch taken above.
                String networkType = NetUtils.GetNetworkType(context);
                PullToRefreshBase.Mode currentMode = refreshView.getCurrentMode();
                // Pull-down always resets to page 1 and sends a request, even when no network type
                // is reported.
                if (currentMode == PullToRefreshBase.Mode.PULL_FROM_START) {
                    loadingLayoutProxy.setLastUpdatedLabel("最后更新: " + lastRefreshTime);
                    currentPage = 1;
                    getDoctorListByServer();
                } else if (currentMode == PullToRefreshBase.Mode.PULL_FROM_END) {
                    if (TextUtils.isEmpty(networkType)) {
                        ToastUtils.showToast(R.string.tip_no_internet);
                    } else {
                        // The page is advanced before the request, so getDoctorListByServer sends
                        // the next number, e.g. 1 becomes 2.
                        currentPage++;
                        getDoctorListByServer();
                    }
                }
                // Offline, the indicator is stopped right away; online, refreshDoctorList or
                // onFailure stops it after the response.
                if (TextUtils.isEmpty(networkType)){
                    doctorVisitList.onRefreshComplete();
                }
            }
        });

        titleBar_navigation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // mainActivity comes from setMainActivity; until that is called, taps do nothing.
                if (mainActivity != null) {
                    mainActivity.openDrawerLayout(Gravity.START);
                }
            }
        });

        btn_bindCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bindCardFromRN();
            }
        });
        btn_refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same offline rule as initData; online it requests the current page again, which
                // is not reset to 1 here.
                if(TextUtils.isEmpty(NetUtils.GetNetworkType(context))){
                    getDoctorListByCache();
                }else{
                    getDoctorListByServer();
                }
            }
        });
    }



    /**
     * 跳转到RN绑卡页面
     */
    private void bindCardFromRN() {
        // Stores which React Native entry to use under RNModuleEnter before starting
        // MyReactNativeActivity.
        SPUtils.put(MainApplication.getContext(),"RNModuleEnter","bandCard");
        final Intent intent = new Intent(context,MyReactNativeActivity.class);
        startActivity(intent);
    }


    public void setMainActivity(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setFillStatusBarHeight() {
        int statusBarHeight = SystemBarUtils.getStatusHeight(context);
        // Gives the filler view full width and exactly the status bar's height.
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, statusBarHeight);
        statusBar_fill.setLayoutParams(linearParams);
    }

    private void initPullToRefresh() {
        // Only the pull-down (start) loading layout is proxied, so label changes made through it
        // do not reach the pull-up footer.
        loadingLayoutProxy = doctorVisitList.getLoadingLayoutProxy(true, false);
        loadingLayoutProxy.setLastUpdatedLabel("最后更新: 无");
    }

    public Button getTitleBar_navigation() {
        return titleBar_navigation;
    }

    public boolean isInitView() {
        return isInitView;
    }

    /**
     * Sets the page the next getDoctorListByServer call sends; passing 1 makes that load replace
     * the list.
     */
    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }
}
