/*
 * Shows one photo by its local path and lets the user give it a report type, saving the choice in
 * a SQLite table keyed by that path through ReportClassifyDbHelper. Five check boxes act as one
 * exclusive group. 病历, 处方 and 病理 write their type directly, while 检查 and 检验 open an expandable
 * panel whose TagGroup lists sub-classes from string-array resources, and picking a tag writes the
 * type plus that sub-class. Every write is followed by updateClassifyResult, which rereads the
 * rows for the path and rebuilds the summary text. The callbacks share photoPath, the helper and
 * classifyShowFlag, and listeners must be attached before initClassifyState runs so that restoring
 * a saved choice goes through the same write path.
 */
package com.landatro.chaoyangmrb.mr.ui;

import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.landatro.chaoyangmrb.R;
import com.landatro.chaoyangmrb.common.base.BaseFragment;
import com.landatro.chaoyangmrb.common.db.db.ReportClassifyDbHelper;
import com.landatro.chaoyangmrb.common.view.ExpandableLayoutForPhotoClassify;
import com.landatro.chaoyangmrb.common.view.TagGroup;
import com.landatro.chaoyangmrb.common.view.VerticalImageSpan;
import com.bumptech.glide.Glide;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;

/**
 * 作用  :重新开始分类
 */
public class MrPhotoClassifyFragment extends BaseFragment implements CompoundButton.OnCheckedChangeListener{

    /**
     * Used in every selectByPath and updateByPath call, so all reads and writes on this screen
     * reach the same rows; it is read from the argument bundle in initData.
     */
    private String photoPath;//图片在本地的存储路径，作为主键请保证它的唯一性
    /**
     * Shown as-is in tv_page_index and never parsed as a number.
     */
    private String pageIndex;//第几页
    private PhotoView pv_photoView;
    private ExpandableLayoutForPhotoClassify expandablelayout;
    private TagGroup tg_reclassify;
    private TextView tv_classify_result;
    /**
     * Created in initData only when null and then kept. onPause closes it but does not clear the
     * field, so later callbacks use the same instance.
     */
    private ReportClassifyDbHelper dbHelper;
    private CheckBox cb_medical_record;//病历
    private CheckBox cb_recipe;//处方
    private CheckBox cb_pathology;//病理
    private CheckBox cb_inspect;//检查
    private CheckBox cb_examine;//检验
    private String[] inspectAarray;//检查下的分类数据
    private String[] examineArray;//检验下的分类数据
    private String[] reportTypeArray;//所有分类共同组成数据
    private TextView tv_page_index;
    /**
     * Holds whichever of cb_inspect or cb_examine was checked most recently and is not cleared on
     * uncheck. onChecked compares it by identity to know which sub-class list the TagGroup
     * currently holds.
     */
    private CheckBox classifyShowFlag;//控制点击是否显示对应的分类数据垂直下拉框
    /**
     * resetCheckBoxState walks this list to keep at most one of the five boxes checked.
     */
    private ArrayList<CheckBox> checkBoxeArray;//保证了CheckBoxes的唯一性，便于管理
    private LinearLayout ll_dr_des;
    private LinearLayout ll_mr_des;

