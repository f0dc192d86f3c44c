/*
 * Lets the user edit the current family member's allergy tags. Existing tags come from the
 * HealthArchives extra, and the common tags come from the local ALLERGIC_TAG dictionary. Tags can
 * be chosen by checking a common tag, by picking a search hit, or by creating a new tag from the
 * search text. Removing a tag from the upper group unchecks it below. The shared maps and lists
 * track which of the member's existing relations must be deleted. On confirm, the activity either
 * returns the plain tag names to its caller or posts only the changes (additions and deletions) to
 * the server.
 */
package com.landatro.chaoyangmrb.home.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.landatro.chaoyangmrb.MainApplication;
import com.landatro.chaoyangmrb.R;
import com.landatro.chaoyangmrb.common.Constant;
import com.landatro.chaoyangmrb.common.base.BaseActivity;
import com.landatro.chaoyangmrb.common.db.DbService;
import com.landatro.chaoyangmrb.common.enums.DictType;
import com.landatro.chaoyangmrb.common.enums.OperateType;
import com.landatro.chaoyangmrb.common.http.BaseEntry;
import com.landatro.chaoyangmrb.common.http.BaseEntryResponse;
import com.landatro.chaoyangmrb.common.http.HttpHelper;
import com.landatro.chaoyangmrb.common.http.UrlWrapper;
import com.landatro.chaoyangmrb.common.view.TagGroup;
import com.landatro.chaoyangmrb.common.view.TitleBarView;
import com.landatro.chaoyangmrb.home.adapter.SearchListAdapter;
import com.landatro.chaoyangmrb.home.vo.HealthArchives;
import com.landatro.chaoyangmrb.home.vo.TagRelation;
import com.landatro.chaoyangmrb.others.vo.Dict;
import com.landatro.chaoyangmrb.utils.CacheUtils;
import com.landatro.chaoyangmrb.utils.DictUtil;
import com.landatro.chaoyangmrb.utils.StringUtil;
import com.landatro.chaoyangmrb.utils.ToastUtils;
import com.orhanobut.logger.Logger;
import com.dorredor.frame.utils.SoftInputUtils;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 过敏史
 */
