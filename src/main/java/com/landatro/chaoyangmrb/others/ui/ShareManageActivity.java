/*
 * Shows the current user's shared reports, grouped by share date, in a pull-to-refresh expandable
 * list, and lets any share be stopped. initData sets up the list and adapter and does the first
 * load; a pull from the top reloads it and stamps the last-update label. The server's JSON is
 * parsed into shareRecordList. groupShareRecordByDate turns it into a map that keeps insertion
 * order, and showShareRecordUI gives that map to the adapter and either expands every group or
 * shows the empty text. Stopping a share posts to the server and, on success, removes that record
 * from the same shareRecordList and redraws.
 */
package com.landatro.chaoyangmrb.others.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.landatro.chaoyangmrb.MainApplication;
import com.landatro.chaoyangmrb.R;
import com.landatro.chaoyangmrb.common.Constant;
import com.landatro.chaoyangmrb.common.base.BaseActivity;
import com.landatro.chaoyangmrb.common.http.BaseEntry;
import com.landatro.chaoyangmrb.common.http.BaseEntryResponse;
import com.landatro.chaoyangmrb.common.http.HttpHelper;
import com.landatro.chaoyangmrb.common.http.UrlWrapper;
import com.landatro.chaoyangmrb.common.view.TitleBarView;
import com.landatro.chaoyangmrb.common.view.refresh.ILoadingLayout;
import com.landatro.chaoyangmrb.common.view.refresh.PullToRefreshBase;
import com.landatro.chaoyangmrb.common.view.refresh.PullToRefreshExpandableListView;
import com.landatro.chaoyangmrb.others.adapter.ShareManageAdapter;
import com.landatro.chaoyangmrb.others.vo.ShareRecord;
import com.landatro.chaoyangmrb.utils.DateUtils;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.ListIterator;

public class ShareManageActivity extends BaseActivity implements View.OnClickListener {

    private TitleBarView title_bar;
    private PullToRefreshExpandableListView ptr_expandableListview;
    private TextView tv_no_shared_report;
    /**
     * Owned by this activity: replaced on each successful load and edited in place when a share is
     * stopped.
     */
    private ArrayList<ShareRecord> shareRecordList;
    private ShareManageAdapter shareManageAdapter;
    private ExpandableListView expandableListView;
    /**
     * Set in initPullToRefresh before the first load; the refresh listener writes the timestamp
     * label through it.
     */
    private ILoadingLayout loadingLayoutProxy_start;
    private String lastRefreshTime;
    private int currentPage;

    @Override
    protected int getLayoutView() {
        return R.layout.activity_share_manage;
    }

    @Override
    public void initWidget() {
        title_bar = findViewById(R.id.title_bar);
        ptr_expandableListview = findViewById(R.id.ptr_expandableListview);
        tv_no_shared_report = findViewById(R.id.tv_no_shared_report);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
        initListener();
    }

    private void initData() {
        title_bar.setTitleText("报告分享管理");
        title_bar.setBtnLeft(R.mipmap.nav_back);

        // Only pulling from the top is enabled, so refreshes always come from the start.
        ptr_expandableListview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        expandableListView = ptr_expandableListview.getRefreshableView();
        // No group arrows and zero-height dividers; the adapter's own views set the look.
        expandableListView.setGroupIndicator(null);
        expandableListView.setCacheColorHint(0);
        expandableListView.setDividerHeight(0);
        shareManageAdapter = new ShareManageAdapter(this);
        expandableListView.setAdapter(shareManageAdapter);
        expandableListView.setFocusableInTouchMode(false);

        initPullToRefresh();
        getShareManageListByServer();
    }

