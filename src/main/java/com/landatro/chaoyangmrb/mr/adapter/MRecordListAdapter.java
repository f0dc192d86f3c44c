/*
 * Shows one row per clinic visit record in a list and turns each record's report summary into
 * clickable report-type tags. setData stores the list and refreshes it, and getView reuses rows
 * through a ViewHolder. getView fills in the department, hospital, a colour scheme chosen by visit
 * type, the source badge, the split date and the diagnosis. It then rebuilds the tag row from
 * parseReportType, and createReportTag styles each tag. Every tag view carries a "code#count"
 * string that getView splits and passes to the registered listener when the tag is clicked. An
 * animated upload overlay is shown only when a fragment has been set and the visit id appears in
 * that fragment class's static uploadFlagList.
 */
package com.landatro.chaoyangmrb.mr.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landatro.chaoyangmrb.R;
import com.landatro.chaoyangmrb.mr.ui.MRecordListFragment;
import com.landatro.chaoyangmrb.mr.vo.ClinicVisitRecord;
import com.landatro.chaoyangmrb.utils.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class MRecordListAdapter extends BaseAdapter {

    /**
     * Null until setData is first called; getCount treats null as an empty list, but getItem and
     * getView assume it is set.
     */
    private List<ClinicVisitRecord> visitRecordList;
    private Context context;
    private final LayoutInflater inflater;
    private OnAdapterItemClickListener onAdapterItemClickListener;
    /**
     * Only its presence is checked: when it is null, the upload overlay is never touched, and the
     * flag list itself is read statically from MRecordListFragment.
     */
    private MRecordListFragment mRecordListFragment;//已上传报告在报告记录界面显示的报告上传标识

    public MRecordListAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Keeps the caller's list reference, so later changes the caller makes to that list appear on
     * the next redraw.
     */
    public void setData(List<ClinicVisitRecord> visitRecordList) {
        this.visitRecordList = visitRecordList;

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return visitRecordList == null ? 0 : visitRecordList.size();
    }

    @Override
    public Object getItem(int position) {
        return visitRecordList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, so ids are not stable across setData calls.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        // A null convertView means a new row: inflate it, look up every child once and store the
        // holder as the view's tag so that recycled rows skip findViewById.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_mrecord_list2, null);
            viewHolder.rl_visit_type = (RelativeLayout) convertView.findViewById(R.id.rl_visit_type);
            viewHolder.tv_visittype = (TextView) convertView.findViewById(R.id.tv_visittype);
            viewHolder.tv_visitOffice = (TextView) convertView.findViewById(R.id.tv_visitOffice);
            viewHolder.tv_diagnose_result = (TextView) convertView.findViewById(R.id.tv_diagnose_result);
            viewHolder.tv_visitHospital = (TextView) convertView.findViewById(R.id.tv_visitHospital);
            viewHolder.ll_report_tag_type = (LinearLayout) convertView.findViewById(R.id.ll_report_tag_type);
            viewHolder.tv_iscustom = (TextView) convertView.findViewById(R.id.tv_iscustom);
            viewHolder.tv_visitDate = (TextView) convertView.findViewById(R.id.tv_visitDate);
            viewHolder.tv_visitdate = (TextView) convertView.findViewById(R.id.tv_visitdate);
            viewHolder.date_line = convertView.findViewById(R.id.date_line);

            viewHolder.rl_upload_flag_conver = (RelativeLayout) convertView.findViewById(R.id.rl_upload_flag_conver);
            viewHolder.iv_upload_flag_conver = (ImageView) convertView.findViewById(R.id.iv_upload_flag_conver);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Every field below is set on each bind because a recycled row still shows the previous
        // record's values.
        final ClinicVisitRecord clinicVisitRecord = visitRecordList.get(position);
        String visitId = clinicVisitRecord.getVisitId();//就诊Id
        //判断该条Item显示已上传还是正在上传
        if (mRecordListFragment != null) {
            // uploadFlagList is static state shared with MRecordListFragment and holds the visit
            // ids whose uploads are in progress.
            if (MRecordListFragment.uploadFlagList != null && MRecordListFragment.uploadFlagList.size() > 0) {
                //说明集合不为空
                // Hidden and stopped first, as for an empty list, so a recycled row that showed an
                // upload shows it again only when this visit is in the list.
                viewHolder.rl_upload_flag_conver.setVisibility(View.GONE);
                ((AnimationDrawable) viewHolder.iv_upload_flag_conver.getDrawable()).stop();
                // The loop does not break, so a visit id listed twice only calls start on the
                // running animation again.
                for(String newestUploadFlag : MRecordListFragment.uploadFlagList) {
                    if (visitId.equals(newestUploadFlag)) {//说明当前item的就诊Id和需要显示上传标识的就诊Id相等
                        viewHolder.rl_upload_flag_conver.setVisibility(View.VISIBLE);
                        AnimationDrawable animationDrawable = (AnimationDrawable) viewHolder.iv_upload_flag_conver.getDrawable();
                        animationDrawable.start();
                    }
                }
            } else {
                //集合为空
                viewHolder.rl_upload_flag_conver.setVisibility(View.GONE);
                AnimationDrawable animationDrawable = (AnimationDrawable) viewHolder.iv_upload_flag_conver.getDrawable();
                animationDrawable.stop();
            }
        }

        //显示就诊科室
        String visitDept = clinicVisitRecord.getVisitDept();
        // Placeholder first, then the length check; the 4-character placeholder is never
        // shortened.
        if (TextUtils.isEmpty(visitDept)) {
            visitDept = "暂无科室";
        }

        // Keeps at most 6 characters: a 9-character department becomes its first 6 characters plus
        // "...", so 9 characters in all.
        if (visitDept.length() > 6) {
            visitDept = visitDept.substring(0, 6) + "...";
        }
        viewHolder.tv_visitOffice.setText(visitDept);

        //显示就诊医院
        String hospitalName = clinicVisitRecord.getHospitalName();
        if (TextUtils.isEmpty(hospitalName)) {
            hospitalName = "暂无医院";
        }
        viewHolder.tv_visitHospital.setText(hospitalName);

        //门诊类型(0：门诊 1：住院 2：体检 3：急诊)
        String visitType = clinicVisitRecord.getVisitType();
        // The type code selects one matching set of colours for the header background, both date
        // texts, the divider line and the type label, plus the label text.
        switch (visitType) {
            case "0"://门诊
                viewHolder.rl_visit_type.setBackgroundColor(context.getResources().getColor(R.color.visitType_bg_m));
                viewHolder.tv_visitDate.setTextColor(context.getResources().getColor(R.color.visitType_textColor_m));
                viewHolder.tv_visitdate.setTextColor(context.getResources().getColor(R.color.visitType_textColor_m));
                viewHolder.date_line.setBackgroundColor(context.getResources().getColor(R.color.visitType_textColor_m));
                viewHolder.tv_visittype.setTextColor(context.getResources().getColor(R.color.visitType_textColor_m));
                viewHolder.tv_visittype.setText("门诊");
                break;
            case "1"://住院
                viewHolder.rl_visit_type.setBackgroundColor(context.getResources().getColor(R.color.visitType_bg_z));
                viewHolder.tv_visitDate.setTextColor(context.getResources().getColor(R.color.visitType_textColor_z));
                viewHolder.tv_visitdate.setTextColor(context.getResources().getColor(R.color.visitType_textColor_z));
                viewHolder.date_line.setBackgroundColor(context.getResources().getColor(R.color.visitType_textColor_z));
                viewHolder.tv_visittype.setTextColor(context.getResources().getColor(R.color.visitType_textColor_z));
                viewHolder.tv_visittype.setText("住院");
                break;
            case "2"://体检
                viewHolder.rl_visit_type.setBackgroundColor(context.getResources().getColor(R.color.visitType_bg_t));
                viewHolder.tv_visitDate.setTextColor(context.getResources().getColor(R.color.visitType_textColor_t));
                viewHolder.tv_visitdate.setTextColor(context.getResources().getColor(R.color.visitType_textColor_t));
                viewHolder.date_line.setBackgroundColor(context.getResources().getColor(R.color.visitType_textColor_t));
                viewHolder.tv_visittype.setTextColor(context.getResources().getColor(R.color.visitType_textColor_t));
                viewHolder.tv_visittype.setText("体检");
                break;
            case "3"://急诊
                viewHolder.rl_visit_type.setBackgroundColor(context.getResources().getColor(R.color.visitType_bg_j));
                viewHolder.tv_visitDate.setTextColor(context.getResources().getColor(R.color.visitType_textColor_j));
                viewHolder.tv_visitdate.setTextColor(context.getResources().getColor(R.color.visitType_textColor_j));
                viewHolder.date_line.setBackgroundColor(context.getResources().getColor(R.color.visitType_textColor_j));
                viewHolder.tv_visittype.setTextColor(context.getResources().getColor(R.color.visitType_textColor_j));
                viewHolder.tv_visittype.setText("急诊");
                break;
        }

        //数据来源(1 为智能采集，2 为自定采集)
        Integer dataResoure = clinicVisitRecord.getDataResoure();
        // INVISIBLE rather than GONE keeps the badge's space, so the layout does not shift between
        // the two sources.
        if (dataResoure == 1) {
            //智能采集
            viewHolder.tv_iscustom.setVisibility(View.INVISIBLE);
        } else if (dataResoure == 2) {
            //自定采集
            viewHolder.tv_iscustom.setVisibility(View.VISIBLE);
        }

        //就诊时间
        String date = clinicVisitRecord.getStartDateTime();
        // split takes a regex, so the dot is escaped. A start time of the form year.month.day
        // gives three parts: the first goes to tv_visitdate, and the second and third are joined
        // as "month/day" in tv_visitDate. With fewer than three parts, both texts keep what they
        // showed before.
        String[] dateArray = date.split("\\.");
        if (dateArray.length > 2) {
            viewHolder.tv_visitdate.setText(dateArray[0]);
            viewHolder.tv_visitDate.setText(dateArray[1] + "/" + dateArray[2]);
        }

        //诊断结果
        String diagnosis = clinicVisitRecord.getDiagnosis();
        // Commas in the diagnosis are shown as semicolons; an empty result shows the placeholder
        // text instead.
        String diagnoseResult = diagnosis.replace(",", ";");
        viewHolder.tv_diagnose_result.setText(TextUtils.isEmpty(diagnoseResult) ? "暂无诊断结果" : diagnoseResult);

        String icons = clinicVisitRecord.getIcons();
        viewHolder.ll_report_tag_type.removeAllViews(); //移除原始的view，不然view会出现重复现象
        // New tag views are created on every bind rather than reused, one for each report type
        // with a count above zero.
        final List<View> reportTagList = parseReportType(icons);
        if (reportTagList != null && reportTagList.size() > 0) {
            for (final View reportTag : reportTagList) {
                //reportTag的tag值是：type#count
                String tag = (String) reportTag.getTag();
                // The part before "#" is the numeric code fixed in parseReportType, and the part
                // after it is the raw count. For counts over 99, this stays the real number even
                // though the label shows "99+".
                String[] split = tag.split("#");
                final String reportType = split[0];
                final int reportCount = Integer.valueOf(split[1]);
                viewHolder.ll_report_tag_type.addView(reportTag);

                //报告类型标签的点击事件
                reportTag.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener gets the numeric code string, not the display name. It is
                        // called without a null check, so setOnAdapterItemClickListener must be
                        // called before any tag can be clicked.
                        onAdapterItemClickListener.onReportTypeClick(clinicVisitRecord, reportType, reportCount);
                    }
                });
            }
        }
        return convertView;
    }

    /**
     * 解析报告类型字符串（格式：type:count,type:count），为数量大于0的类型创建报告标签
     */
    private List<View> parseReportType(String icons) {

        List<View> tagViewList = new ArrayList<>();
        String[] tags = icons.split(",");
        for (String tagStr : tags) {

            String[] split = tagStr.split(":");
            String reportType = "";
            String reportCount = "";
            // Each recognised key needs a ":count" part that parses as an integer; keys that match
            // no case add nothing.
            switch (split[0]) {
                case "inspect": //检查
                    reportType = "检查";
                    reportCount = split[1];
                    if (Integer.valueOf(reportCount) > 0) {
                        View view = createReportTag(reportType, reportCount);
                        // The tag string is "code#count" and is split again in getView; each
                        // report type has its own fixed code here.
                        view.setTag("2#" + reportCount);
                        tagViewList.add(view);
                    }
                    break;
                case "examine": //检验
                    reportType = "检验";
                    reportCount = split[1];
                    if (Integer.valueOf(reportCount) > 0) {
                        View view = createReportTag(reportType, reportCount);
                        view.setTag("1#" + reportCount);
                        tagViewList.add(view);
                    }
                    break;
                case "pathology": //病理
                    reportType = "病理";
                    reportCount = split[1];
                    if (Integer.valueOf(reportCount) > 0) {
                        View view = createReportTag(reportType, reportCount);
                        view.setTag("4#" + reportCount);
                        tagViewList.add(view);
                    }
                    break;
                case "recipe": //处方
                    reportType = "处方";
                    reportCount = split[1];
                    if (Integer.valueOf(reportCount) > 0) {
                        View view = createReportTag(reportType, reportCount);
                        view.setTag("5#" + reportCount);
                        tagViewList.add(view);
                    }
                    break;
                case "medical_record": //病历
                    reportType = "病历";
                    reportCount = split[1];
                    if (Integer.valueOf(reportCount) > 0) {
                        View view = createReportTag(reportType, reportCount);
                        view.setTag("6#" + reportCount);
                        tagViewList.add(view);
                    }
                    break;
                case "physical_examination": //体检
                    reportType = "体检";
                    reportCount = split[1];
                    if (Integer.valueOf(reportCount) > 0) {
                        View view = createReportTag(reportType, reportCount);
                        view.setTag("7#" + reportCount);
                        tagViewList.add(view);
                    }
                    break;
                case "other": //其他
                    reportType = "其他";
                    reportCount = split[1];
                    if (Integer.valueOf(reportCount) > 0) {
                        View view = createReportTag(reportType, reportCount);
                        view.setTag("0#" + reportCount);
                        tagViewList.add(view);
                    }
                    break;
                case "notclass": //未分类
                    reportType = "未分类";
                    reportCount = split[1];
                    if (Integer.valueOf(reportCount) > 0) {
                        View view = createReportTag(reportType, reportCount);
                        view.setTag("-1#" + reportCount);
                        tagViewList.add(view);
                    }
                    break;
                case "tags":
                    break;
            }
        }
        return tagViewList;
    }

    /**
     * 创建不同种类报告的标签
     */
    private View createReportTag(String reportType, String reportCount) {

        //当报告大于99时，显示99+的格式
        if (Integer.valueOf(reportCount) > 99) {
            reportCount = "99+";
        }

        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A 7.5dp right margin, converted to pixels, spaces neighbouring tags in the horizontal
        // row.
        llp.setMargins(0, 0, DensityUtil.dip2px(7.5f), 0);
        TextView textView = new TextView(context);
        textView.setLayoutParams(llp);//设置报告标签的布局参数
        textView.setGravity(Gravity.CENTER); //重力居中
        textView.setBackgroundResource(R.drawable.selector_report_tag_bg); //报告标签的文字背景

        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.4f); //显示的文字大小（单位sp）
        textView.setTextColor(context.getResources().getColor(R.color.textcolor_light)); //报告标签文字显示的颜色
        SpannableString spannableString = new SpannableString(reportType + " " + reportCount);
        // The span starts at the end of the type name, so the space and the count take the theme
        // colour. For "检查 3" it covers index 2 to 4.
        spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.them_color)), reportType.length(), spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spannableString);

        //设置文字可点击
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        return textView;
    }

    /**
     * Caches the child views of one inflated row so that recycled rows can be rebound without
     * further lookups.
     */
    static class ViewHolder {
        private RelativeLayout rl_visit_type;
        private TextView tv_visittype;
        private TextView tv_visitOffice;
        private TextView tv_diagnose_result;
        private TextView tv_visitHospital;
        private LinearLayout ll_report_tag_type;
        private TextView tv_iscustom;
        private TextView tv_visitDate;
        private TextView tv_visitdate;
        private View date_line;

        private RelativeLayout rl_upload_flag_conver;//图片上传时标识遮罩
        private ImageView iv_upload_flag_conver;
    }


    /**
     * Implemented by the host to react when a report-type tag on a row is tapped.
     */
    public interface OnAdapterItemClickListener {
        //点击报告类型标签
        void onReportTypeClick(ClinicVisitRecord clinicVisitRecord, String reportType, int reportCount);
    }

    public void setOnAdapterItemClickListener(OnAdapterItemClickListener onAdapterItemClickListener) {
        this.onAdapterItemClickListener = onAdapterItemClickListener;
    }

    public MRecordListFragment getmRecordListFragment() {
        return mRecordListFragment;
    }

    /**
     * Setting a fragment turns on the upload-overlay logic in getView; passing null turns it off.
     */
    public void setmRecordListFragment(MRecordListFragment mRecordListFragment) {
        this.mRecordListFragment = mRecordListFragment;
    }
}
