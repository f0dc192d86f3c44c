/*
 * Lets the user pick a hospital and hands its number and name back to the calling screen as an
 * activity result. On creation the full hospital list and the partner list are loaded from
 * DbService into two HospitalNameAdapter instances shown in the normal layout. Focus on the search
 * box swaps to the search layout through toogle, which also records isSearch so the back button
 * leaves search mode before it finishes the screen. Each text change re-queries by the typed text,
 * or falls back to the full list when the text is empty, and replaces the search adapter's data.
 * Tapping a row in any of the three lists returns "hospitalNo" and "hospitalName" extras with
 * RESULT_OK and finishes.
 */
package com.landatro.chaoyangmrb.mr.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.landatro.chaoyangmrb.R;
import com.landatro.chaoyangmrb.common.base.BaseActivity;
import com.landatro.chaoyangmrb.common.db.DbService;
import com.landatro.chaoyangmrb.others.vo.HospitalInfo;
import com.orhanobut.logger.Logger;
import com.dorredor.frame.view.ListViewInScrollLayout;

import java.util.ArrayList;
import java.util.List;

public class ChooseHospitalActivity extends BaseActivity implements View.OnClickListener {

    ImageView goBack;
    EditText searchEdit;
    ListView allHospitalList;
    ListViewInScrollLayout commonUseHospital;
    ListView searchListView;
    LinearLayout searchContentLayout, showContentLayout;
    /**
     * Three adapters of the same class. The search one stays null until the first text change, so
     * the search list has no adapter before the user types.
     */
    private HospitalNameAdapter allHospitalAdapter, commonUserHospitalAdapter, searchHospitalAdapter;
    /**
     * Kept as a field because the search watcher shows this same list again when the search text
     * is cleared.
     */
    private List<HospitalInfo> allHospitalInfos;
    /**
     * Set in onCreate before any adapter is attached. getView inflates every row through it.
     */
    private LayoutInflater inflater;
    /**
     * Mirrors which layout is visible. onClick reads it to decide between leaving search mode and
     * finishing.
     */
    private boolean isSearch = false;

    @Override
    protected int getLayoutView() {
        return R.layout.activity_hospital_choose_layout;
    }

    @Override
    public void initWidget() {
        searchEdit = (EditText) findViewById(R.id.search_edit);
        allHospitalList = (ListView) findViewById(R.id.all_hospital_list);
        goBack = (ImageView) findViewById(R.id.go_back);
        commonUseHospital = (ListViewInScrollLayout) findViewById(R.id.common_use_hospital);
        searchListView = (ListView) findViewById(R.id.search_list);
        searchContentLayout = (LinearLayout) findViewById(R.id.search_content_layout);
        showContentLayout = (LinearLayout) findViewById(R.id.show_content_layout);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflater = LayoutInflater.from(this);
        //查询所用的医院
        allHospitalInfos = DbService.getInstance(this).getHospitalInfoList();
        //查询常用的医院
        List<HospitalInfo> partnerHospitals = DbService.getInstance(this).getPartnerHospitalList();
        commonUserHospitalAdapter = new HospitalNameAdapter();
        commonUserHospitalAdapter.addDatas(partnerHospitals);
        commonUseHospital.setAdapter(commonUserHospitalAdapter);
        allHospitalAdapter = new HospitalNameAdapter();
        allHospitalAdapter.addDatas(allHospitalInfos);
        allHospitalList.setAdapter(allHospitalAdapter);
        // Focus is cleared and the normal layout is forced, so the screen opens on the common and
        // full lists rather than the search list.
        searchEdit.clearFocus();
        toogle(false);
        // Listeners are attached last because the handlers read the adapters created above.
        initListener();
    }

