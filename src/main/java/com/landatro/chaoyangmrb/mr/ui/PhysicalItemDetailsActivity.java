/*
 * Shows the detail results behind one examination summary entry. onCreate reads a
 * PhysicalSummaryInfo from the intent extras, fills the title bar, heading and summary text from
 * it, and sets the adapter's item style from its display type. It then requests the details by
 * test app id and eid, and places the parsed list in the adapter when the reply arrives. initData
 * uses the views found by initWidget, so that must already have run inside super.onCreate. The
 * back button closes the activity.
 */
package com.landatro.chaoyangmrb.mr.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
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
import com.landatro.chaoyangmrb.common.view.TitleBarView;
import com.landatro.chaoyangmrb.mr.adapter.PhysicalItemDetailsAdapter;
import com.landatro.chaoyangmrb.mr.vo.PhysicalDetailsInfo;
import com.landatro.chaoyangmrb.mr.vo.PhysicalSummaryInfo;

import java.util.ArrayList;

/**
 * 体检摘要项目详情
 */
public class PhysicalItemDetailsActivity extends BaseActivity
{

    @Override
    protected int getLayoutView()
    {
        // Supplies the title bar, the two text views and the list that initWidget looks up.
        return R.layout.activity_physicaldetailsshort;
    }

    private TitleBarView title_bar;
    private TextView tv_title;
    private TextView tv_des;
    private ImageButton btnLeft;
    private ListView list_view;

    private PhysicalSummaryInfo physicalSummaryInfo;

    private ArrayList<PhysicalDetailsInfo> physicalDetailsList;
    private PhysicalItemDetailsAdapter physicalDetailsAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        initData();
        initListener();
    }

    @Override
    public void initWidget()
    {
        title_bar = (TitleBarView) findViewById(R.id.title_bar);
        // The left button comes from the title bar itself; initListener attaches the finish
        // handler to it.
        btnLeft = title_bar.getBtnLeft();
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_des = (TextView) findViewById(R.id.tv_des);
        list_view = (ListView) findViewById(R.id.list_view);
    }

    private void initData()
    {
        // The launching intent must carry extras with a serializable PhysicalSummaryInfo under
        // this key, as PhysicalSummaryFragment sends it. Every later step in initData dereferences
        // it.
        physicalSummaryInfo = (PhysicalSummaryInfo) getIntent().getExtras().getSerializable(
                "physicalSummaryInfo");

        // initTitleBar reads physicalSummaryInfo, so it has to come after the extras are read.
        initTitleBar();
        // Set from the raw name, unlike the title bar, which falls back to a placeholder when the
        // name is empty.
        tv_title.setText(physicalSummaryInfo.getDivisionName());
        tv_des.setText(physicalSummaryInfo.getDivisionSummary());

        if (physicalDetailsAdapter == null)
        {
            physicalDetailsAdapter = new PhysicalItemDetailsAdapter(this);
        }

        // The style is set before the adapter is attached and before any data arrives, so the
        // first rows already use it.
        physicalDetailsAdapter.setDisplayItemStyle(physicalSummaryInfo.getDisplayType());
        list_view.setAdapter(physicalDetailsAdapter);
        getPhysicalDetailsByServer();

    }
    
    private void initListener()
    {
        btnLeft.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
    }

    private void getPhysicalDetailsByServer()
    {
        // These two values are the only query parameters the details request sends.
        String testAppId = physicalSummaryInfo.getTestAppId();
        String eid = physicalSummaryInfo.getEid();

        HttpHelper.get(
                UrlWrapper.getRequestUrl("/app/medicalCheckup/get_medical_result##1.0.5##", new String[]
                        { "testAppId", "eid" }, new String[]
                        { testAppId, eid }),
                new BaseEntryResponse(Constant.URIEncoding)
                {

                    @Override
                    public void success(BaseEntry baseEntry)
                    {
                        String data = baseEntry.getData();
                        // Parsed from the reply's data text and handed straight to the adapter,
                        // replacing any earlier list.
                        physicalDetailsList = (ArrayList<PhysicalDetailsInfo>) JSON
                                .parseArray(data, PhysicalDetailsInfo.class);
                        showPhysicalDetailsUI();
                    }

                });
    }

    private void showPhysicalDetailsUI()
    {
        // No footer or empty-state handling here; whatever the parser produced, null included,
        // goes to the adapter.
        physicalDetailsAdapter.setData(physicalDetailsList);
    }

    private void initTitleBar()
    {
        String mrTitle = physicalSummaryInfo.getDivisionName();
        // TextUtils.isEmpty treats null and "" alike, so both show the fixed placeholder title.
        if (TextUtils.isEmpty(mrTitle))
        {
            mrTitle = "科室名称";
        }

        title_bar.setTitleText(mrTitle);
        // Sets the back icon on the same left button that initListener wires to finish.
        title_bar.setBtnLeft(R.mipmap.nav_back);
    }
}