    @Override
    public View creatView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout root's params are not resolved against
        // container.
        View v = inflater.inflate(R.layout.fragment_mr_photo_classify,null);
        return v;
    }

    @Override
    public void initWidget(View root) {
        // The list is kept across calls, and the contains checks below add each CheckBox instance
        // only once if initWidget runs again.
        if(null==checkBoxeArray){
            checkBoxeArray = new ArrayList<>();
        }
        expandablelayout = (ExpandableLayoutForPhotoClassify) root.findViewById(R.id.expandablelayout);
        pv_photoView = (PhotoView) root.findViewById(R.id.pv_photoView);
        cb_medical_record = (CheckBox) root.findViewById(R.id.cb_medical_record);
        if(!checkBoxeArray.contains(cb_medical_record)){
            checkBoxeArray.add(cb_medical_record);
        }
        cb_recipe = (CheckBox) root.findViewById(R.id.cb_recipe);
        if(!checkBoxeArray.contains(cb_recipe)){
            checkBoxeArray.add(cb_recipe);
        }
        cb_pathology = (CheckBox) root.findViewById(R.id.cb_pathology);
        if(!checkBoxeArray.contains(cb_pathology)){
            checkBoxeArray.add(cb_pathology);
        }
        cb_inspect = (CheckBox) root.findViewById(R.id.cb_inspect);
        if(!checkBoxeArray.contains(cb_inspect)){
            checkBoxeArray.add(cb_inspect);
        }
        cb_examine = (CheckBox) root.findViewById(R.id.cb_examine);
        if(!checkBoxeArray.contains(cb_examine)){
            checkBoxeArray.add(cb_examine);
        }
        tg_reclassify = (TagGroup) root.findViewById(R.id.tg_reclassify);
        tv_classify_result = (TextView) root.findViewById(R.id.tv_classify_result);
        tv_page_index = (TextView) root.findViewById(R.id.tv_page_index);
        ll_dr_des = (LinearLayout) root.findViewById(R.id.ll_dr_des);
        ll_mr_des = (LinearLayout) root.findViewById(R.id.ll_mr_des);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // A null bundle throws here, and the casts throw ClassCastException if either value is not
        // a String.
        Bundle bundle = getArguments();
        photoPath = (String) bundle.get("photoPath");
        pageIndex = (String)bundle.get("pageIndex");
        tv_page_index.setText(pageIndex);
        // Glide decodes the file asynchronously and scales it to fit inside the PhotoView, which
        // provides zooming.
        Glide.with(this).load(photoPath).fitCenter().into(pv_photoView);
        //检查、检验标签的初始样式
        setTagStyle(cb_inspect,"检查",R.color.mr_clssify_tag_normal,R.mipmap.report_classify_down,R.drawable.mr_classify_tag_normal);
        setTagStyle(cb_examine,"检验",R.color.mr_clssify_tag_normal,R.mipmap.report_classify_down,R.drawable.mr_classify_tag_normal);

        //刚进入界面，判断数据库中是否已经存在了此path的数据，没有则新建一条数据，其他更新数据都以此数据为基础
        if(null==dbHelper){
            dbHelper = new ReportClassifyDbHelper(context);
        }
        // An empty cursor means there is no row for this path yet, so one row with four empty
        // fields is inserted for the later updateByPath calls to work on.
        Cursor cursor = dbHelper.selectByPath(photoPath);
        if(null!=cursor){
            if(!cursor.moveToNext()){
                //数据库没有路径数据，则新建一条数据
                dbHelper.insert(photoPath,"","","","");
            }else{
                //已有数据，若存在不同路径的记录则新建一条数据
                while (cursor.moveToNext()){
                    // The moveToNext test above has already consumed the first row, so this loop
                    // reads from the second row onward and inserts a fresh row for each one whose
                    // path differs from photoPath.
                    String pathFromDb = cursor.getString(cursor.getColumnIndex("path"));
                    if(!TextUtils.isEmpty(pathFromDb)&&!pathFromDb.equals(photoPath)){
                        dbHelper.insert(photoPath,"","","","");
                    }
                }
            }
            // Runs only when the cursor is non-null; a null cursor skips both the insert and the
            // close.
            cursor.close();
        }
        // Fills the summary from whatever the database already holds, or shows 选择分类 for a fresh
        // empty row.
        updateClassifyResult();
        // These arrays feed the tag callbacks and initReclassify, and initReclassify reads tags by
        // child index, so the tag order in the resources matters.
        reportTypeArray = getResources().getStringArray(R.array.reportTypeArray);
        inspectAarray = getResources().getStringArray(R.array.inspectArray);
        examineArray = getResources().getStringArray(R.array.examineArray);
    }

    /**
     * 初始化分类开始选择的状态
     */
    private void initClassifyState(){
        // Scans the rows for the path. The first row whose type contains 病历, 处方 or 病理 checks that
        // box and ends the scan. Because listeners are already attached, setChecked(true) runs
        // onCheckedChanged, which clears the other boxes, rewrites the same type and refreshes the
        // summary.
        Cursor cursor = dbHelper.selectByPath(photoPath);
        if(null!=cursor){
            while (cursor.moveToNext()){
                String reportTypeName = cursor.getString(cursor.getColumnIndex("reportTypeName"));
                String reportClassName = cursor.getString(cursor.getColumnIndex("reportClassName"));
                if(!TextUtils.isEmpty(reportTypeName)){
                    if(reportTypeName.contains("病历")){
                        cb_medical_record.setChecked(true);
                        break;
                    }else  if(reportTypeName.contains("处方")){
                        cb_recipe.setChecked(true);
                        break;
                    }else  if(reportTypeName.contains("病理")){
                        cb_pathology.setChecked(true);
                        break;
                    }else  if(reportTypeName.contains("检查")){
                        // A 检查 row with a sub-class only grays the tag and does not check the box,
                        // so the panel stays closed and the scan moves on to later rows.
                        if(!TextUtils.isEmpty(reportClassName)){
                            //表明已经操作过分类了，标题显示选择的分类结果，而不是匹配的结果
                            setTagStyle(cb_inspect,"检查",R.color.mr_clssify_tag_text_color_unnormal,R.mipmap.report_classify_down_gray,R.drawable.mr_classify_tag_unnormal);
                        }
                        continue;
                    }else  if(reportTypeName.contains("检验")){
                        // Works like 检查, except that a 检验 row with no sub-class simply reaches the
                        // end of the loop body, and the scan goes on either way.
                        if(!TextUtils.isEmpty(reportClassName)){
                            //表明已经操作过分类了，标题显示选择的分类结果，而不是匹配的结果
                            setTagStyle(cb_examine,"检验",R.color.mr_clssify_tag_text_color_unnormal,R.mipmap.report_classify_down_gray,R.drawable.mr_classify_tag_unnormal);
                            continue;
                        }
                    }
                }
            }
            cursor.close();
        }
    }

    @Override
    public void setListener() {
        // All five boxes share this fragment as their listener, and onCheckedChanged dispatches on
        // the view id.
        cb_medical_record.setOnCheckedChangeListener(this);
        cb_recipe.setOnCheckedChangeListener(this);
        cb_pathology.setOnCheckedChangeListener(this);
        cb_inspect.setOnCheckedChangeListener(this);
        cb_examine.setOnCheckedChangeListener(this);
        tg_reclassify.setOnTagChangeListener(new TagGroup.OnTagChangeListener() {
            @Override
            public void onAppend(TagGroup tagGroup, String tag) {

            }

            @Override
            public void onDelete(TagGroup tagGroup, String tag) {

            }

            @Override
            public void onChecked(TagGroup tagGroup, String tag) {
                // Fires when a tag in the panel is selected. Both array lookups serve only as
                // membership tests and both always run, so the classifyShowFlag identity check is
                // what stops a tag that appears in both lists from being written under the wrong
                // type.
                Logger.i("================onChecked:"+tag);
                String[]  inspectTags = arrayIsContainsString(inspectAarray,tag);
                // Only write when the tags shown are those of 检查. classifyShowFlag records which
                // box was checked last.
                if(null!=inspectTags && null!=classifyShowFlag&& classifyShowFlag==cb_inspect){
                    // Writes type code "2" with 检查 and the tag in the last two fields, then closes
                    // the panel. Unchecking cb_inspect re-enters onCheckedChanged, and the gray
                    // style is applied last so it wins over any style set on that path.
                    dbHelper.updateByPath(photoPath,"2","检查",tag,tag);
                    expandablelayout.hide();
                    cb_inspect.setChecked(false);
                    setTagStyle(cb_inspect,"检查",R.color.mr_clssify_tag_text_color_unnormal,R.mipmap.report_classify_down_gray,R.drawable.mr_classify_tag_unnormal);

                }
                String[]  examineTags = arrayIsContainsString(examineArray,tag);
                if(null!=examineTags && null!=classifyShowFlag&& classifyShowFlag==cb_examine){
                    // Mirrors the 检查 branch above, using code "1" and 检验.
                    dbHelper.updateByPath(photoPath,"1","检验",tag,tag);
                    expandablelayout.hide();
                    cb_examine.setChecked(false);
                    setTagStyle(cb_examine,"检验",R.color.mr_clssify_tag_text_color_unnormal,R.mipmap.report_classify_down_gray,R.drawable.mr_classify_tag_unnormal);
                }

                //更新分类结果
                updateClassifyResult();
            }

            @Override
            public void cancleChecked(TagGroup tagGroup, String tag) {
                // Fires when the selected tag is deselected. Unlike onChecked there is no
                // classifyShowFlag check here, so a tag listed in both arrays runs both clearing
                // writes.
                Logger.i("=================cancleChecked:"+tag);
                String[]  inspectTags = arrayIsContainsString(inspectAarray,tag);
                if(null!=inspectTags){
                    // Passes code "2" with empty type and class, and the tag goes back to its
                    // normal arrow style. The panel is hidden after either branch, and also when
                    // neither branch matched.
                    dbHelper.updateByPath(photoPath,"2","","","");
                    //更新分类结果
                    updateClassifyResult();
                    setTagStyle(cb_inspect,"检查",R.color.mr_clssify_tag_normal,R.mipmap.report_classify_down,R.drawable.mr_classify_tag_normal);
                }
                String[]  examineTags = arrayIsContainsString(examineArray,tag);
                if(null!=examineTags){
                    dbHelper.updateByPath(photoPath,"1","","","");
                    //更新分类结果
                    updateClassifyResult();
                    setTagStyle(cb_examine,"检验",R.color.mr_clssify_tag_normal,R.mipmap.report_classify_down,R.drawable.mr_classify_tag_normal);
                }
                expandablelayout.hide();
            }

        });
        // Runs last so that restoring a saved 病历, 处方 or 病理 choice with setChecked passes through
        // the listener registered above and saves it again.
        initClassifyState();

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Called for user taps and for every programmatic setChecked that changes state, including
        // those from resetCheckBoxState, initClassifyState and the tag callbacks.
        switch (buttonView.getId()){
            case R.id.cb_medical_record:
                if(isChecked){//如果选中了，则其他的全不能选中
                    // resetCheckBoxState must run before the write. Unchecking a previously
                    // checked 病历, 处方 or 病理 box re-enters this method and writes empty fields,
                    // which would otherwise overwrite the new type.
                    resetCheckBoxState(cb_medical_record);
                    //病历
                    dbHelper.updateByPath(photoPath,"6","病历","","");
                }else {
                    // Unchecking any of these three boxes writes empty code, type and class, so
                    // the summary falls back to 选择分类 unless another row has data.
                    dbHelper.updateByPath(photoPath,"","","","");
                }
                //更新分类结果
                updateClassifyResult();
                break;
            case R.id.cb_recipe:
                if(isChecked){//如果选中了，则其他的全不能选中
                    resetCheckBoxState(cb_recipe);
                    //处方
                    dbHelper.updateByPath(photoPath,"5","处方","","");
                }else {
                    dbHelper.updateByPath(photoPath,"","","","");
                }
                //更新分类结果
                updateClassifyResult();
                break;
            case R.id.cb_pathology:
                if(isChecked){//如果选中了，则其他的全不能选中
                    resetCheckBoxState(cb_pathology);
                    //病理
                    dbHelper.updateByPath(photoPath,"4","病理","","");
                }else {
                    dbHelper.updateByPath(photoPath,"","","","");
                }
                //更新分类结果
                updateClassifyResult();
                break;
            case R.id.cb_inspect:
                if(isChecked){//如果选中了，则其他的全不能选中
                    // Example: if cb_examine is checked, resetCheckBoxState unchecks it. Its
                    // branch sees the panel open and cb_inspect already checked, so it restyles 检验
                    // without hiding the panel, which stays open while initReclassify swaps in the
                    // inspect tags.
                    resetCheckBoxState(cb_inspect);
                    //检查
                    setTagStyle(cb_inspect,"检查",R.color.mr_clssify_tag_normal,R.mipmap.report_classify_up,R.drawable.mr_classify_tag_transition);
                    // The two description rows are shown only under 检查 and are hidden under 检验.
                    ll_dr_des.setVisibility(View.VISIBLE);
                    ll_mr_des.setVisibility(View.VISIBLE);
                    initReclassify(R.id.cb_inspect);
                    classifyShowFlag = cb_inspect;
                }
                // show() only when closed. classifyShowFlag follows the checked box, and onChecked
                // tests it before writing.
                if(isChecked&&!expandablelayout.isOpened()){
                    expandablelayout.show();
                }else if(!isChecked&&expandablelayout.isOpened()){
                    // Closing while the panel is open restores the normal down-arrow style, and
                    // the panel is hidden only when 检验 is not the box taking over.
                    setTagStyle(cb_inspect,"检查",R.color.mr_clssify_tag_normal,R.mipmap.report_classify_down,R.drawable.mr_classify_tag_normal);
                    if(!cb_examine.isChecked()){//如果关闭的时候，检验按钮也没有选中，则立马关闭垂直布局的下拉框
                        expandablelayout.hide();
                    }
                }
                break;
            case R.id.cb_examine:
                if(isChecked){//如果选中了，则其他的全不能选中
                    resetCheckBoxState(cb_examine);
                    //检验
                    setTagStyle(cb_examine,"检验",R.color.mr_clssify_tag_normal,R.mipmap.report_classify_up,R.drawable.mr_classify_tag_transition);
                    ll_dr_des.setVisibility(View.GONE);
                    ll_mr_des.setVisibility(View.GONE);
                    initReclassify(R.id.cb_examine);
                    classifyShowFlag = cb_examine;
                }
                // Mirrors the 检查 handling, with cb_inspect as the box that may be taking over the
                // open panel.
                if(isChecked&&!expandablelayout.isOpened()){
                    expandablelayout.show();
                }else if(!isChecked&&expandablelayout.isOpened()){
                    setTagStyle(cb_examine,"检验",R.color.mr_clssify_tag_normal,R.mipmap.report_classify_down,R.drawable.mr_classify_tag_normal);
                    if(!cb_inspect.isChecked()){//如果关闭的时候，检查按钮也没有选中，则立马关闭垂直布局的下拉框
                        expandablelayout.hide();
                    }
                }
                break;
        }
    }

    /**
     * 作用  :将CheckBox的样式设置为Tag的样式
     */
    private void setTagStyle(CheckBox button,String text,int textColor,int rightBot,int backGroud){
        // The label must be exactly two characters. For "检查" the text is "检查 bot": the color span
        // covers indices 0–1, index 2 is the space, and the image span replaces "bot" at 3–5 with
        // the arrow drawable.
        button.setBackgroundResource(backGroud);
        Drawable drawable= getResources().getDrawable(rightBot);
        // The bounds are 12dp by 6dp converted to pixels, for example 24 by 12 px at density 2.0.
        // Without setBounds the drawable keeps empty bounds and the span would draw nothing.
        drawable.setBounds(0, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12.0f, getResources().getDisplayMetrics()),(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6.0f, getResources().getDisplayMetrics())); //设置图片大小
        SpannableString spannableString = new SpannableString(text+" bot");
        // 设置字体颜色
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(textColor)), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // 设置图片，
        spannableString.setSpan(new VerticalImageSpan(drawable), 3, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        button.setText(spannableString);
        button.setMovementMethod(LinkMovementMethod.getInstance());
    }

    //重新分类整体样式的初始化
    private void initReclassify(int checkId){
        // Reads type and class from the first row whose path equals photoPath. If no row matches,
        // both stay empty and no tag is preselected.
        Cursor cursor = dbHelper.selectByPath(photoPath);
        String reportTypeName="";
        String reportClassName="";
        String pathFromDb="";
        if(null!=cursor){
            while (cursor.moveToNext()){
                pathFromDb = cursor.getString(cursor.getColumnIndex("path"));
                if(!TextUtils.isEmpty(pathFromDb)&&pathFromDb.equals(photoPath)){
                    //找到对应的数据了
                    reportTypeName = cursor.getString(cursor.getColumnIndex("reportTypeName"));
                    reportClassName = cursor.getString(cursor.getColumnIndex("reportClassName"));
                    break;
                }
            }
            cursor.close();
        }
        switch (checkId){
            case R.id.cb_inspect://检查
                // The tag list is rebuilt on every open, so children follow array order. The fixed
                // indices below assume the inspect array lists 超声, DR, CT, MR, 消化内镜 and 其他 in that
                // order.
                tg_reclassify.removeAllTag();
                for(String tag:inspectAarray){
                    tg_reclassify.appendTag(tag);
                }
                if(!TextUtils.isEmpty(reportClassName)){
                    //超声
                    if(reportClassName.contains("超声")){
                        TagGroup.TagView tagView = (TagGroup.TagView)tg_reclassify.getChildAt(0);
                        tagView.setChecked(true);
                        //DR
                    }else if(reportClassName.contains("DR")){
                        TagGroup.TagView tagView = (TagGroup.TagView)tg_reclassify.getChildAt(1);
                        tagView.setChecked(true);
                        //CT
                    }else if(reportClassName.contains("CT")){
                        TagGroup.TagView tagView = (TagGroup.TagView)tg_reclassify.getChildAt(2);
                        tagView.setChecked(true);
                        //MR
                    }else if(reportClassName.contains("MR")){
                        TagGroup.TagView tagView = (TagGroup.TagView)tg_reclassify.getChildAt(3);
                        tagView.setChecked(true);
                        //消化内镜
                    }else if(reportClassName.contains("消化内镜")){
                        TagGroup.TagView tagView = (TagGroup.TagView)tg_reclassify.getChildAt(4);
                        tagView.setChecked(true);
                        //其他
                    }else if(reportClassName.contains("其他")&&reportTypeName.contains("检查")){
                        TagGroup.TagView tagView = (TagGroup.TagView)tg_reclassify.getChildAt(5);
                        tagView.setChecked(true);
                    }
                }
                break;
            case R.id.cb_examine://检验
                // Uses the same scheme for the examine list, with indices 0 to 5 assumed to hold
                // 血, 细菌培养, 尿液, 粪便, 分泌物 and 其他.
                tg_reclassify.removeAllTag();
                for(String tag:examineArray){
                    tg_reclassify.appendTag(tag);
                }
                if(!TextUtils.isEmpty(reportClassName)){
                    //血
                    if(reportClassName.contains("血")){
                        TagGroup.TagView tagView = (TagGroup.TagView)tg_reclassify.getChildAt(0);
                        tagView.setChecked(true);
                        //细菌培养
                    }else if(reportClassName.contains("细菌培养")){
                        TagGroup.TagView tagView = (TagGroup.TagView)tg_reclassify.getChildAt(1);
                        tagView.setChecked(true);
                        //尿液
                    }else if(reportClassName.contains("尿液")){
                        TagGroup.TagView tagView = (TagGroup.TagView)tg_reclassify.getChildAt(2);
                        tagView.setChecked(true);
                        //粪便
                    }else if(reportClassName.contains("粪便")){
                        TagGroup.TagView tagView = (TagGroup.TagView)tg_reclassify.getChildAt(3);
                        tagView.setChecked(true);
                        //分泌物
                    }else if(reportClassName.contains("分泌物")){
                        TagGroup.TagView tagView = (TagGroup.TagView)tg_reclassify.getChildAt(4);
                        tagView.setChecked(true);
                        //其他
                    }else if(reportClassName.contains("其他")&&reportTypeName.contains("检验")){
                        TagGroup.TagView tagView = (TagGroup.TagView)tg_reclassify.getChildAt(5);
                        tagView.setChecked(true);
                    }
                }

                break;
        }
    }

    //重置剩余四个CheckBox的点击状态
    private void resetCheckBoxState(CheckBox nowChecked){
        // Unchecking a checked box fires onCheckedChanged for it, which does its own cleanup.
        // Boxes that are already unchecked get no event, so 检查 and 检验 are restyled here directly
        // to clear any gray or expanded look.
        for (CheckBox cb:checkBoxeArray){
            if(cb!=nowChecked){
                if(cb.isChecked()){
                    cb.setChecked(false);
                }else{
                    //未选中的检查、检验恢复普通样式
                    if(cb==cb_inspect && !cb_inspect.isChecked()){
                        setTagStyle(cb_inspect,"检查",R.color.mr_clssify_tag_normal,R.mipmap.report_classify_down,R.drawable.mr_classify_tag_normal);
                    }else if(cb==cb_examine && !cb_examine.isChecked()){
                        setTagStyle(cb_examine,"检验",R.color.mr_clssify_tag_normal,R.mipmap.report_classify_down,R.drawable.mr_classify_tag_normal);
                    }
                }

            }
        }
    }
    
    //分类数据改变，更新分类结果
    private void updateClassifyResult(){
        // Joins each row's type and '_'-prefixed class across all rows for the path. For example,
        // a row with 检查 and CT gives "检查_CT", and a row with only 病历 gives "病历".
        String classifyResult = "";
        Cursor cursor = dbHelper.selectByPath(photoPath);
        if(null!=cursor){
            while (cursor.moveToNext()){
                String reportTypeName = cursor.getString(cursor.getColumnIndex("reportTypeName"));
                String reportClassName = cursor.getString(cursor.getColumnIndex("reportClassName"));
                if(!TextUtils.isEmpty(reportTypeName)){
                    classifyResult += reportTypeName;
                }
                if(!TextUtils.isEmpty(reportClassName)){
                    reportClassName = "_"+reportClassName;
                    classifyResult += reportClassName;
                }
            }
            if(TextUtils.isEmpty(classifyResult)){
                //没有分类结果
                classifyResult = "选择分类";
            }
            // Set only when the cursor is non-null, so a null cursor leaves the previous summary
            // on screen.
            tv_classify_result.setText(classifyResult);

            cursor.close();
        }
    }

    //判断一个数组中是否包含某一个指定的字符串
    private String[] arrayIsContainsString(String[] arrays,String target){
        // Returns the input array itself as a found marker, or null when the target is absent, and
        // callers only null-check the result. A null target never matches, and a null arrays
        // argument throws.
        for (String item:arrays) {
            if(item.equals(target)){
                return arrays;
            }
        }
        return null;
    }

    /**
     * 释放SQLiteDatabase资源
     */
    @Override
    public void onPause() {
        super.onPause();
        // Runs on every pause. The helper object is kept, so queries made after resume go through
        // this same instance again.
        dbHelper.close();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        //解除图片的回调
        if(null!=pv_photoView && null!=pv_photoView.getDrawable()){
            // Clearing the callback detaches the drawable from the view, so a drawable that
            // outlives the view does not keep it referenced through its callback.
            pv_photoView.getDrawable().setCallback(null);
        }
    }
}
