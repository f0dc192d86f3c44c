/*
 * Lets the user build a list of diagnosis tags and hand it back to the calling screen. The
 * starting tags come from the "resultList" intent extra. A background task reads the disease
 * dictionary from the local database to fill the list of common diseases. A search box matches
 * typed text against disease names and input codes, or offers to create a free-text tag when
 * nothing matches. The chosen tags are kept in resultList alongside the tag group, and the right
 * title button returns them with result code 4151. initData relies on the view fields that
 * initWidget binds.
 */
package com.landatro.chaoyangmrb.mr.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.landatro.chaoyangmrb.R;
import com.landatro.chaoyangmrb.common.base.BaseActivity;
import com.landatro.chaoyangmrb.common.db.DbService;
import com.landatro.chaoyangmrb.common.view.CustomedDialog;
import com.landatro.chaoyangmrb.common.view.TagGroup;
import com.landatro.chaoyangmrb.common.view.TitleBarView;
import com.landatro.chaoyangmrb.home.adapter.SearchListAdapter;
import com.landatro.chaoyangmrb.others.vo.Disease;
import com.landatro.chaoyangmrb.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class DiagnoseResultActivity extends BaseActivity implements View.OnClickListener {
    private TitleBarView titleBar;
    private TextView tv_diagnose_private;
    private TextView tv_diagnose_public;
    private TagGroup selected_taggroup;
    private TextView tv_blank_diagnose;
    private ListView lv_taggroup_public;
    private SearchView search_view;
    private ListView sv_list;
    private SearchListAdapter diseaseAdapter;
    private LinearLayout content_layout;
    private ScrollView sl_root_view;
    private CustomedDialog dialog;
    /**
     * Dictionary read by SyncLoadDiagnosisTask; null until the task finishes. The search loop
     * reaches it only through diagnoseTagInputList, which stays empty until then.
     */
    private ArrayList<Disease> diagnoseDictList;
    /**
     * Filled in the same loop as diagnoseTagInputList, so position i in both lists describes
     * diagnoseDictList entry i.
     */
    private ArrayList<String> diagnoseTagNameList = new ArrayList<String>();
    private ArrayList<String> diagnoseTagInputList = new ArrayList<String>();

    /**
     * Tags chosen so far and the list sent back on finish; onDelete and both add paths keep it in
     * step with selected_taggroup.
     */
    private ArrayList<String> resultList = new ArrayList<String>();
    private ArrayList<String> searchResultList;
    /**
     * Text of the prompt row shown when a query has no matches; a click on a row equal to it
     * creates createTagName, the raw query, instead.
     */
    private String createTag;
    private String createTagName;


    @Override
    protected int getLayoutView() {
        return R.layout.activity_diagnose_result;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initData creates diseaseAdapter and starts the dictionary load; the two calls after it
        // only attach handlers, which read these fields when events arrive.
        initData();
        initSearchView();
        initListener();

    }


    @Override
    public void initWidget() {
        titleBar = (TitleBarView) findViewById(R.id.title_bar);
        selected_taggroup = (TagGroup) findViewById(R.id.allergic_taggroup_private);
        tv_diagnose_private = (TextView) findViewById(R.id.tv_allergy_private);
        tv_diagnose_public = (TextView) findViewById(R.id.tv_allergy_public);
        tv_blank_diagnose = (TextView) findViewById(R.id.tv_blank_allergy);
        search_view = (SearchView) findViewById(R.id.search_view);
        sv_list = (ListView) findViewById(R.id.sv_list);
        lv_taggroup_public = (ListView) findViewById(R.id.lv_taggroup_public);
        content_layout = (LinearLayout) findViewById(R.id.content_layout);
        sl_root_view = (ScrollView) findViewById(R.id.sl_root_view);
    }


    private void initData() {
        // This local shadows the field; it is copied into this.resultList below so the activity
        // keeps and edits its own list.
        ArrayList<String> resultList = getIntent().getStringArrayListExtra("resultList");
        titleBar.setTitleText("诊断结果");
        titleBar.setBtnLeft(R.mipmap.nav_back);
        titleBar.setBtnRight(R.mipmap.finish);
        tv_blank_diagnose.setText("暂无诊断");
        tv_diagnose_private.setText("已选诊断");
        tv_diagnose_public.setText("高发疾病库");
        lv_taggroup_public.setVisibility(View.VISIBLE);

        // A missing or empty extra shows the "no diagnosis" label and hides the tag group instead.
        if (resultList != null && resultList.size() != 0) {
            tv_blank_diagnose.setVisibility(View.GONE);
            this.resultList.addAll(resultList);
            for (String s : this.resultList) {
                selected_taggroup.appendTag(s);
            }
        } else {
            tv_blank_diagnose.setVisibility(View.VISIBLE);
            selected_taggroup.setVisibility(View.GONE);
        }
        diseaseAdapter = new SearchListAdapter(this);
        lv_taggroup_public.setAdapter(diseaseAdapter);
        // The common-disease list stays empty until this task's onPostExecute sets its data.
        new SyncLoadDiagnosisTask().execute();

    }

    private void initListener() {
        titleBar.getBtnLeft().setOnClickListener(this);
        titleBar.getBtnRight().setOnClickListener(this);

        // A row in the common-disease list adds its name through the same duplicate-checked path
        // as any other pick.
        lv_taggroup_public.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String clickItem = (String) diseaseAdapter.getItem(position);
                addToselectedTagGroup(clickItem);

            }
        });

        // Only deletions matter here; appends are tracked by the code that calls appendTag.
        selected_taggroup.setOnTagChangeListener(new TagGroup.OnTagChangeListener() {
            @Override
            public void onAppend(TagGroup tagGroup, String tag) {

            }

            @Override
            public void onDelete(TagGroup tagGroup, String tag) {
                resultList.remove(tag);
                // The last tag has gone, so the blank label replaces the now-empty group.
                if (resultList.size() == 0) {
                    selected_taggroup.setVisibility(View.GONE);
                    tv_blank_diagnose.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onChecked(TagGroup tagGroup, String tag) {

            }

            @Override
            public void cancleChecked(TagGroup tagGroup, String tag) {

            }
        });

    }

    /**
     * Adds a tag only if resultList does not already hold it. A size of 1 after adding means the
     * group was empty, so it is shown. For example, picking "A" on an empty list gives size 1 and
     * swaps the label for the group; picking "B" next gives size 2 and leaves visibility alone.
     */
    private void addToselectedTagGroup(String clickItem) {
        if (!resultList.contains(clickItem)) {
            resultList.add(clickItem);
            selected_taggroup.appendTag(clickItem);
            if (resultList.size() == 1) {
                tv_blank_diagnose.setVisibility(View.GONE);
                selected_taggroup.setVisibility(View.VISIBLE);
            }
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_btn_left:
                // Hides the keyboard before finishing so it does not stay up over the previous
                // screen.
                ToastUtils.hideSoftInputForced(search_view);
                finish();
                break;
            case R.id.title_btn_right:
                ToastUtils.hideSoftInputForced(search_view);
                Intent intent = new Intent();
                // The selection goes back under the same "resultList" key that initData reads, so
                // the caller can pass it in again next time.
                intent.putStringArrayListExtra("resultList", resultList);
                setResult(4151, intent);
                finish();
                break;
        }
    }


    private void initSearchView() {

        // Search results use their own adapter, separate from the common-disease list.
        final SearchListAdapter searchListAdapter = new SearchListAdapter(this);
        sv_list.setAdapter(searchListAdapter);
        setSearchView(search_view);
        search_view.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                // A non-empty query swaps the main content for the result list; clearing the query
                // swaps it back.
                if (!TextUtils.isEmpty(newText)) {
                    sv_list.setVisibility(View.VISIBLE);
                    content_layout.setVisibility(View.INVISIBLE);
                    sl_root_view.setVisibility(View.INVISIBLE);

                    // A fresh list is built on every change, so results never carry over from an
                    // earlier query.
                    searchResultList = new ArrayList<String>();
                    searchResultList.clear();
                    for (String tagName : diagnoseTagNameList) {
                        if (tagName != null && tagName.contains(newText)) {
                            searchResultList.add(tagName);
                        }
                    }

                    // Input-code matches are turned back into display names. Index i is valid in
                    // diagnoseDictList because both lists were filled in one loop.
                    for (int i = 0; i < diagnoseTagInputList.size(); i++) {
                        String tagInput = diagnoseTagInputList.get(i);
                        if (tagInput.contains(newText)) {
                            Disease disease = diagnoseDictList.get(i);
                            String tagName = disease.getNameByInput(tagInput);
                            if (tagName != null) {
                                searchResultList.add(tagName);
                            }
                        }
                    }

                    // With no matches, the only row becomes the create prompt. For example, typing
                    // "abc" with nothing found shows that prompt and sets createTagName to "abc".
                    if (searchResultList == null || searchResultList.size() == 0) {
                        createTag = "没有包含" + "\"" + newText + "\"" + "的诊断结果，点击创建";
                        createTagName = newText;
                        searchResultList.add(createTag);

                    }

                    searchListAdapter.setData(searchResultList);

                } else {
                    sv_list.setVisibility(View.GONE);
                    content_layout.setVisibility(View.VISIBLE);
                    sl_root_view.setVisibility(View.VISIBLE);
                }

                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }
        });

        sv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows are plain strings, so the prompt row is recognised by equality with
                // createTag.
                String tag = (String) searchListAdapter.getItem(position);
                // Duplicates are checked against the tags currently shown in the group, not
                // against resultList. For the prompt row the typed text is what is checked.
                String[] oldTags = selected_taggroup.getTags();
                List<String> oldTagList = new ArrayList<String>();
                for (String oldTag : oldTags) {
                    oldTagList.add(oldTag);
                }
                if (!oldTagList.contains(tag.equals(createTag) ? createTagName : tag)) {
                    if (tag.equals(createTag)) {
                        selected_taggroup.appendTag(createTagName);
                        resultList.add(createTagName);
                        // Here emptiness is judged from the tag group's child count rather than
                        // from resultList.
                        if (selected_taggroup.getChildCount() == 1) {
                            tv_blank_diagnose.setVisibility(View.GONE);
                            selected_taggroup.setVisibility(View.VISIBLE);
                        }
                    } else {
                        selected_taggroup.appendTag(tag);
                        resultList.add(tag);

                        if (selected_taggroup.getChildCount() == 1) {
                            tv_blank_diagnose.setVisibility(View.GONE);
                            selected_taggroup.setVisibility(View.VISIBLE);
                        }
                    }
                }

                // The search list closes after any click, whether or not a tag was added.
                sv_list.setVisibility(View.GONE);
                content_layout.setVisibility(View.VISIBLE);
                sl_root_view.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Keeps the search field expanded with no submit button. It restyles the inner text field and
     * magnifier icon, found by their framework ids, and colours the hint through an HTML font tag.
     */
    private void setSearchView(SearchView search_view) {
        search_view.setIconifiedByDefault(false);
        search_view.setSubmitButtonEnabled(false);
        SearchView.SearchAutoComplete textView = (SearchView.SearchAutoComplete) search_view.findViewById(R.id.search_src_text);
        ImageView image = (ImageView) search_view.findViewById(R.id.search_mag_icon);
        image.setImageResource(R.mipmap.search);
        textView.setTextColor(this.getResources().getColor(R.color.textcolor_light));
        textView.setTextSize(13f);
        search_view.setQueryHint(Html.fromHtml("<font color = #8da0ad>" + "搜索或创建诊断结果" + "</font>"));
    }


    /**
     * Shows a wait dialog, reads the disease list off the main thread, then fills the parallel
     * name and input lists on the main thread. doInBackground returns only true, so the fill
     * branch runs whenever the task completes.
     */
    private class SyncLoadDiagnosisTask extends AsyncTask<Object, Object, Boolean> {
        public SyncLoadDiagnosisTask() {
            super();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // One dialog is created and reused if the task runs again.
            if (dialog == null) {
                dialog = CustomedDialog.getWaitInstance(DiagnoseResultActivity.this, "");
            }
            dialog.show();
        }


        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            if (dialog != null) {
                dialog.dismiss();
            }
            if (aBoolean) {
                // Both lists are cleared first so that a repeated load does not duplicate entries
                // or break the index pairing.
                diagnoseTagNameList.clear();
                diagnoseTagInputList.clear();
                for (int i = 0; i < diagnoseDictList.size(); i++) {
                    String tagName = diagnoseDictList.get(i).getDiseaseName();
                    String tagInput = diagnoseDictList.get(i).getDiseaseInput();
                    diagnoseTagNameList.add(tagName);
                    diagnoseTagInputList.add(tagInput);
                }
                diseaseAdapter.setData(diagnoseTagNameList);
            }
        }

        @Override
        protected Boolean doInBackground(Object... objects) {
            // Runs on the worker thread and assigns a shared field, which onPostExecute reads on
            // the main thread after this returns.
            diagnoseDictList = (ArrayList<Disease>) DbService.getInstance(DiagnoseResultActivity.this).getDiseaseList();
            return true;
        }
    }

}
