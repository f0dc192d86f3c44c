/*
 * Feeds a ListView with one row per visited doctor from a DoctorWrapper set through addDatas.
 * getCount reads the wrapper's content list and returns 0 until data arrives. getView inflates
 * each row once, keeps its views in a ViewHolder tag, then fills name, title, department, hospital
 * and visit count from the same list by position. The adapter holds the caller's wrapper itself,
 * so changes made to that list elsewhere appear after the next notifyDataSetChanged.
 */
package com.landatro.chaoyangmrb.doctor.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.landatro.chaoyangmrb.R;
import com.landatro.chaoyangmrb.common.view.HexagonView;
import com.landatro.chaoyangmrb.doctor.ui.DoctorInfo;
import com.landatro.chaoyangmrb.doctor.vo.DoctorWrapper;

import java.util.List;

public class DoctorInfoAdapter extends BaseAdapter {

    private Context mContext;
    private DoctorWrapper doctor;
    private LayoutInflater inflater;

    public DoctorInfoAdapter(Context context) {
        this.mContext = context;
        inflater = LayoutInflater.from(mContext);
    }

    /**
     * Keeps the caller's wrapper reference and notifies the list so it calls getCount and getView
     * again; DoctorFragment passes the same wrapper after merging each page.
     */
    public void addDatas(DoctorWrapper doctor) {
        this.doctor = doctor;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null wrapper or null content both give 0 rows, so the list can be attached before any
        // data arrives.
        int count = 0;
        if (doctor != null && doctor.getContent() != null) {
            count = doctor.getContent().size();
        }
        return count;
    }

    @Override
    public DoctorInfo getItem(int i) {
        return doctor.getContent().get(i + 2);
    }

    @Override
    public long getItemId(int i) {
        // Row ids are plain positions, so they change when rows are inserted or removed.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // Recycled rows already carry a ViewHolder in their tag, so the findViewById lookups run
        // only once per inflated row.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Inflated with a null parent, so the row's root layout params from XML are not
            // applied against the ListView.
            convertView = inflater.inflate(R.layout.item_doctor_visit_info_display, null);
            viewHolder.doctor_icon = (HexagonView) convertView.findViewById(R.id.doctor_icon);
            viewHolder.tv_doctor_name = (TextView) convertView.findViewById(R.id.tv_doctor_name);
            viewHolder.tv_doctor_level = (TextView) convertView.findViewById(R.id.tv_doctor_level);
            viewHolder.tv_doctor_office = (TextView) convertView.findViewById(R.id.tv_doctor_office);
            viewHolder.tv_doctor_hospital = (TextView) convertView.findViewById(R.id.tv_doctor_hospital);
            viewHolder.tv_doctor_count = (TextView) convertView.findViewById(R.id.tv_doctor_count);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        List<DoctorInfo> doctorInfos = doctor.getContent();
        DoctorInfo doctorInfo = doctorInfos.get(position);
        // A null entry leaves a recycled row showing whatever the previous item set in it.
        if (doctorInfo != null) {
            String headIcon = doctorInfo.getHeadIcon();
            if (TextUtils.isEmpty(headIcon)) {
                viewHolder.doctor_icon.setImageResource(R.mipmap.defaul_doctor_icon);
            } else {
                viewHolder.doctor_icon.setImageResource(R.mipmap.defaul_doctor_icon);
            }
            viewHolder.tv_doctor_name.setText(doctorInfo.getDoctorName());
            viewHolder.tv_doctor_level.setText(doctorInfo.getEduationTitle());
            viewHolder.tv_doctor_office.setText(doctorInfo.getDept());
            viewHolder.tv_doctor_hospital.setText(doctorInfo.getHospitalName());
            // Appends the unit to the visit count, e.g. a value of 3 shows as 3次.
            viewHolder.tv_doctor_count.setText(doctorInfo.getVisitTimes()+ "次");
        }
        return convertView;
    }

    static class ViewHolder {
        HexagonView doctor_icon;
        TextView tv_doctor_name;
        TextView tv_doctor_level;
        TextView tv_doctor_office;
        TextView tv_doctor_hospital;
        TextView tv_doctor_count;
    }
}