public class AllergyHistoryActivity extends BaseActivity implements
        View.OnClickListener {

    private TitleBarView titleBar;
    private TagGroup selected_taggroup; // 已选中过敏史标签集合
    private TagGroup allergic_taggroup; // 所有过敏史标签集合
    private TextView tv_allergy_private;// 隐私：当前成员的过敏史
    private TextView tv_allergy_public;// 公共：常见的过敏史
    private TextView tv_blank_allergy;

    /**
     * The member's existing relations from the archive; stays empty when no archive was passed,
     * and may become null if the archive holds no allergic list.
     */
    private ArrayList<TagRelation> allergics = new ArrayList<>();
    /**
     * Tag name to existing relation. A selected name found here already exists on the server, so
     * it is never sent as an ADD.
     */
    private Map<String, TagRelation> tagRelationMap = new HashMap<>();
    /**
     * Existing relations the user has removed; each becomes a DELETE entry. Re-selecting such a
     * tag takes it back out, so removing then re-adding an existing tag sends nothing for it.
     */
    private List<TagRelation> deleteTagRelation = new ArrayList<>();//保存待删除的对象
    private HealthArchives healthArchives;

    /**
     * Index-aligned with allergyDictList and with the tag positions in allergic_taggroup, so index
     * i in any of them refers to the same dictionary entry.
     */
    private ArrayList<String> allergyTagNameList = new ArrayList<>();// 过敏史标签集合
    private ArrayList<String> allergyTagInputList = new ArrayList<>();// 过敏史标签输入码集合
    private ArrayList<String> searchResultList;
    private InputMethodManager imm;
    private SearchView search_view;

    private ListView sv_list;
    private ArrayList<Dict> allergyDictList;
    /**
     * Full text of the "create" row shown when a search has no hits; item clicks are compared
     * against it to recognise that row, while createTagName keeps the raw query.
     */
    private String createTag;
    private String createTagName;
    /**
     * Taken from the "isRequestServer" extra. When false, both title buttons hand the selected
     * names back through setResult instead of calling the server.
     */
    private boolean isEditFlag = true;

    @Override
    protected int getLayoutView() {
        return R.layout.activity_edit_allergy;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views are bound before intData fills them. Listeners are attached last, so the tags
        // checked during setup run with no change listener attached.
        super.onCreate(savedInstanceState);
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        intView();
        intData();
        initSearchView();
        intListener();
    }

    @Override
    public void initWidget() {

    }

    private void intView() {
        titleBar = (TitleBarView) findViewById(R.id.title_bar);
        selected_taggroup = (TagGroup) findViewById(R.id.allergic_taggroup_private);
        allergic_taggroup = (TagGroup) findViewById(R.id.allergic_taggroup_public);
        tv_allergy_private = (TextView) findViewById(R.id.tv_allergy_private);
        tv_allergy_public = (TextView) findViewById(R.id.tv_allergy_public);
        tv_blank_allergy = (TextView) findViewById(R.id.tv_blank_allergy);
        search_view = (SearchView) findViewById(R.id.search_view);
        sv_list = (ListView) findViewById(R.id.sv_list);
    }

    private void intData() {

        Intent intent = getIntent();
        healthArchives = (HealthArchives) intent.getSerializableExtra("healthArchives");
        isEditFlag = intent.getBooleanExtra("isRequestServer", true);

        // Reads the dictionary from the local database only. If it is empty, a sync is started,
        // but this screen keeps its empty list until it is opened again.
        allergyDictList = new ArrayList<>(DbService.getInstance(this)
                .getDictListByType(DictType.ALLERGIC_TAG.getType()));
        if (allergyDictList.isEmpty()) {
            DictUtil dictUtil = DictUtil.getInstance(this);
            dictUtil.syncDictData(DictType.ALLERGIC_TAG,
                    CacheUtils.getDictUpdateStatus(this, DictType.ALLERGIC_TAG));
        }

        titleBar.setTitleText("过敏史");
        titleBar.setBtnLeft(R.mipmap.nav_back);
        titleBar.setBtnRight(R.mipmap.finish);

        allergics.clear();
        if (healthArchives != null) {

            tagRelationMap.clear();
            deleteTagRelation.clear();// 清空待删除数据

            String displayName = MainApplication.getCurrentMemberName();
            tv_allergy_private.setText(displayName + "的过敏史");
            // Tag names are the keys of tagRelationMap, so two relations with the same name keep
            // only the later one in the map.
            allergics = (ArrayList<TagRelation>) healthArchives.getAllergic();

            if (allergics == null || allergics.size() == 0) {
                tv_blank_allergy.setVisibility(View.VISIBLE);
                selected_taggroup.setVisibility(View.GONE);
            } else {
                tv_blank_allergy.setVisibility(View.GONE);
                selected_taggroup.setVisibility(View.VISIBLE);
                // 个人过敏史
                for (int i = 0; i < allergics.size(); i++) {
                    String tagName = allergics.get(i).getTagName();
                    selected_taggroup.appendTag(tagName);
                    tagRelationMap.put(tagName, allergics.get(i));
                }
            }
        }

        allergyTagNameList.clear();
        allergyTagInputList.clear();

        // Appending in dictionary order is what keeps the positions in allergic_taggroup equal to
        // the indexes in the two name and input lists.
        for (int dictIndex = 0; dictIndex < allergyDictList.size(); dictIndex++) {
            String tagName = allergyDictList.get(dictIndex).getDictName();
            String tagInput = allergyDictList.get(dictIndex).getDictInput();
            allergic_taggroup.appendTag(tagName);
            allergyTagNameList.add(tagName);
            allergyTagInputList.add(tagInput);
        }

        if (allergics != null) {
            for (int i = 0; i < allergics.size(); i++) {
                String tagName = allergics.get(i).getTagName();
                // Marks the member's existing tags in the common group by looking up each name's
                // dictionary index.
                int tagIndex = allergyTagNameList.indexOf(tagName);
                allergic_taggroup.setTagViewChecked(tagIndex);
            }
        }
    }

    private void intListener() {
        titleBar.getBtnLeft().setOnClickListener(this);
        titleBar.getBtnRight().setOnClickListener(this);
        allergic_taggroup.setOnTagChangeListener(new TagGroup.OnTagChangeListener() {

            @Override
            public void onAppend(TagGroup tagGroup, String tag) {

            }

            @Override
            public void onDelete(TagGroup tagGroup, String tag) {

            }

            @Override
            public void onChecked(TagGroup tagGroup, String tag) {
                // Checking a common tag mirrors it into the selected group, and cancels a pending
                // delete if the tag was an existing relation.
                selected_taggroup.appendTag(tag);

                if (tagRelationMap.containsKey(tag)) {
                    deleteTagRelation.remove(tagRelationMap.get(tag));
                }

                // A count of one means the group has just gone from empty to non-empty, so the
                // blank hint is swapped for the group.
                if (selected_taggroup.getChildCount() == 1) {
                    tv_blank_allergy.setVisibility(View.GONE);
                    selected_taggroup.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void cancleChecked(TagGroup tagGroup, String tag) {
                // Unchecking removes the tag from the selected group. An existing relation is
                // queued for deletion, and a tag that is new in this session simply disappears.
                selected_taggroup.removeTag(tag);

                if (tagRelationMap.containsKey(tag)) {
                    deleteTagRelation.add(tagRelationMap.get(tag));
                }

                // 过敏史的Group置为空，显示个人中还没有过敏史
                if (selected_taggroup.getChildCount() == 0) {
                    selected_taggroup.setVisibility(View.GONE);
                    tv_blank_allergy.setVisibility(View.VISIBLE);
                }
            }
        });

        // 个人过敏史的Group删除
        selected_taggroup.setOnTagChangeListener(new TagGroup.OnTagChangeListener() {

            @Override
            public void onAppend(TagGroup tagGroup, String tag) {

            }

            @Override
            public void onDelete(TagGroup tagGroup, String tag) {
                // Finds the same tag in the common group by its dictionary index and unchecks it.
                // The index is -1 for tags that are not in the dictionary.
                int position = allergyTagNameList.indexOf(tag);
                // 取消上方所有标签组中标签的选中
                allergic_taggroup.setTagViewUnChecked(position);
                // 过敏史的Group置为空，显示个人中还没有过敏史
                if (tagGroup.getChildCount() == 0) {
                    tagGroup.setVisibility(View.GONE);
                    tv_blank_allergy.setVisibility(View.VISIBLE);
                }

                // Only relations that came from the archive need a DELETE; tags added in this
                // session just vanish from the selected group.
                if (tagRelationMap.containsKey(tag)) {
                    deleteTagRelation.add(tagRelationMap.get(tag));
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_btn_left:
                SoftInputUtils.hideSoftInputForced(this, v);
                // Back also returns the current selection when the screen is not saving to the
                // server, but with result code 1 rather than the confirm code.
                if (!isEditFlag) {
                    Intent mIntent = new Intent();
                    Bundle bundle = new Bundle();
                    // tagSelectTmp is a reused buffer, so it is cleared to drop names left from an
                    // earlier click.
                    tagSelectTmp.clear();
                    for (String str : selected_taggroup.getTags()) {
                        tagSelectTmp.add(str);
                    }
                    bundle.putSerializable("tags", tagSelectTmp);
                    mIntent.putExtras(bundle);
                    setResult(1, mIntent);
                }
                finish();
                break;

            case R.id.title_btn_right:
                SoftInputUtils.hideSoftInputForced(this, v);
                if (!isEditFlag) {
                    Intent mIntent = new Intent();
                    Bundle bundle = new Bundle();
                    tagSelectTmp.clear();
                    for (String str : selected_taggroup.getTags()) {
                        tagSelectTmp.add(str);
                    }
                    bundle.putSerializable("tags", tagSelectTmp);
                    mIntent.putExtras(bundle);
                    // Confirm without a server round trip returns the selected names under "tags"
                    // with result code 0x1018 (4120) and finishes at once.
                    setResult(0x1018, mIntent);
                    finish();
                    return;
                }
                // In server mode the screen stays open until the request reports success.
                submitTagInfoToServer();

                break;

            default:
                break;
        }
    }

    private void submitTagInfoToServer() {

        try {
            String userId = MainApplication.getCurrentUserId();
            String pid = MainApplication.getCurrentPid();
            // Without a logged-in user and current member id, nothing is sent and the screen stays
            // open.
            if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(pid)) {
                return;
            }
            JSONObject json = new JSONObject();

            json.put("userId", userId);
            json.put("pid", pid);
            // The member id is also sent as stickId, with stickObj 0 and tagType 3. The tags array
            // carries only the changes built by getTagArray.
            json.put("stickId", pid);
            json.put("stickObj", 0);
            json.put("tagType", 3);
            json.put("tags", getTagArray());

            StringEntity stringEntity = new StringEntity(json.toString(),
                    Constant.URIEncoding);

            Logger.i("====stringEntity: " + json.toString());

            HttpHelper.post(this,
                    UrlWrapper.getRequestUrl("/app/tags/stick", new String[]{},
                            new String[]{}), stringEntity, ContentType.APPLICATION_JSON.getMimeType(),
                    new BaseEntryResponse() {

                        @Override
                        public void success(BaseEntry baseEntry) {
                            if (baseEntry.getErrCode() == 0) {
                                String data = baseEntry.getData();
                                ArrayList<TagRelation> tagRelations = null;
                                if (data != null && data.length() > 1)
                                    tagRelations = (ArrayList<TagRelation>) JSON
                                            .parseArray(data, TagRelation.class);
                                Intent intent = new Intent();
                                // On success the caller gets result code 0x1018 + 0x0a, which is
                                // 4130, to tell it apart from the local-only confirm code.
                                setResult(0x1018 + 0x0a, intent);

                                titleBar.getBtnRight().setClickable(true);
                                finish();
                            } else {
                                titleBar.getBtnRight().setClickable(true);
                            }
                        }

                        @Override
                        public void onStart() {
                            // The confirm button is disabled while the request runs to block
                            // repeat submits. Every outcome shown here (success, error code,
                            // failure) enables it again.
                            titleBar.getBtnRight().setClickable(false);
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                              String rawJsonData, BaseEntry errorResponse) {
                            titleBar.getBtnRight().setClickable(true);
                        }
                    });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the change list: one ADD per selected tag that is not already an existing relation,
     * then one DELETE per queued relation. Existing tags that are still selected are left out.
     */
    private JSONArray getTagArray() {
        JSONArray jsonArray = new JSONArray();
        try {

            String[] tags = selected_taggroup.getTags();
            if (tags != null && tags.length > 0) {

                for (int i = 0; i < tags.length; i++) {
                    if (!tagRelationMap.containsKey(tags[i])) {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("operateType", OperateType.ADD.getCode().intValue());
                        // orderNo is the tag's position among all selected tags, existing ones
                        // included. For selected tags [A (existing), B (new)], B is sent with
                        // orderNo 1.
                        jsonObject.put("orderNo", i);
                        jsonObject.put("tagName", tags[i]);
                        jsonObject.put("tagId", "");

                        jsonArray.put(jsonObject);
                    }
                }
            }

            if (!deleteTagRelation.isEmpty()) {
                for (TagRelation tagRelation : deleteTagRelation) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("operateType", OperateType.DELETE.getCode().intValue());
                    // Deletes carry no position; the relation is identified by its reId.
                    jsonObject.put("orderNo", -1);
                    jsonObject.put("reId", tagRelation.getReId());
                    jsonObject.put("tagName", tagRelation.getTagName());
                    jsonObject.put("tagId", "");

                    jsonArray.put(jsonObject);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Logger.i("===jsonArray: " + jsonArray.toString());

        return jsonArray;
    }

    /**
     * Filled only when returning names to the caller; shared by both title buttons.
     */
    private ArrayList<String> tagSelectTmp = new ArrayList<>();

    /**
     * 初始搜索框
     */
    private void initSearchView() {

        if (searchResultList != null) {
            searchResultList = new ArrayList<>();
        }
        // The single adapter is captured by both listeners below and is given a new result list on
        // every text change.
        final SearchListAdapter searchListAdapter = new SearchListAdapter(this);
        sv_list.setAdapter(searchListAdapter);
        setSearchView(search_view);

        search_view.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // An empty query hides the result list instead of showing every tag.
                if (!TextUtils.isEmpty(newText)) {
                    sv_list.setVisibility(View.VISIBLE);
                    searchResultList = new ArrayList<>();
                    searchResultList.clear();
                    //1、检索名称
                    for (String tagName : allergyTagNameList) {
                        if (tagName.contains(newText)) {
                            searchResultList.add(tagName);
                        }
                    }
                    //2、检索助记码
                    for (int i = 0; i < allergyTagInputList.size(); i++) {
                        // Second pass: a substring match on the dictionary input codes. The code's
                        // index leads back to its Dict entry, which turns the code into a display
                        // name.
                        String tagInput = allergyTagInputList.get(i);
                        if (tagInput.contains(newText)) {
                            Dict dict = allergyDictList.get(i);
                            String tagName = dict.getNameByInput(tagInput);
                            if (tagName != null) {
                                searchResultList.add(tagName);
                            }
                        }
                    }

                    // When neither pass matched, the only row is a prompt built from the query.
                    // For example, the query "abc" produces a row whose text contains "abc", and
                    // createTagName is set to "abc".
                    if (searchResultList == null || searchResultList.size() == 0) {
                        createTag = "没有包含\"" + newText + "\"的过敏史，点击创建";
                        createTagName = newText;
                        searchResultList.add(createTag);
                    }
                    searchListAdapter.setData(searchResultList);
                } else {
                    sv_list.setVisibility(View.GONE);
                }
                return true;
            }
        });

        sv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tags already in the selected group are skipped, so picking a search hit twice
                // adds it once.
                String tag = (String) searchListAdapter.getItem(position);
                String[] oldTags = selected_taggroup.getTags();
                List<String> oldTagList = new ArrayList<String>();
                for (String oldTag : oldTags) {
                    oldTagList.add(oldTag);
                }
                // 避免重复添加标签
                if (!oldTagList.contains(tag)) {

                    // The prompt row adds the remembered query text, not the row's sentence, after
                    // StringUtil.isNormalString accepts it.
                    if (tag.equals(createTag)) {
                        if (StringUtil.isNormalString(createTagName)) {
                            selected_taggroup.appendTag(createTagName);
                            if (tagRelationMap.containsKey(createTagName)) {
                                deleteTagRelation.remove(tagRelationMap.get(createTagName));
                            }
                            if (selected_taggroup.getChildCount() == 1) {
                                tv_blank_allergy.setVisibility(View.GONE);
                                selected_taggroup.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // A rejected name returns early with a toast, leaving the result list
                            // and the keyboard open so the text can be edited.
                            ToastUtils.showToast(R.string.tips_unnormal_string);
                            return;
                        }
                    } else {
                        selected_taggroup.appendTag(tag);
                        if (tagRelationMap.containsKey(tag)) {
                            deleteTagRelation.remove(tagRelationMap.get(tag));
                        }
                        if (selected_taggroup.getChildCount() == 1) {
                            tv_blank_allergy.setVisibility(View.GONE);
                            selected_taggroup.setVisibility(View.VISIBLE);
                        }
                    }
                }
                // A hit that is also a dictionary tag is checked in the common group to match.
                // Created tags and the prompt row are not in the dictionary and give -1.
                int tagIndex = allergyTagNameList.indexOf(tag);
                if (tagIndex != -1) {
                    allergic_taggroup.setTagViewChecked(tagIndex);
                }
                sv_list.setVisibility(View.GONE);
                // Closing the list and the keyboard ends the pick; the query text itself is left
                // in the field.
                imm.hideSoftInputFromWindow(search_view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });

    }

    /**
     * 设置搜索框样式
     */
    private void setSearchView(SearchView search_view) {
        // 设置是否展开搜索设置为false时， 直接显示搜索框
        search_view.setIconifiedByDefault(false);
        // 设置是否显示搜索框展开时的提交按钮 默认false
        search_view.setSubmitButtonEnabled(false);

        // Reaches the SearchView's inner text field and magnifier icon through the support
        // library's view ids to restyle them.
        SearchView.SearchAutoComplete edt_search = (SearchView.SearchAutoComplete) search_view
                .findViewById(R.id.search_src_text);
        ImageView icon_search = (ImageView) search_view
                .findViewById(R.id.search_mag_icon);
        icon_search.setImageResource(R.mipmap.search);
        edt_search.setTextColor(getResources().getColor(R.color.textcolor_light));
        // The single-argument setTextSize is in scaled pixels, so this is 13sp.
        edt_search.setTextSize(13);
        // The hint colour is applied through an HTML font tag because setQueryHint accepts styled
        // text.
        search_view.setQueryHint(Html.fromHtml("<font color = #8da0ad>搜索或创建过敏史</font>"));
    }
}