    private void initListener() {
        goBack.setOnClickListener(this);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String searchTxt = s.toString();
                Logger.i("=====s.txt: " + searchTxt);
                // Non-empty text queries the database on every edit. Empty text shows the full
                // list again instead of an empty result.
                if (!TextUtils.isEmpty(searchTxt)) {
                    //查询所用包含searchTxt 的信息
                    List<HospitalInfo> searchHospitals = DbService.getInstance(ChooseHospitalActivity.this).getHospitalListBySearchTxt(searchTxt);
                    // The search adapter is created lazily on the first non-empty edit and
                    // attached only once. Later edits just swap its data.
                    if (searchHospitalAdapter == null) {
                        searchHospitalAdapter = new HospitalNameAdapter();
                        searchListView.setAdapter(searchHospitalAdapter);
                    }
                    Logger.i("====searchHospitals.size: " + searchHospitals.size());
                    // With no matches, a single placeholder row is added. Id 0 marks it for
                    // getView, the prompt goes in hospitalName, and the typed text goes in
                    // hospitalName_custom. Its hospitalNo "自建" is what the caller receives when it
                    // is tapped. The empty result of the query cannot be added to, so the row goes
                    // into a list of its own.
                    if (searchHospitals.size() == 0) {
                        searchHospitals = new ArrayList<>();
                        HospitalInfo hospitalInfo = new HospitalInfo();
                        hospitalInfo.setId(0L);
                        hospitalInfo.setHospitalName("没有包含\"" + searchTxt + "\"的医院信息，点击创建");
                        hospitalInfo.setHospitalNo("自建");
                        hospitalInfo.setHospitalName_custom(searchTxt);
                        searchHospitals.add(hospitalInfo);
                    }
                    // addDatas replaces the adapter's list rather than appending, so each edit
                    // shows only the latest result.
                    searchHospitalAdapter.addDatas(searchHospitals);
                } else {
                    // Same lazy creation, for the case where the first edit leaves the box empty,
                    // such as deleting all the text.
                    if (searchHospitalAdapter == null) {
                        searchHospitalAdapter = new HospitalNameAdapter();
                        searchListView.setAdapter(searchHospitalAdapter);
                    }
                    searchHospitalAdapter.addDatas(allHospitalInfos);
                }
            }
        });
        searchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus shows the search layout, and losing it shows the normal layout
                // again.
                toogle(hasFocus);
            }
        });
        commonUseHospital.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The result intent carries the row's hospitalNo and hospitalName unchanged. Only
                // the search list handles the id 0 placeholder.
                HospitalInfo hospitalInfo = commonUserHospitalAdapter.getItem(position);
                if (hospitalInfo != null) {
                    Intent intent = new Intent();
                    intent.putExtra("hospitalNo", hospitalInfo.getHospitalNo());
                    intent.putExtra("hospitalName", hospitalInfo.getHospitalName());
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            }
        });
        allHospitalList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                HospitalInfo hospitalInfo = allHospitalAdapter.getItem(position);
                if (hospitalInfo != null) {
                    Intent intent = new Intent();
                    intent.putExtra("hospitalNo", hospitalInfo.getHospitalNo());
                    intent.putExtra("hospitalName", hospitalInfo.getHospitalName());
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            }
        });
        searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // For the id 0 placeholder, the typed text is swapped into hospitalName here, so
                // the row keeps its prompt however often it is drawn.
                HospitalInfo hospitalInfo = searchHospitalAdapter.getItem(position);
                if (hospitalInfo != null) {
                    if(hospitalInfo.getId()==0){
                        hospitalInfo.setHospitalName(hospitalInfo.getHospitalName_custom());
                    }
                    Intent intent = new Intent();
                    intent.putExtra("hospitalNo", hospitalInfo.getHospitalNo());
                    intent.putExtra("hospitalName", hospitalInfo.getHospitalName());
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            }
        });
    }

    /**
     * With true, search results are shown and the common and full lists are hidden. With false,
     * the reverse happens. The two layouts are never visible together.
     */
    private void toogle(boolean searchFlag) {
        if (searchFlag) {
            searchContentLayout.setVisibility(View.VISIBLE);
            showContentLayout.setVisibility(View.GONE);
        } else {
            searchContentLayout.setVisibility(View.GONE);
            showContentLayout.setVisibility(View.VISIBLE);
        }
        isSearch = searchFlag;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.go_back:
                // In search mode the first back tap only returns to the normal lists. A second tap
                // finishes the screen without setting a result.
                if (isSearch) {
                    toogle(false);
                    searchEdit.clearFocus();
                } else {
                    finish();
                }
                break;
        }
    }

    /**
     * Holds a reference to whichever list it was last given. Rows show only the hospital name.
     */
    private class HospitalNameAdapter extends BaseAdapter {

        private List<HospitalInfo> hospitalDatas;

        /**
         * The list passed in is stored, not copied, so the full-list adapter and the search
         * adapter can hold the same list object.
         */
        public void addDatas(List<HospitalInfo> datas) {
            this.hospitalDatas = datas;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Before the first addDatas the list is null, so the adapter reports zero rows.
            return hospitalDatas != null ? hospitalDatas.size() : 0;
        }

        @Override
        public HospitalInfo getItem(int position) {
            return hospitalDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position serves as the id. The click handlers look rows up by position
            // through getItem.
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            // The view holder pattern caches the TextView in the view's tag, so recycled rows skip
            // findViewById.
            ViewHolder viewHolder;
            if (view == null) {
                viewHolder = new ViewHolder();
                view = inflater.inflate(R.layout.item_home_mainsick, null);
                viewHolder.itemTxt = (TextView) view.findViewById(R.id.tv_sick_name);
                // The row layout is shared with another list. Its handler icon is hidden here
                // because these rows only show a name.
                view.findViewById(R.id.iv_handler).setVisibility(View.GONE);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            HospitalInfo hospitalInfo = getItem(position);
            if (hospitalInfo != null) {
                // id 0 marks the placeholder entry for creating a custom hospital
                if(hospitalInfo.getId()==0){
                    // The row shows the prompt. The click handler swaps in the typed text, which
                    // it returns as hospitalName.
                    viewHolder.itemTxt.setText(hospitalInfo.getHospitalName());
                }else{
                    viewHolder.itemTxt.setText(hospitalInfo.getHospitalName());
                }
            }
            return view;
        }

        public class ViewHolder {
            TextView itemTxt;
        }
    }
}
