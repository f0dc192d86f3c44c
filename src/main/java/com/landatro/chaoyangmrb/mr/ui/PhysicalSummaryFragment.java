/*
 * Lists the examination summary entries for one clinic visit and opens a details screen for the
 * tapped entry. onCreate takes the visit record from the fragment arguments. initData binds the
 * adapter and requests the summary with the hospital number, id, name and visit id. The reply's
 * JSON array replaces the adapter data, and the first time it is non-empty a non-selectable tip
 * footer is appended. A tap sends the adapter item at that position to
 * PhysicalItemDetailsActivity, and getScrollableView lets the header scroll helper track the same
 * list.
 */
package com.landatro.chaoyangmrb.mr.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import com.landatro.chaoyangmrb.mr.adapter.PhysicalSummaryAdapter;
import com.landatro.chaoyangmrb.mr.vo.ClinicVisitRecord;
import com.landatro.chaoyangmrb.mr.vo.PhysicalSummaryInfo;
import com.dorredor.frame.view.HeaderScrollHelper;

import java.util.ArrayList;

public class PhysicalSummaryFragment extends BaseFragment implements HeaderScrollHelper.ScrollableContainer {

    /**
     * Fragments need a public no-argument constructor for recreation; all input arrives through
     * the arguments.
     */
    public PhysicalSummaryFragment() {

    }

    private ListView list_view;
    private PhysicalSummaryAdapter physicalSummaryAdapter;
    private ArrayList<PhysicalSummaryInfo> summaryInfoList;
    private ClinicVisitRecord clinicVisitRecord;

    @Override
    public View creatView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_physicalsummary, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses Bundle.get and a cast, so the stored value must be a ClinicVisitRecord.
        // getPhysicalSummaryByServer dereferences it, so the argument must be present.
        clinicVisitRecord = (ClinicVisitRecord) getArguments().get("clinicVisitRecord");
    }

    @Override
    public void initWidget(View mContentView) {
        list_view = (ListView) mContentView.findViewById(R.id.list_view);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        if (physicalSummaryAdapter == null) {
            physicalSummaryAdapter = new PhysicalSummaryAdapter(context);
        }

        // The adapter is kept across view rebuilds, but each new list_view must be given it again.
        list_view.setAdapter(physicalSummaryAdapter);
        getPhysicalSummaryByServer();
    }

    @Override
    public void setListener() {
        list_view.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
            {
                // No header views are added and the footer is not selectable, so every clickable
                // position maps directly to an adapter index: 0 is the first summary row.
                PhysicalSummaryInfo physicalSummaryInfo = (PhysicalSummaryInfo) physicalSummaryAdapter.getItem(position);
                
                Bundle bundle = new Bundle();
                // The key must match the one PhysicalItemDetailsActivity reads from its extras,
                // and the object travels in serialized form.
                bundle.putSerializable("physicalSummaryInfo", physicalSummaryInfo);
                Intent intent = new Intent(context, PhysicalItemDetailsActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }

        });
    }

    @Override
    public View getScrollableView() {
        return list_view;
    }

    private void getPhysicalSummaryByServer() {
        String hospitalNo = clinicVisitRecord.getHospitalNo();
        // idNo comes from getNextOfKen and patientName from getRelationship, matching the advice
        // request for the same visit.
        String idNo = clinicVisitRecord.getNextOfKen();
        String patientName = clinicVisitRecord.getRelationship();
        String visitId = clinicVisitRecord.getVisitId();

        HttpHelper.get(UrlWrapper.getRequestUrl("/app/medicalCheckup/get_medical_summary##1.0.5##", new String[]
                { "hospitalNo", "idNo", "patientName", "visitId" }, new String[]
                { hospitalNo, idNo, patientName, visitId }), new BaseEntryResponse(
                Constant.URIEncoding) {

            @Override
            public void success(BaseEntry baseEntry)
            {
                String data = baseEntry.getData();
                // Replaces the previous list; showPhysicalSummaryUI is its only reader.
                summaryInfoList = (ArrayList<PhysicalSummaryInfo>) JSON.parseArray(data, PhysicalSummaryInfo.class);
                showPhysicalSummaryUI();
            }

        });
    }

    private void showPhysicalSummaryUI() {
        // isAdded guards the getResources calls below, which throw when the fragment has no host.
        // The footer count check stops a second non-empty reply from appending another tip.
        if (list_view != null && list_view.getFooterViewsCount() == 0
                && summaryInfoList != null && summaryInfoList.size() > 0 && isAdded()) {                               //显示说明
            TextView tipsView = new TextView(context);

            // At density 2.0, the 32dp left padding gives 64px and the 15dp vertical padding gives
            // 30px. At 1.5, 15dp is 22.5, which the int cast below truncates to 22px.
            float paddingLeft = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32,
                    getResources().getDisplayMetrics());
            float paddingVertical = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15,
                    getResources().getDisplayMetrics());
            tipsView.setPadding((int) paddingLeft, (int) paddingVertical, 0, (int) paddingVertical);
            tipsView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            tipsView.setCompoundDrawablesWithIntrinsicBounds(
                    getResources().getDrawable(R.mipmap.tip2), null, null, null);
            tipsView.setTextColor(getResources().getColor(R.color.textcolor_light));
            tipsView.setText(R.string.physical_examination_tips);

            // Passing false for isSelectable keeps the footer out of item clicks, so onItemClick
            // never receives its position and getItem is only called for real rows.
            list_view.addFooterView(tipsView, null, false);
        }
        // Runs even when no footer is added, so an empty or null reply still replaces earlier
        // rows.
        physicalSummaryAdapter.setData(summaryInfoList);
    }

}
