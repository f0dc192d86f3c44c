/*
 * Shows the health advice for one clinic visit in a list that a header-scrolling container can
 * track. onCreate reads the visit record from the fragment arguments. initWidget finds the list,
 * and initData binds the adapter to it and starts the request, so initWidget must run first. The
 * asynchronous reply is parsed from JSON into a list and passed to showPhysicalHealthAdviceUI,
 * which adds a tip footer once and hands the list to the adapter.
 */
package com.landatro.chaoyangmrb.mr.ui;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.landatro.chaoyangmrb.R;
import com.landatro.chaoyangmrb.common.Constant;
import com.landatro.chaoyangmrb.common.base.BaseFragment;
import com.landatro.chaoyangmrb.common.http.BaseEntry;
import com.landatro.chaoyangmrb.common.http.BaseEntryResponse;
import com.landatro.chaoyangmrb.common.http.HttpHelper;
import com.landatro.chaoyangmrb.common.http.UrlWrapper;
import com.landatro.chaoyangmrb.mr.adapter.PhysicalHealthAdviceAdapter;
import com.landatro.chaoyangmrb.mr.vo.ClinicVisitRecord;
import com.landatro.chaoyangmrb.mr.vo.PhysicalHealthAdviceInfo;
import com.dorredor.frame.view.HeaderScrollHelper;

import java.util.ArrayList;

public class PhysicalHealthAdviceFragment extends BaseFragment implements HeaderScrollHelper.ScrollableContainer {

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them; the
     * visit record comes from the arguments instead.
     */
    public PhysicalHealthAdviceFragment() {

    }

    private ListView list_view;
    private PhysicalHealthAdviceAdapter healthAdviceAdapter;
    private ArrayList<PhysicalHealthAdviceInfo> healthAdviceInfoList;
    private ClinicVisitRecord clinicVisitRecord;

    @Override
    public View creatView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_physicalhealthadvice, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment must be created with arguments holding a serializable ClinicVisitRecord
        // under this key, because getHealthAdviceByServer reads it without a null check.
        clinicVisitRecord = (ClinicVisitRecord) getArguments().getSerializable(
                "clinicVisitRecord");
    }

    @Override
    public void initWidget(View mContentView) {
        list_view = (ListView) mContentView.findViewById(R.id.list_view);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // The adapter survives if only the view is rebuilt, but list_view is a fresh view each
        // time, so setAdapter runs on every call.
        if (healthAdviceAdapter == null) {
            healthAdviceAdapter = new PhysicalHealthAdviceAdapter(context);
        }

        list_view.setAdapter(healthAdviceAdapter);
        // Each call sends a new request; its reply later replaces whatever the adapter holds.
        getHealthAdviceByServer();
    }

    @Override
    public void setListener() {
    }

    @Override
    public View getScrollableView() {
        // Gives the header scroll helper this list, so it can read the list's scroll position.
        return list_view;
    }

    private void getHealthAdviceByServer() {
        // idNo is taken from getNextOfKen and patientName from getRelationship, not from getters
        // with matching names; visitId is passed as is.
        String idNo = clinicVisitRecord.getNextOfKen();
        String patientName = clinicVisitRecord.getRelationship();
        String visitId = clinicVisitRecord.getVisitId();

        HttpHelper.get(UrlWrapper.getRequestUrl("/app/medicalCheckup/get_medical_suggest##1.0.5##", new String[]
                { "idNo", "patientName", "visitId" }, new String[]
                { idNo, patientName, visitId }), new BaseEntryResponse(Constant.URIEncoding)
        {

            @Override
            public void success(BaseEntry baseEntry)
            {
                String data = baseEntry.getData();
                // Replaces any earlier list wholesale; only showPhysicalHealthAdviceUI reads it.
                healthAdviceInfoList = (ArrayList<PhysicalHealthAdviceInfo>) JSON.parseArray(data, PhysicalHealthAdviceInfo.class);
                showPhysicalHealthAdviceUI();
            }

        });
    }

    private void showPhysicalHealthAdviceUI() {
        // The footer tip is added at most once, only for a non-empty list, and only while
        // attached, since getResources needs a host. A reply without data leaves the list null.
        if (list_view != null && list_view.getFooterViewsCount() == 0
                && healthAdviceInfoList != null && healthAdviceInfoList.size() > 0 && isAdded()) {                          //显示说明
            // The view uses the fragment's context. At density 2.625, the 32dp left padding
            // becomes 84px, and the 10dp vertical padding becomes 26.25, which the int casts below
            // truncate to 26px.
            TextView tipsView = new TextView(context);

            float paddingLeft = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32,
                    getResources().getDisplayMetrics());
            float paddingVertical = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                    getResources().getDisplayMetrics());
            tipsView.setPadding((int) paddingLeft, (int) paddingVertical, 0, (int) paddingVertical);
            // Sized in sp, so the tip follows the user's font scale.
            tipsView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            tipsView.setCompoundDrawablesWithIntrinsicBounds(
                    getResources().getDrawable(R.mipmap.tip2), null, null, null);
            tipsView.setTextColor(getResources().getColor(R.color.textcolor_light));
            tipsView.setText(R.string.physical_examination_tips);

            // The one-argument form leaves the footer selectable, since it adds no isSelectable
            // flag.
            list_view.addFooterView(tipsView);
        }
        // Runs even when the footer branch is skipped, so an empty or null result still replaces
        // the adapter's earlier data.
        healthAdviceAdapter.setData(healthAdviceInfoList);
    }

}
