/*
 * Side drawer fragment where the user picks filter tags for medical records in four groups: record
 * source, visit type, visit year and diagnosis. Checked tag texts live in static lists, so a
 * selection outlives any one fragment instance. onChecked and cancleChecked keep those lists in
 * step with the taps, and pick the group by the string key set in setListener. onStart rebuilds
 * the fixed groups and re-checks saved tags, while diagnosis tags come from a server request and
 * are re-checked in setDiagnoseData. addFilterCondition hands the lists to the shared
 * FilterCondition, and clearFilterCondition empties them and shows every tag unchecked.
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

/**
 * MRecordFilterFragment 类描述:门诊住院病历筛选侧滑界面
 */

public class MRecordFilterFragment extends BaseFragment implements View.OnClickListener, TagGroup.OnTagChangeListener {
    /**
     * Shared by every instance of this fragment and filled only by addFilterCondition, so it holds
     * the selection as of that call, not as of the latest tap.
     */
    private static FilterCondition filterCondition = new FilterCondition();//过滤条件
    /**
     * 病历来源、就诊类型、就诊时间、诊断结果
     */
    private static ArrayList<String> mRecordTypeList = new ArrayList<>();
    /**
     * Visit type texts that are currently checked; being static, they are restored into fresh tag
     * views by initStaticTagGroup.
     */
    private static ArrayList<String> visitTypeList = new ArrayList<>();
    /**
     * Checked year strings or the "更早" tag text, matched by text when the year tags are rebuilt.
     */
    private static ArrayList<String> visitTime = new ArrayList<>();
    /**
     * Checked diagnosis names, matched against the server's diagnosis tags in setDiagnoseData.
     */
    private static ArrayList<String> diagnoseResult = new ArrayList<>();
    private TagGroup tg_mrecord_type;//病历来源
    private TagGroup tg_visit_type;//就诊类型
    private TextView tv_report_type;//报告类型  暂时不需要显示
    private TagGroup tg_report_type;//报告类型
    private TagGroup tg_visit_time;//就诊时间
    private TextView tv_clear_filter;//清空筛选
    private TagGroup tg_diagnose_result;//诊断结果
    private TextView tv_finish_filter;//完成
    /**
     * Rebuilt from scratch on each successful diagnosis response before it is turned into tags.
     */
    private ArrayList<String> diseaseList = new ArrayList<>();
    private MRecordListFragment mRecordListFragment;
    /**
     * In onClick it only serves as a guard that setMainActivity was called, since
     * closeDrawerLayout is static.
     */
    private MainActivity mainActivity;
    private RelativeLayout rl_root_view;//根布局

    public static MRecordFilterFragment newInstance() {
        MRecordFilterFragment mRecordFilterFragment = new MRecordFilterFragment();
        return mRecordFilterFragment;
    }

