/*
 * Shows the drug reminder list through DrugRemindAdapter and routes taps. Any list row opens
 * EditDrugRemindActivity, the public-list entry opens DrugRemindAddPubActivity, and the self-entry
 * item only shows a toast. onCreate runs initData, which sets up the title bar and adapter, before
 * initListener attaches the click handlers.
 */
package com.landatro.chaoyangmrb.home.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.landatro.chaoyangmrb.R;
import com.landatro.chaoyangmrb.common.base.BaseActivity;
import com.landatro.chaoyangmrb.common.view.TitleBarView;
import com.landatro.chaoyangmrb.home.adapter.DrugRemindAdapter;
import com.landatro.chaoyangmrb.utils.ToastUtils;

/**
 * 用药提醒界面
 */

public class DrugRemindActivity extends BaseActivity implements View.OnClickListener{
    private TitleBarView title_bar;
    private ListView lv_drugRemind;
    private DrugRemindAdapter drugRemindAdapter;
    private RelativeLayout rl_CreatePublic;
    private RelativeLayout rl_CreatePrivate;

    @Override
    protected int getLayoutView() {
        return R.layout.activity_drug_remind;
    }

    /**
     * initData and initListener both use the views found in initWidget, so those must already be
     * assigned when they run.
     */
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initData();
        initListener();
    }

    /**
     * 加载视图
     */
    public void initWidget() {
        title_bar = (TitleBarView) findViewById(R.id.title_bar);

        rl_CreatePublic = (RelativeLayout) findViewById(R.id.rl_CreatePublic);
        rl_CreatePrivate = (RelativeLayout) findViewById(R.id.rl_CreatePrivate);
        lv_drugRemind = (ListView) findViewById(R.id.lv_drugRemind);
    }

    private void initData() {
        title_bar.setTitleText(getResources().getString(R.string.drugRemind));
        title_bar.setBtnLeft(R.mipmap.nav_back);

        // The adapter is created only on the first call, so running initData again reuses the same
        // adapter.
        if (drugRemindAdapter == null) {
            drugRemindAdapter = new DrugRemindAdapter(this);
        }
        lv_drugRemind.setAdapter(drugRemindAdapter);
    }

    private void initListener() {
        title_bar.getBtnLeft().setOnClickListener(this);
        rl_CreatePublic.setOnClickListener(this);
        rl_CreatePrivate.setOnClickListener(this);
        lv_drugRemind.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position,
                                    long id) {
                // No extras are put on the intent, so every row opens the edit screen without the
                // tapped position or item.
                Intent intent = new Intent(DrugRemindActivity.this, EditDrugRemindActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_btn_left:
                finish();
                break;
            case R.id.rl_CreatePublic://公共用药列表
                Intent intent = new Intent(this, DrugRemindAddPubActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_CreatePrivate://自己录入

                ToastUtils.showToast("zijiande");
                break;
        }
    }
}
