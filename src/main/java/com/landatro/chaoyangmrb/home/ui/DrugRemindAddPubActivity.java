/*
 * Builds a drug list in memory and shows a pull-to-refresh list with pinned section headers.
 * initData creates 50 DrugRemind objects with random start dates, puts a section header before the
 * first one and groups every entry by start date in drugMap. initListener then fills the visible
 * list from SimpleAdapter, which generates its own lettered sections and rows and does not read
 * drugMap. Pulling from either end only ends the refresh, and tapping a row shows a toast with its
 * text.
 */
package com.landatro.chaoyangmrb.home.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.landatro.chaoyangmrb.R;
import com.landatro.chaoyangmrb.common.base.BaseActivity;
import com.landatro.chaoyangmrb.common.view.TitleBarView;
import com.landatro.chaoyangmrb.common.view.refresh.PinnedSectionListView;
import com.landatro.chaoyangmrb.common.view.refresh.PullToRefreshBase;
import com.landatro.chaoyangmrb.common.view.refresh.PullToRefreshPinnedSectionListView;
import com.landatro.chaoyangmrb.home.vo.DrugRemind;
import com.landatro.chaoyangmrb.utils.ToastUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/**
 * 用药提醒添加公共用药列表
 */

public class DrugRemindAddPubActivity extends BaseActivity implements View.OnClickListener{

    private PinnedSectionListView sectionListView;
    private PullToRefreshPinnedSectionListView ptr_lv;
    private TitleBarView title_bar;