    @Override
    public View creatView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sideslip_mrecord_filter, null);
        return view;
    }

    @Override
    public void initWidget(View view) {
        tg_mrecord_type = (TagGroup) view.findViewById(R.id.tg_mrecord_type);
        tg_visit_type = (TagGroup) view.findViewById(R.id.tg_visit_type);
        tv_report_type = (TextView) view.findViewById(R.id.tv_report_type);
        tg_report_type = (TagGroup) view.findViewById(R.id.tg_report_type);
        tg_visit_time = (TagGroup) view.findViewById(R.id.tg_visit_time);
        tg_diagnose_result = (TagGroup) view.findViewById(R.id.tg_diagnose_result);
        tv_clear_filter = (TextView) view.findViewById(R.id.tv_clear_filter);
        tv_finish_filter = (TextView) view.findViewById(R.id.tv_finish_filter);
        rl_root_view = (RelativeLayout) view.findViewById(R.id.rl_root_view);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // The diagnosis request starts once here and fills its tag group asynchronously, possibly
        // after onStart has already built the fixed groups.
        getDiseaseListByServer();

    }

    @Override
    public void onStart() {
        super.onStart();
        // The report type group is hidden on every start, though initStaticTagGroup still fills it
        // with tags.
        tg_report_type.setVisibility(View.GONE);
        tv_report_type.setVisibility(View.GONE);
        // Running in onStart rebuilds the fixed tags each time the fragment becomes visible and
        // reapplies check state from the static lists.
        initStaticTagGroup();
    }

    @Override
    public void setListener() {
        tv_clear_filter.setOnClickListener(this);
        tv_finish_filter.setOnClickListener(this);
        // These string keys are what onChecked and cancleChecked switch on; a group registered
        // without one would hand a null string to the switch, which throws NullPointerException.
        tg_mrecord_type.setTag("tg_mrecord_type");
        tg_mrecord_type.setOnTagChangeListener(this);//病历来源
        tg_visit_type.setTag("tg_visit_type");
        tg_visit_type.setOnTagChangeListener(this);//就诊类型
        tg_visit_time.setTag("tg_visit_time");
        tg_visit_time.setOnTagChangeListener(this);//就诊时间
        tg_diagnose_result.setTag("tg_diagnose_result");
        tg_diagnose_result.setOnTagChangeListener(this);//诊断结果
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_clear_filter:
                clearFilterCondition();
                break;
            case R.id.tv_finish_filter:
                if (mainActivity != null) {
                    MainActivity.closeDrawerLayout();
                }
                break;
        }
    }

    /**
     * 更新选择筛选条件
     */
    public MRecordFilterFragment addFilterCondition() {
        // Call this before reading getFilterCondition, or the condition still holds the previous
        // selection; returning this allows chaining.
        filterCondition.setMedicalTypes(mRecordTypeList);
        filterCondition.setVisitTypes(visitTypeList);
        filterCondition.setVisitDates(visitTime);
        filterCondition.setDiseases(diagnoseResult);
        return this;
    }

    /**
     * 获取疾病诊断列表
     */

    public void getDiseaseListByServer() {
        String pid = MainApplication.getCurrentPid();
        // The current patient id from MainApplication is passed as the only query parameter.
        String url = UrlWrapper.getRequestUrl("/app/clinic_visit/show_diagnosis_list##1.2.0##", new String[]{"pid"}, new String[]{pid});


        HttpHelper.get(url, new BaseEntryResponse("utf-8") {
            @Override
            public void success(BaseEntry baseEntry) {
                if (diseaseList == null) {
                    diseaseList = new ArrayList<>();
                }
                diseaseList.clear();
                String disease = baseEntry.getData();
                // Brackets, commas and double quotes all act as delimiters, so data like ["A","B"]
                // yields tokens A and B, and "[]" yields none, leaving the diagnosis group empty.
                StringTokenizer st = new StringTokenizer(disease, "[],\"");
                while (st.hasMoreElements()) {
                    String dis = st.nextToken();
                    diseaseList.add(dis);
                }
                // true makes setDiagnoseData drop any existing diagnosis tags and append the fresh
                // list.
                setDiagnoseData(diseaseList, true);
            }
        });
    }

    /**
     * Adding or removing tags needs no list change; only check and uncheck events touch the
     * selection.
     */
    @Override
    public void onAppend(TagGroup tagGroup, String tag) {

    }

    @Override
    public void onDelete(TagGroup tagGroup, String tag) {

    }

    @Override
    public void onChecked(TagGroup tagGroup, String tag) {
        // The key set in setListener tells which of the four lists this tag belongs to.
        String tags = (String) tagGroup.getTag();
        switch (tags) {
            case "tg_mrecord_type":
                // The contains check keeps each list free of duplicates if a tag is reported
                // checked again.
                if (!mRecordTypeList.contains(tag)) {
                    mRecordTypeList.add(tag);
                }
                break;
            case "tg_visit_type":
                if (visitTypeList != null && !visitTypeList.contains(tag)) {
                    visitTypeList.add(tag);
                }
                break;
            case "tg_visit_time":
                if (visitTime != null && !visitTime.contains(tag)) {
                    visitTime.add(tag);
                }
                break;
            case "tg_diagnose_result":
                if (diagnoseResult != null && !diagnoseResult.contains(tag)) {
                    diagnoseResult.add(tag);
                }
                break;
        }
    }

    @Override
    public void cancleChecked(TagGroup tagGroup, String tag) {
        // Same key lookup as onChecked; each branch removes the tag text from its list.
        String tags = (String) tagGroup.getTag();
        switch (tags) {
            case "tg_mrecord_type":
                // remove(Object) drops the first equal string; the guards simply skip a tag that
                // was never recorded.
                if (mRecordTypeList != null && mRecordTypeList.size() > 0 && mRecordTypeList.contains(tag)) {
                    mRecordTypeList.remove(tag);
                }
                break;
            case "tg_visit_type":
                if (visitTypeList != null && visitTypeList.size() > 0 && visitTypeList.contains(tag)) {
                    visitTypeList.remove(tag);
                }
                break;
            case "tg_visit_time":
                if (visitTime != null && visitTime.size() > 0 && visitTime.contains(tag)) {
                    visitTime.remove(tag);
                }
                break;
            case "tg_diagnose_result":
                if (diagnoseResult != null && diagnoseResult.size() > 0 && diagnoseResult.contains(tag)) {
                    diagnoseResult.remove(tag);
                }
                break;
        }

    }

    /**
     * 填充病历来源，门诊住院
     */
    private synchronized void initStaticTagGroup() {
        // Clearing first keeps repeated onStart calls from appending the same tags twice.
        tg_mrecord_type.removeAllViews();
        tg_visit_type.removeAllViews();
        tg_report_type.removeAllViews();
        tg_visit_time.removeAllViews();
        //添加病历来源、就诊类型、报告类型、就诊时间
        tg_mrecord_type.appendTag("院方");
        tg_mrecord_type.appendTag("自建");

        tg_visit_type.appendTag("住院");
        tg_visit_type.appendTag("门诊");
        tg_visit_type.appendTag("急诊");
        tg_visit_type.appendTag("体检");
        // 添加报告单类型
        tg_report_type.appendTag("病历");
        tg_report_type.appendTag("处方");
        tg_report_type.appendTag("病理");
        tg_report_type.appendTag("检查");
        tg_report_type.appendTag("检验");
        tg_report_type.appendTag("其他");



        //添加就诊时间
        String currentYear = DateUtils.getYear(new Date());
        Integer year = Integer.valueOf(currentYear);//  当前年
        tg_visit_time.appendTag(String.valueOf(year));
        year = year - 1;//前1年
        tg_visit_time.appendTag(String.valueOf(year));
        year = year - 1;//前2年
        tg_visit_time.appendTag(String.valueOf(year));
        year = year - 1;//前3年
        tg_visit_time.appendTag(String.valueOf(year));
        year = year - 1;//前4年
        tg_visit_time.appendTag(String.valueOf(year));
        tg_visit_time.appendTag("更早");

        //判断病历来源哪些是选中的哪些是未选中的
        if (mRecordTypeList != null && mRecordTypeList.size() > 0) {
            for (int i = 0; i < tg_mrecord_type.getChildCount(); i++) {
                TagGroup.TagView tegView = (TagGroup.TagView) tg_mrecord_type.getChildAt(i);
                CharSequence tagViewText = tegView.getTagViewText();
                if (mRecordTypeList.contains(tagViewText)) {
                    tg_mrecord_type.setTagViewChecked(i);
                }
            }
        }
        //判断就诊类型哪些是选中的哪些是未选中的
        if (visitTypeList != null && visitTypeList.size() > 0) {
            for (int i = 0; i < tg_visit_type.getChildCount(); i++) {
                TagGroup.TagView tegView = (TagGroup.TagView) tg_visit_type.getChildAt(i);
                CharSequence tagViewText = tegView.getTagViewText();
                if (visitTypeList.contains(tagViewText)) {
                    tg_visit_type.setTagViewChecked(i);
                }
            }

        }
        // The year pass works the same way, so a saved year that has dropped out of the five-year
        // window simply finds no tag to check.
        if (visitTime != null && visitTime.size() > 0) {
            for (int i = 0; i < tg_visit_time.getChildCount(); i++) {
                TagGroup.TagView tegView = (TagGroup.TagView) tg_visit_time.getChildAt(i);
                CharSequence tagViewText = tegView.getTagViewText();
                if (visitTime.contains(tagViewText)) {
                    tg_visit_time.setTagViewChecked(i);
                }
            }
        }

    }

    /**
     * With isUpdateDiagnoseData true all diagnosis tags are replaced; with false the list is
     * appended only when the group is still empty, so existing tags are not duplicated.
     */
    public synchronized void setDiagnoseData(ArrayList<String> diseaseList, boolean isUpdateDiagnoseData) {
        int childCount = 0;
        if (isUpdateDiagnoseData) {
            if (tg_diagnose_result != null) {
                tg_diagnose_result.removeAllViews();
                for (String s : diseaseList) {
                    tg_diagnose_result.appendTag(s);
                }
            }
        } else {
            if (tg_diagnose_result != null) {
                childCount = tg_diagnose_result.getChildCount();
            }

            if (tg_diagnose_result != null && childCount == 0) {
                for (String s : diseaseList) {
                    tg_diagnose_result.appendTag(s);
                }
            }
        }

        // Saved diagnosis selections are re-checked after the tags are (re)built, matching by tag
        // text.
        if (diagnoseResult != null && diagnoseResult.size() > 0) {
            for (int i = 0; i < tg_diagnose_result.getChildCount(); i++) {
                TagGroup.TagView tegView = (TagGroup.TagView) tg_diagnose_result.getChildAt(i);
                CharSequence tagViewText = tegView.getTagViewText();
                if (diagnoseResult.contains(tagViewText)) {
                    tg_diagnose_result.setTagViewChecked(i);
                }
            }
        }
    }

    /**
     * 清空筛选条件
     */
    public void clearFilterCondition() {
        // The lists are emptied first so that the re-check passes inside initStaticTagGroup find
        // nothing and leave every tag unchecked.
        if (mRecordTypeList != null) {
            mRecordTypeList.clear();
        }
        if (visitTypeList != null) {
            visitTypeList.clear();
        }
        if (visitTime != null) {
            visitTime.clear();
        }
        if (diagnoseResult != null) {
            diagnoseResult.clear();
        }
        if (tg_mrecord_type != null) {
            tg_mrecord_type.removeAllTag();
        }
        if (tg_visit_type != null) {
            tg_visit_type.removeAllTag();
        }
        if (tg_report_type != null) {
            tg_report_type.removeAllTag();
        }
        if (tg_visit_time != null) {
            tg_visit_time.removeAllTag();

        }
        // The rebuild runs only once the views are bound by initWidget; before that only the lists
        // are cleared.
        if (tg_mrecord_type != null && tg_visit_type != null && tg_visit_time != null) {
            initStaticTagGroup();
        }

        // Diagnosis tags come from the server, so they are kept and only unchecked one by one
        // instead of being requested again.
        if (tg_diagnose_result != null) {
            for (int i = 0; i < tg_diagnose_result.getChildCount(); i++) {
                tg_diagnose_result.setTagViewUnChecked(i);
            }
        }
    }

    /**
     * Must be set for the finish button to close the drawer, since onClick checks it for null.
     */
    public void setMainActivity(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    /**
     * Returns the shared static condition, reflecting the selection only up to the last
     * addFilterCondition call.
     */
    public FilterCondition getFilterCondition() {
        return filterCondition;
    }

    public void setMRecordListFragment(MRecordListFragment mRecordListFragment) {
        this.mRecordListFragment = mRecordListFragment;
    }
}
