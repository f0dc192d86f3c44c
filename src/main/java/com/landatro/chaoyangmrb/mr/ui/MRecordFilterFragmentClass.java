/*
 * Drives a side filter panel with five tag groups (record type, visit type, report type, visit
 * year, diagnosis) and keeps the checked tag texts in static lists, so a selection outlives the
 * fragment's views and instances. Each group carries a string view tag set in setListener, and
 * onChecked and cancleChecked switch on that string to pick which list to add to or remove from.
 * Four groups are rebuilt from fixed text on every onStart and then re-checked from the lists.
 * Diagnosis tags come from a server request in initData and are filled in by setDiagnoseData.
 * addFilterCondition writes the lists into one static FilterCondition, which getFilterCondition
 * returns. setListener and onStart dereference the views without null checks, so initWidget must
 * have assigned them first.
 */
package com.landatro.chaoyangmrb.mr.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landatro.chaoyangmrb.MainApplication;
import com.landatro.chaoyangmrb.R;
import com.landatro.chaoyangmrb.common.base.BaseFragment;
import com.landatro.chaoyangmrb.common.http.BaseEntry;
import com.landatro.chaoyangmrb.common.http.BaseEntryResponse;
import com.landatro.chaoyangmrb.common.http.HttpHelper;
import com.landatro.chaoyangmrb.common.http.UrlWrapper;
import com.landatro.chaoyangmrb.common.view.TagGroup;
import com.landatro.chaoyangmrb.launcher.ui.MainActivity;
import com.landatro.chaoyangmrb.mr.vo.FilterCondition;
import com.landatro.chaoyangmrb.utils.DateUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.StringTokenizer;

public class MRecordFilterFragmentClass extends BaseFragment implements View.OnClickListener, TagGroup.OnTagChangeListener {
    private TextView tv_clear_filter, tv_finish_filter, tv_report_type;
    private RelativeLayout rl_root_view;
    private TagGroup tg_mrecord_type, tg_visit_type, tg_report_type, tg_visit_time, tg_diagnose_result;

    /**
     * Holds the diagnosis names from the latest server response; it is cleared and refilled on
     * each success.
     */
    private ArrayList<String> diseaseList = new ArrayList<>();
    /**
     * Static, so every instance of this fragment reads and writes the same condition object.
     */
    private static FilterCondition filterCondition=new FilterCondition();
    /**
     * These five static lists hold the checked tag texts, one list per tag group. onChecked adds a
     * text only if it is not already present, so each text appears at most once.
     */
    private static ArrayList<String> mRecordTypeList = new ArrayList<>();      //病例类型数据列表
    private static ArrayList<String> visitTypeList=new ArrayList<>();
    private static ArrayList<String> reportTypeList=new ArrayList<>();
    private static ArrayList<String>visitTime=new ArrayList<>();
    private static ArrayList<String>diagnoseResult=new ArrayList<>();
    /**
     * Stays null unless setMainActivity is called, and the finish button closes the drawer only
     * when it is set.
     */
    private MainActivity mainActivity;

    public static MRecordFilterFragmentClass newInstance(){
        MRecordFilterFragmentClass fragment = new MRecordFilterFragmentClass();
        return fragment;
    }