    @Override
    protected int getLayoutView() {
        return R.layout.activity_drugremind_addpub;
    }

    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initData();
        initListener();
    }

    /**
     * 加载视图
     */
    public void initWidget() {
        title_bar = (TitleBarView) findViewById(R.id.title_bar);

        ptr_lv = (PullToRefreshPinnedSectionListView) findViewById(R.id.ptr_lv);
        sectionListView = ptr_lv.getRefreshableView();
    }

    /**
     * Maps each start-date string to the entries with that date. Because it is a LinkedHashMap,
     * the keys keep the order in which each date first appears.
     */
    private Map<String, ArrayList<DrugRemind>> drugMap;

    private void initData() {
        title_bar.setTitleText("修改用药提醒");
        title_bar.setBtnLeft(R.mipmap.nav_back);

        ptr_lv.setMode(PullToRefreshBase.Mode.BOTH);

        int sectionNum = 50;
        Random random = new Random();
        List<DrugRemind> list = new ArrayList<>();
        String year = "201";
        for (int i = 0; i < sectionNum; i++) {
            // month is 0 to 5, so each start date is "201" with one digit appended; month 3 gives
            // "2013".
            int month = random.nextInt(6);
            DrugRemind drugRemind = new DrugRemind();
            drugRemind.setDrugUseDesc("这是第" + i + "随机生成用药对象");
            drugRemind.setDrugStartDate(year + month);
            list.add(drugRemind);
        }

        ListIterator iterator = list.listIterator();
        // Only the first element gets a header. previous() steps back before it and add() inserts
        // the header at index 0, leaving the cursor behind the header. next() then returns the
        // original first item again, now at index 1, so no second header is inserted.
        while (iterator.hasNext()) {
            DrugRemind drugRemind = (DrugRemind) iterator.next();
            int indexDrug = list.indexOf(drugRemind);
            if (indexDrug == 0) {// 第一项之前需要标头

                DrugRemind sectionRemind = new DrugRemind();
                sectionRemind.setViewType(Item.SECTION);
                // The header copies the first item's start date, so drugMap groups it under the
                // same key as that item.
                sectionRemind.setDrugStartDate(drugRemind.getDrugStartDate());
                // 通过迭代器插入到列表头部
                iterator.previous();
                iterator.add(sectionRemind);
            }
        }

        drugMap = new LinkedHashMap<>();
        // Each entry is appended to its date's list, and the list is created on first sight. Two
        // items dated "2013" share one list, with the header first if the first item had that
        // date.
        for (DrugRemind drugRemind : list) {
            String startDate = drugRemind.getDrugStartDate();// 时间段
            if (drugMap.containsKey(startDate)) {
                ArrayList<DrugRemind> drugRemindList = drugMap.get(startDate);
                drugRemindList.add(drugRemind);
            } else {
                ArrayList<DrugRemind> drugRemindList = new ArrayList<>();
                drugRemindList.add(drugRemind);
                drugMap.put(startDate, drugRemindList);
            }
        }
    }

    private void initListener() {
        title_bar.getBtnLeft().setOnClickListener(this);
        // The list is built here and nothing is fetched, so a pull only ends again.
        ptr_lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<PinnedSectionListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<PinnedSectionListView> refreshView) {
                ptr_lv.onRefreshComplete();
            }
        });

        // The visible rows come from SimpleAdapter's generated data, and simple_list_item_1
        // supplies a single TextView per row.
        sectionListView.setAdapter(new SimpleAdapter(this,android.R.layout.simple_list_item_1,android.R.id.text1));

        sectionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is read through the list view's own adapter; a null item falls back to
                // a toast with only the position.
                Item item = (Item) sectionListView.getAdapter().getItem(position);
                if (item != null) {
                    ToastUtils.showToast("Item " + position + ": " + item.text, Toast.LENGTH_SHORT);
                } else {
                    ToastUtils.showToast("Item " + position);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_btn_left:
                finish();
                break;
        }
    }

    /**
     * A row of the pinned list. type is ITEM or SECTION, and these values double as the adapter's
     * view types.
     */
    static class Item {

        public static final int ITEM = 0;
        public static final int SECTION = 1;

        public final int type;
        public final String text;

        /**
         * sectionPosition is the index of the owning section among the sections; listPosition is
         * the row's absolute index in the list.
         */
        public int sectionPosition;
        public int listPosition;

        public Item(int type, String text) {
            this.type = type;
            this.text = text;
        }

        @Override
        public String toString() {
            return text;
        }

    }

    static class SimpleAdapter extends ArrayAdapter<Item> implements PinnedSectionListView.PinnedSectionListAdapter {

        /**
         * Section backgrounds cycle through these four colours by section index.
         */
        private static final int[] COLORS = new int[] {
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_blue_light,
                android.R.color.holo_red_light
        };

        public SimpleAdapter(Context context, int resource, int textViewResourceId) {
            super(context, resource,textViewResourceId);
            // Fills the adapter from 'A' to 'Z' at construction, which gives 26 sections.
            generateDataset('A', 'Z', false);
        }

        public void generateDataset(char from, char to, boolean clear) {
            if (clear) clear();

            // 'A' to 'Z' gives 26. Section titles are always 'A' plus the index, whatever from is.
            final int sectionsNumber = to - from + 1;
            prepareSections(sectionsNumber);

            int sectionPosition = 0, listPosition = 0;
            for (char i = 0; i < sectionsNumber; i++) {
                Item section = new Item(Item.SECTION, String.valueOf((char) ('A' + i)));
                section.sectionPosition = sectionPosition;
                section.listPosition = listPosition++;
                onSectionAdded(section, sectionPosition);
                add(section);

                // Rows per section are |cos(2π/3 × sections / (i+1))| × 25, truncated, so 0 to 25.
                // For 26 sections and i = 0 the cosine is about -0.5, which gives 12 rows under A.
                final int itemsNumber = (int) (Math.abs(Math.cos(2 * Math.PI / 3 * sectionsNumber / (i + 1.0f))) * 25);
                for (int j = 0; j < itemsNumber; j++) {
                    Item item = new Item(Item.ITEM, section.text.toUpperCase(Locale.ENGLISH) + " - " + j);
                    item.sectionPosition = sectionPosition;
                    // listPosition counts across sections and items alike: A sits at 0, its 12
                    // rows at 1 to 12, and B at 13.
                    item.listPosition = listPosition++;
                    add(item);
                }

                sectionPosition++;
            }
        }

        /**
         * prepareSections runs once before any row is added, and onSectionAdded runs before each
         * section row is added; both are empty here, so subclasses can override them.
         */
        protected void prepareSections(int sectionsNumber) {
        }

        protected void onSectionAdded(Item section, int sectionPosition) {
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The row is cast to TextView, which holds for simple_list_item_1 passed in by the
            // activity.
            TextView view = (TextView) super.getView(position, convertView, parent);
            view.setTextColor(Color.DKGRAY);
            view.setTag("" + position);

            Item item = getItem(position);
            if (item.type == Item.SECTION) {
                // Only section rows get a background; sectionPosition 5 gives 5 % 4 = 1, the
                // orange entry. View types 0 and 1 keep section and item views from being recycled
                // into each other.
                view.setBackgroundColor(parent.getResources().getColor(COLORS[item.sectionPosition % COLORS.length]));
            }

            return view;
        }

        @Override
        public int getViewTypeCount() {
            // The two types match ITEM = 0 and SECTION = 1, and ListView expects getItemViewType
            // to return values below this count.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return getItem(position).type;
        }

        @Override
        public boolean isItemViewTypePinned(int viewType) {
            // Only section rows stay pinned at the top while the list scrolls.
            return viewType == Item.SECTION;
        }
    }

    class MyAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {
        private Map<String, ArrayList<DrugRemind>> drugMap;

        @Override
        public boolean isItemViewTypePinned(int viewType) {
            return false;
        }

        @Override
        public int getViewTypeCount() {
            return super.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            return super.getItemViewType(position);
        }

        @Override
        public int getCount() {
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return null;
        }
    }
}
