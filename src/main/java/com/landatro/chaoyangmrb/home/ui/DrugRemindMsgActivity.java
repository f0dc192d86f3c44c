/*
 * Shows the detail of one medication reminder: the date and time passed in the launching Intent
 * fill two text views, and the list of drugs is fetched from the server using the "drugMsgId"
 * extra. onCreate reads the extras, then initData sets up the title bar, labels and an empty
 * adapter, and only then starts the request, so the adapter already exists when a response
 * arrives. On success the JSON array in the response data is parsed into DrugRemindInfo items and
 * handed to the adapter; on failure the wait dialog is closed and the list stays empty.
 */
package com.landatro.chaoyangmrb.home.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.landatro.chaoyangmrb.R;
import com.landatro.chaoyangmrb.common.Constant;
import com.landatro.chaoyangmrb.common.base.BaseActivity;
import com.landatro.chaoyangmrb.common.http.BaseEntry;
import com.landatro.chaoyangmrb.common.http.BaseEntryResponse;
import com.landatro.chaoyangmrb.common.http.HttpHelper;
import com.landatro.chaoyangmrb.common.http.UrlWrapper;
import com.landatro.chaoyangmrb.common.view.CustomedDialog;
import com.landatro.chaoyangmrb.common.view.TitleBarView;
import com.landatro.chaoyangmrb.home.adapter.DrugRemindMsgAdapter;
import com.landatro.chaoyangmrb.home.vo.DrugRemindInfo;

import cz.msebera.android.httpclient.Header;

import java.util.List;

/**
 * 用药提醒明细
 */

public class DrugRemindMsgActivity extends BaseActivity {
    private ListView lv_drugList;
    private TitleBarView title_bar;
    private TextView tv_remindDate;// 用药提醒--日期
    private TextView tv_remindTime;// 用药提醒--时间
    private DrugRemindMsgAdapter drugRemindMsgAdapter;

    /**
     * Id of the reminder, sent as the "drugMsgId" query parameter; null when the extra is missing.
     */
    private String drugMsgId;
    private String date;
    private String time;
    /**
     * Items parsed from the latest successful response; null until one arrives.
     */
    private List<DrugRemindInfo> drugRemindInfoList;
    /**
     * Wait dialog created in the request's onStart and dismissed in both success and failure.
     */
    private CustomedDialog waitInstance;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The extras must be read before initData, which writes date and time into the text views.
        Intent intent = getIntent();
        drugMsgId = intent.getStringExtra("drugMsgId");
        date = intent.getStringExtra("date");
        time = intent.getStringExtra("time");

        // Order matters: initData attaches the adapter before the request can deliver data to it,
        // and it relies on the view fields already set by initWidget.
        initData();
        getDrugRemindInfoByServer();
    }

    @Override
    protected int getLayoutView() {
        return R.layout.activity_drugre_mind_msg;
    }

    @Override
    public void initWidget() {
        title_bar = (TitleBarView) findViewById(R.id.title_bar);
        tv_remindDate = (TextView) findViewById(R.id.tv_remindDate);
        tv_remindTime = (TextView) findViewById(R.id.tv_remindTime);
        lv_drugList = (ListView) findViewById(R.id.lv_drugList);
    }

    private void initData() {
        title_bar.setTitleText(R.string.drugRemind);
        title_bar.setBtnLeft(R.mipmap.nav_back);
        tv_remindDate.setText(date);
        tv_remindTime.setText(time);
        title_bar.setBtnLeftOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // The null check keeps a single adapter per activity instance if initData runs again.
        if (drugRemindMsgAdapter == null) {
            drugRemindMsgAdapter = new DrugRemindMsgAdapter(this);
        }
        lv_drugList.setAdapter(drugRemindMsgAdapter);
    }

    /**
     * 得到用药提醒详情
     */
    private void getDrugRemindInfoByServer() {
        // The two parallel arrays give one query parameter, named "drugMsgId", with the id from
        // the Intent as its value.
        HttpHelper.get(UrlWrapper.getRequestUrl("/app/drug_task/get_drug_msg##1.2.1##", new String[]{"drugMsgId"}, new String[]{drugMsgId}), new BaseEntryResponse(Constant.URIEncoding) {
            @Override
            public void onStart() {
                super.onStart();
                waitInstance = CustomedDialog.getWaitInstance(DrugRemindMsgActivity.this, "正在加载...");
            }

            @Override
            public void success(BaseEntry baseEntry) {
                waitInstance.dismiss();
                String data = baseEntry.getData();

                // The data string is expected to hold a JSON array; each element maps to one
                // DrugRemindInfo, so an array of three objects gives three list rows.
                drugRemindInfoList = JSON.parseArray(data, DrugRemindInfo.class);

                showDrugRemindMsgUI();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, BaseEntry errorResponse) {
                waitInstance.dismiss();
            }
        });
    }

    /**
     * 显示用药提醒明细界面
     */
    private void showDrugRemindMsgUI() {
        // Hands the parsed list to the adapter that backs lv_drugList.
        drugRemindMsgAdapter.setData(drugRemindInfoList);
    }
}