    @Override
    public View creatView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sideslip_mrecord_filter,null);
        return view;
    }

    @Override
    public void initWidget(View view) {
        tg_mrecord_type= (TagGroup) view.findViewById(R.id.tg_mrecord_type);
        tg_visit_type= (TagGroup) view.findViewById(R.id.tg_visit_type);
        tv_report_type= (TextView) view.findViewById(R.id.tv_report_type);
        tg_report_type= (TagGroup) view.findViewById(R.id.tg_report_type);
        tg_visit_time= (TagGroup) view.findViewById(R.id.tg_visit_time);
        tg_diagnose_result= (TagGroup) view.findViewById(R.id.tg_diagnose_result);
        tv_clear_filter = (TextView) view.findViewById(R.id.tv_clear_filter);
        tv_finish_filter = (TextView) view.findViewById(R.id.tv_finish_filter);
        rl_root_view= (RelativeLayout) view.findViewById(R.id.rl_root_view);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // The request is asynchronous, so the diagnosis group stays empty until the success
        // callback fills it.
        getDiseaseListByServer();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Done on every start rather than once, so the fixed tags and their checked state are
        // rebuilt from the static lists each time the panel is shown again.
        initStaticTagGroup();
    }

    @Override
    public void setListener() {
        tv_clear_filter.setOnClickListener(this);
        tv_finish_filter.setOnClickListener(this);
        // This string is the key that onChecked and cancleChecked switch on, so it must match
        // their case labels exactly.
        tg_mrecord_type.setTag("tg_mrecord_type");
        tg_mrecord_type.setOnTagChangeListener(this);
        tg_visit_type.setTag("tg_visit_type");
        tg_visit_type.setOnTagChangeListener(this);
        tg_report_type.setTag("tg_report_type");
        tg_report_type.setOnTagChangeListener(this);
        tg_visit_time.setTag("tg_visit_time");
        tg_visit_time.setOnTagChangeListener(this);
        tg_diagnose_result.setTag("tg_diagnose_result");
        tg_diagnose_result.setOnTagChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_clear_filter://清除搜索过滤条件
                clearFilterCondition();
                break;
            case R.id.tv_finish_filter://确定筛选结果
                // Finishing only closes the drawer; it does not call addFilterCondition, so the
                // caller must do that before reading the condition.
                if(mainActivity!=null){
                    MainActivity.closeDrawerLayout();
                }
                break;
        }
    }

    /**
     * Passes the current selection lists to the shared condition and returns this, so a caller can
     * chain addFilterCondition().getFilterCondition().
     */
    public MRecordFilterFragmentClass addFilterCondition(){
        filterCondition.setMedicalTypes(mRecordTypeList);
        filterCondition.setVisitTypes(visitTypeList);
        filterCondition.setVisitDates(visitTime);
        filterCondition.setReportType(reportTypeList);
        filterCondition.setDiseases(diagnoseResult);
        return this;
    }

    public void getDiseaseListByServer(){
        String pid = MainApplication.getCurrentPid();
        // The current pid is sent as the only query parameter.
        String requestUrl=UrlWrapper.getRequestUrl("/app/clinic_visit/show_diagnosis_list##1.2.0##", new String[]{"pid"},
                new String[]{pid});
        HttpHelper.get(requestUrl,new BaseEntryResponse("utf-8") {
            @Override
            public void success(BaseEntry baseEntry) {
                if(diseaseList==null){
                    diseaseList=new ArrayList<>();
                }
                diseaseList.clear();
                String disease = baseEntry.getData();
                // The delimiters are the brackets, the comma and the double quote, so a JSON-like
                // array such as ["A","B"] yields the tokens A and B. Runs of delimiters produce no
                // empty tokens, and a name that itself contains a comma is split into two entries.
                StringTokenizer st = new StringTokenizer(disease,"[],\"");
                while (st.hasMoreElements()) {
                    String dis = st.nextToken();
                    diseaseList.add(dis);
                }
                // Passing true replaces any diagnosis tags already shown, instead of keeping them.
                setDiagnoseData(diseaseList, true);
            }
        });
    }


    @Override
    public void onAppend(TagGroup tagGroup, String tag) {

    }

    @Override
    public void onDelete(TagGroup tagGroup, String tag) {

    }

    @Override
    public void onChecked(TagGroup tagGroup, String tag) {
        // The cast relies on setListener having given every group a string tag. A group without
        // one gives null here, and switching on null throws.
        String tags= (String) tagGroup.getTag();
     switch (tags){
         case "tg_mrecord_type":
             // The contains check keeps duplicates out, so a single remove in cancleChecked is
             // enough to drop the text.
             if(!mRecordTypeList.contains(tag)){
                 mRecordTypeList.add(tag);
             }
             break;
         case "tg_visit_type":
             if(visitTypeList!=null&&!visitTypeList.contains(tag)){
                 visitTypeList.add(tag);
             }
             break;
         case "tg_report_type":
             if(reportTypeList!=null&&!reportTypeList.contains(tag)){
                 reportTypeList.add(tag);
             }
             break;
         case "tg_visit_time":
             if(visitTime!=null&&!visitTime.contains(tag)){
                 visitTime.add(tag);
             }
             break;
         case "tg_diagnose_result":
             if(diagnoseResult!=null&&!diagnoseResult.contains(tag)){
                 diagnoseResult.add(tag);
             }
             break;
        }

    }

    @Override
    public void cancleChecked(TagGroup tagGroup, String tag) {
        String tags= (String) tagGroup.getTag();
        switch (tags){
            case "tg_mrecord_type":
                if(mRecordTypeList!=null&&mRecordTypeList.size()>0){
                    if(mRecordTypeList.contains(tag)){
                        // remove(Object) drops only the first equal element, which is the only one
                        // because onChecked never adds duplicates.
                        mRecordTypeList.remove(tag);
                    }
                }
                break;
            case "tg_visit_type":
                if(visitTypeList!=null&&visitTypeList.size()>0){
                    if(visitTypeList.contains(tag)){
                        visitTypeList.remove(tag);
                    }
                }
                break;
            case "tg_report_type":
                if(reportTypeList!=null&&reportTypeList.size()>0){
                    if(reportTypeList.contains(tag)){
                        reportTypeList.remove(tag);
                    }
                }
                break;
            case "tg_visit_time":
                if(visitTime!=null&&visitTime.size()>0){
                    if(visitTime.contains(tag)){
                        visitTime.remove(tag);
                    }
                }
                break;
            case "tg_diagnose_result":
                if(diagnoseResult!=null&&diagnoseResult.size()>0){
                    if(diagnoseResult.contains(tag)){
                        diagnoseResult.remove(tag);
                    }
                }
                break;
        }
    }

    /**
     * 从本地创建静态标签,包括病例类型，就诊类型，报告类型，就诊时间
     */
    private synchronized  void initStaticTagGroup() {

        // The old views are cleared first so that repeated onStart calls do not stack duplicate
        // tags.
        tg_mrecord_type.removeAllViews();
        tg_visit_type.removeAllViews();
        tg_report_type.removeAllViews();
        tg_visit_time.removeAllViews();

        tg_mrecord_type.appendTag("院方");
        tg_mrecord_type.appendTag("自建");
        tg_visit_type.appendTag("住院");
        tg_visit_type.appendTag("门诊");
        tg_visit_type.appendTag("急诊");
        tg_visit_type.appendTag("体检");

        tg_report_type.appendTag("病历");
        tg_report_type.appendTag("处方");
        tg_report_type.appendTag("病理");
        tg_report_type.appendTag("检查");
        tg_report_type.appendTag("检验");
        tg_report_type.appendTag("其他");


        // Five year tags count down from the current year, followed by the earlier tag. For a
        // current year Y the tags are Y, Y-1, Y-2, Y-3, Y-4.
        String currentYear = DateUtils.getYear(new Date());
        Integer year=Integer.valueOf(currentYear);
        tg_visit_time.appendTag(String.valueOf(year));
        year-=1;
        tg_visit_time.appendTag(String.valueOf(year));
        year-=1;
        tg_visit_time.appendTag(String.valueOf(year));
        year-=1;
        tg_visit_time.appendTag(String.valueOf(year));
        year-=1;
        tg_visit_time.appendTag(String.valueOf(year));
        tg_visit_time.appendTag("更早");

        // Each child's text is compared against the saved list, and matching positions are checked
        // again, so earlier choices reappear after the rebuild.
        if(mRecordTypeList!=null&&mRecordTypeList.size()>0){

            for (int i = 0; i < tg_mrecord_type.getChildCount(); i++) {
                TagGroup.TagView tegView = (TagGroup.TagView) tg_mrecord_type.getChildAt(i);
                CharSequence tagViewText = tegView.getTagViewText();
                if(mRecordTypeList.contains(tagViewText)){
                    tg_mrecord_type.setTagViewChecked(i);
                }
            }

        }
        if(visitTypeList!=null&&visitTypeList.size()>0){
            for (int i = 0; i < tg_visit_type.getChildCount(); i++) {
                TagGroup.TagView tegView = (TagGroup.TagView) tg_visit_type.getChildAt(i);
                CharSequence tagViewText = tegView.getTagViewText();
                if(visitTypeList.contains(tagViewText)){
                    tg_visit_type.setTagViewChecked(i);
                }
            }
        }
        if(reportTypeList!=null&&reportTypeList.size()>0){
            for (int i = 0; i < tg_report_type.getChildCount(); i++) {
                TagGroup.TagView tegView = (TagGroup.TagView) tg_report_type.getChildAt(i);
                CharSequence tagViewText = tegView.getTagViewText();
                if(reportTypeList.contains(tagViewText)){
                    tg_report_type.setTagViewChecked(i);
                }
            }
        }
        if(visitTime!=null&&visitTime.size()>0){
            for (int i = 0; i < tg_visit_time.getChildCount(); i++) {
                TagGroup.TagView tegView = (TagGroup.TagView) tg_visit_time.getChildAt(i);
                CharSequence tagViewText = tegView.getTagViewText();
                if(visitTime.contains(tagViewText)){
                    tg_visit_time.setTagViewChecked(i);
                }
            }
        }
    }

    /**
     * When isUpdateDiagnoseData is true, the tags are always replaced by diseaseList. When it is
     * false, diseaseList is used only if the group has no tags yet. The null checks cover calls
     * made before initWidget has run.
     */
    public  synchronized void setDiagnoseData(ArrayList<String> diseaseList, boolean isUpdateDiagnoseData) {

        if (isUpdateDiagnoseData) {
            if(tg_diagnose_result!=null){
                tg_diagnose_result.removeAllViews();
                for (String s : diseaseList) {
                    tg_diagnose_result.appendTag(s);
                }
            }
        } else {
            int childCount = 0;
            if(tg_diagnose_result!=null){
                childCount =  tg_diagnose_result.getChildCount();
            }
            if (tg_diagnose_result!=null&&childCount == 0) {
                for (String s : diseaseList) {
                    tg_diagnose_result.appendTag(s);
                }
            }
        }

        // After either fill path, the saved diagnosis selections are checked again on the new tag
        // views.
        if(diagnoseResult!=null&&diagnoseResult.size()>0){
            for (int i = 0; i < tg_diagnose_result.getChildCount(); i++) {
                TagGroup.TagView tegView = (TagGroup.TagView) tg_diagnose_result.getChildAt(i);
                CharSequence tagViewText = tegView.getTagViewText();
                if(diagnoseResult.contains(tagViewText)){
                    tg_diagnose_result.setTagViewChecked(i);
                }
            }
        }
    }


    /**
     * The lists are cleared before the groups are rebuilt, so initStaticTagGroup finds nothing to
     * re-check and every fixed tag comes back unchecked.
     */
    public void clearFilterCondition(){
        if(mRecordTypeList!=null){
            mRecordTypeList.clear();
        }
        if(visitTypeList!=null){
            visitTypeList.clear();
        }
        if(reportTypeList!=null){
            reportTypeList.clear();
        }
        if(visitTime!=null){
            visitTime.clear();
        }
        if(diagnoseResult!=null){
            diagnoseResult.clear();
        }
        if(tg_mrecord_type!=null){
            tg_mrecord_type.removeAllTag();
        }
        if(tg_visit_type!=null){
            tg_visit_type.removeAllTag();
        }
        if(tg_report_type!=null){
            tg_report_type.removeAllTag();
        }
        if(tg_visit_time!=null){
            tg_visit_time.removeAllTag();
        }
        // The rebuild runs only when all four fixed groups exist, because initStaticTagGroup uses
        // them without null checks.
        if(tg_mrecord_type!=null&&tg_visit_type!=null&&tg_report_type!=null&&tg_visit_time!=null){
            initStaticTagGroup();
        }
        // Diagnosis tags come from the server, so they are not rebuilt here; they are only
        // unchecked in place.
        if(tg_diagnose_result!=null){
            for (int i = 0; i < tg_diagnose_result.getChildCount(); i++) {
                tg_diagnose_result.setTagViewUnChecked(i);
            }
        }

    }

    public void setMainActivity(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }


    /**
     * Returns the shared static condition, whose contents reflect the lists as of the last
     * addFilterCondition call.
     */
    public FilterCondition getFilterCondition(){
        return filterCondition;
    }
}