    private void initListener() {
        title_bar.getBtnLeft().setOnClickListener(this);
        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning true consumes group taps, so groups can't be collapsed;
                // showShareRecordUI keeps them all expanded.
                return true;
            }
        });

        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                ShareRecord shareRecord = (ShareRecord) shareManageAdapter.getChild(groupPosition, childPosition);
                Intent intent = new Intent(ShareManageActivity.this, HtmlActivity.class);
                intent.putExtra("urlType", 3);
                // The whole ShareRecord goes to HtmlActivity together with urlType 3.
                intent.putExtra("shareRecord", shareRecord);
                startActivity(intent);
                return false;
            }
        });

        ptr_expandableListview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ExpandableListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
                PullToRefreshBase.Mode currentMode = refreshView.getCurrentMode();
                if (PullToRefreshBase.Mode.PULL_FROM_START.equals(currentMode)) {
                    // The label is stamped when the refresh starts, not when the response arrives.
                    lastRefreshTime = DateUtils.getDate();
                    loadingLayoutProxy_start.setLastUpdatedLabel("最后更新: " + lastRefreshTime);
                    currentPage = 1;
                    getShareManageListByServer();
                }
            }
        });

        shareManageAdapter.setOnChildButtonClickListener(new ShareManageAdapter.ChildButtonClickListener() {
            @Override
            public void onChildButtonClick(final ShareRecord shareRecord) {
                // The negative button has a null listener, so it just closes the dialog; only the
                // positive button calls the server.
                new AlertDialog.Builder(ShareManageActivity.this).setMessage(R.string.dialog_msg_stop_share)
                        .setNegativeButton(R.string.dialog_navigative_txt, null)
                        .setPositiveButton(R.string.dialog_positive_txt, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                stopShareToServer(shareRecord);
                            }
                        }).show();
            }
        });
    }

    private void getShareManageListByServer() {
        String userId = MainApplication.getCurrentUserId();
        // The current user id is sent as the "uid" query parameter; each call reloads the whole
        // list, with no paging.
        HttpHelper.get(UrlWrapper.getRequestUrl("/app/shareCtrl/get_share_record_list##1.0.0.1##", new String[]{"uid"}, new String[]{userId}), new BaseEntryResponse("utf-8") {
            @Override
            public void success(BaseEntry baseEntry) {
                // The refresh spinner is stopped on both success and failure.
                ptr_expandableListview.onRefreshComplete();
                String data = baseEntry.getData();
                // If the parsed result is null, groupShareRecordByDate returns an empty map and
                // the empty text is shown.
                shareRecordList = (ArrayList<ShareRecord>) JSON.parseArray(data, ShareRecord.class);
                showShareRecordUI();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, BaseEntry errorResponse) {
                // On failure, the list and view keep their previous contents.
                ptr_expandableListview.onRefreshComplete();
            }
        });
    }

    private void showShareRecordUI() {
        LinkedHashMap<String, ArrayList<ShareRecord>> hashMap = groupShareRecordByDate(shareRecordList);
        // The adapter gets the new map before the visibility checks, so an empty result also
        // clears old rows.
        shareManageAdapter.setData(hashMap);

        if (hashMap != null && hashMap.size() > 0) {
            tv_no_shared_report.setVisibility(View.INVISIBLE);
            ptr_expandableListview.setVisibility(View.VISIBLE);
            // Expands every group; for three dates, groups 2, 1 and 0 are opened in turn.
            for (int i = hashMap.size() - 1; i >= 0; i--) {
                expandableListView.expandGroup(i);
            }
        } else {
            tv_no_shared_report.setVisibility(View.VISIBLE);
            ptr_expandableListview.setVisibility(View.GONE);
        }
    }

    /**
     * The share id goes in the URL; the body is an empty JSON object.
     */
    private void stopShareToServer(final ShareRecord shareRecord) {
        String shareId = shareRecord.getShare_id();
        HttpHelper.post(this, UrlWrapper.getRequestUrl("/app/shareCtrl/stop_share##1.0.4##", new String[]{"id"}, new String[]{shareId}), new StringEntity(new JSONObject().toString(), Constant.URIEncoding),
                ContentType.APPLICATION_JSON.getMimeType(), new BaseEntryResponse("utf-8") {
                    @Override
                    public void success(BaseEntry baseEntry) {
                        // Only the local list changes, with no reload; there is no failure
                        // override here, so a failed call leaves the list as it was.
                        shareRecordList.remove(shareRecord);
                        showShareRecordUI();
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_btn_left:
                this.finish();
                break;
            default:
                break;
        }
    }

    /**
     * Groups by the share_date string in first-seen order; records dated A, B, A give {A: [r1,
     * r3], B: [r2]}. Group order therefore follows the server's order, and records with a null
     * date share one null key.
     */
    private LinkedHashMap<String, ArrayList<ShareRecord>> groupShareRecordByDate(ArrayList<ShareRecord> shareRecordList) {
        LinkedHashMap<String, ArrayList<ShareRecord>> hashMap = new LinkedHashMap<>();
        // no data from the server means no shared reports
        if (shareRecordList == null) {
            return hashMap;
        }
        ListIterator<ShareRecord> iterator = shareRecordList.listIterator();
        while (iterator.hasNext()) {
            ShareRecord shareRecord = iterator.next();
            String shareDate = shareRecord.getShare_date();
            if (hashMap.containsKey(shareDate)) {
                hashMap.get(shareDate).add(shareRecord);
            } else {
                ArrayList<ShareRecord> shareRecordListNew = new ArrayList<>();
                shareRecordListNew.add(shareRecord);
                hashMap.put(shareDate, shareRecordListNew);
            }
        }
        return hashMap;
    }

    private void initPullToRefresh() {
        // The proxy returned here is the one whose last-update label the refresh listener
        // rewrites.
        loadingLayoutProxy_start = ptr_expandableListview.getLoadingLayoutProxy(true, false);
        loadingLayoutProxy_start.setLastUpdatedLabel("最后更新: 无");
    }
}
