/*
 * Shows one examination record from the launching intent as a header (date, diagnosis text,
 * hospital) above a two-tab pager holding a summary fragment and a health-advice fragment, both
 * given the same intent extras as arguments. onCreate reads the record, then initData fills the
 * header and builds the pager, and initListener wires clicks and scrolling. The collapsing header
 * is told which fragment's scrollable content drives it: page 0 at first, then whichever page is
 * selected. Its scroll offset moves and fades the header, and tapping the header opens the scan
 * activity with the same record.
 */
package com.landatro.chaoyangmrb.mr.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landatro.chaoyangmrb.R;
import com.landatro.chaoyangmrb.common.base.BaseActivity;
import com.landatro.chaoyangmrb.common.view.PagerSlidingTabStrip;
import com.landatro.chaoyangmrb.mr.adapter.PhysicalExaminationAdapter;
import com.landatro.chaoyangmrb.mr.vo.ClinicVisitRecord;
import com.dorredor.frame.view.CollapsingLayout;
import com.dorredor.frame.view.HeaderScrollHelper;

import java.util.ArrayList;
import java.util.List;

public class PhysicalExaminationActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Deserialized from the "clinicVisitRecord" extra in onCreate; initData and the header click
     * dereference it, so the launching intent must carry it.
     */
    private ClinicVisitRecord clinicVisitRecord;

    private ImageView iv_nav_back;
    private RelativeLayout rl_titlebar;

    private CollapsingLayout headerHiddenView;
    private RelativeLayout rl_pagerHeader;
    private TextView tv_physical_date;
    private TextView tv_physical_hospital;
    private TextView tv_physical_name;
    private TextView tv_physical_scan;
    private PagerSlidingTabStrip pagerSlidingTabStrip;

    private ViewPager vp_viewPager;
    private PhysicalExaminationAdapter physicalExaminationAdapter;
    private List<Fragment> fragmentList = new ArrayList<Fragment>();
    private PhysicalSummaryFragment physicalSummaryFragment;
    private PhysicalHealthAdviceFragment physicalHealthAdviceFragment;
    /**
     * The launching intent's extras, reused unchanged as the arguments for both tab fragments.
     */
    private Bundle bundle;

    @Override
    protected int getLayoutView() {
        return R.layout.activity_physicalexamination;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        bundle = getIntent().getExtras();
        clinicVisitRecord = (ClinicVisitRecord) bundle.getSerializable("clinicVisitRecord");

        // Order matters: initData uses the record read just above and the views bound in
        // initWidget, and initListener attaches to the pager that initData has given an adapter.
        initData();
        initListener();
    }

    @Override
    public void initWidget() {
        headerHiddenView = (CollapsingLayout) findViewById(R.id.headerHiddenView);
        pagerSlidingTabStrip = (PagerSlidingTabStrip) findViewById(R.id.pagerSlidingTabStrip);
        vp_viewPager = (ViewPager) findViewById(R.id.vp_viewPager);

        rl_pagerHeader = (RelativeLayout) findViewById(R.id.rl_pagerHeader);
        tv_physical_date = (TextView) findViewById(R.id.tv_physical_date);
        tv_physical_name = (TextView) findViewById(R.id.tv_physical_name);
        tv_physical_hospital = (TextView) findViewById(R.id.tv_physical_hospital);
        tv_physical_scan = (TextView) findViewById(R.id.tv_physical_scan);

        rl_titlebar = (RelativeLayout) findViewById(R.id.rl_titlebar);
        iv_nav_back = (ImageView) findViewById(R.id.iv_nav_back);
    }

    private void initData() {
        String examinationDate = clinicVisitRecord.getStartDateTime();
        tv_physical_date.setText(examinationDate);
        String examinationName = clinicVisitRecord.getDiagnosis();
        String hospitalName = clinicVisitRecord.getHospitalName();
        tv_physical_hospital.setText(hospitalName);
        tv_physical_name.setText(examinationName);

        // The null and empty checks make each setup step run once per instance, so a repeated call
        // would not add duplicate fragments or rebind the adapter.
        if (physicalSummaryFragment == null) {
            physicalSummaryFragment = new PhysicalSummaryFragment();
            physicalSummaryFragment.setArguments(bundle);
        }
        if (physicalHealthAdviceFragment == null) {
            physicalHealthAdviceFragment = new PhysicalHealthAdviceFragment();
            physicalHealthAdviceFragment.setArguments(bundle);
        }
        if (fragmentList.size() == 0) {
            fragmentList.add(physicalSummaryFragment);
            fragmentList.add(physicalHealthAdviceFragment);
        }

        if (physicalExaminationAdapter == null) {
            physicalExaminationAdapter = new PhysicalExaminationAdapter(getSupportFragmentManager(), fragmentList);
            vp_viewPager.setAdapter(physicalExaminationAdapter);
            pagerSlidingTabStrip.setViewPager(vp_viewPager);

            // The first fragment is cast to ScrollableContainer, so every fragment in fragmentList
            // must implement that interface; the header starts by tracking page 0, matching the
            // item selected below.
            HeaderScrollHelper.ScrollableContainer scrollableContainer = (HeaderScrollHelper.ScrollableContainer) fragmentList.get(0);
            headerHiddenView.setCurrentScrollableContainer(scrollableContainer);
            vp_viewPager.setCurrentItem(0);//默认选中首页
        }
    }

    private void initListener() {
        iv_nav_back.setOnClickListener(this);
        rl_pagerHeader.setOnClickListener(this);

        vp_viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Swaps the header's scroll source to the newly selected fragment, so collapsing
                // follows the list that is visible.
                HeaderScrollHelper.ScrollableContainer scrollableContainer = (HeaderScrollHelper.ScrollableContainer) fragmentList.get(position);
                headerHiddenView.setCurrentScrollableContainer(scrollableContainer);
            }
        });

        headerHiddenView.setOnScrollListener(new CollapsingLayout.OnScrollListener() {
            @Override
            public void onScroll(int currentY, int maxY) {
                // The header moves at 1/2.5 of the scroll distance and the name and scan labels
                // fade linearly: with maxY 200 and currentY 100 the header shifts 40 px and both
                // labels reach alpha 0.5, and at currentY equal to maxY they are fully
                // transparent.
                rl_pagerHeader.setTranslationY(currentY / 2.5f);

                float alphaRatio = currentY * 1.0f / maxY;
                tv_physical_name.setAlpha(1.0f - alphaRatio);
                tv_physical_scan.setAlpha(1.0f - alphaRatio);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_nav_back: {
                finish();
            }
            break;
            case R.id.rl_pagerHeader: {
                // Passes the record on under the same key that the scan activity reads in its
                // onCreate.
                Intent intent = new Intent(this, PhysicalExaminationScanActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("clinicVisitRecord", clinicVisitRecord);
                intent.putExtras(bundle);
                startActivity(intent);
            }
            break;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Resets the collapsing header's top offset to 0 on every focus change, whether focus is
        // gained or lost.
        headerHiddenView.setTopOffset(0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the page listener added in initListener, which holds references to fragmentList
        // and the header view.
        vp_viewPager.clearOnPageChangeListeners();
    }
}
