/*
 * List adapter that shows one string per row, using the platform's simple one-line layout. setData
 * replaces the backing list and triggers a redraw.
 */
package com.landatro.chaoyangmrb.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * 搜索结果列表：每行一个字符串
 */
public class SearchListAdapter extends BaseAdapter {

	private final LayoutInflater inflater;
	private ArrayList<String> searchList;

	public SearchListAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	public void setData(ArrayList<String> searchList) {
		this.searchList = searchList;
		// Without this notify call, an attached list would keep showing the old rows.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so getItem and getView are not called before setData.
		return (searchList == null) ? 0 : searchList.size();
	}

	@Override
	public Object getItem(int position) {
		return searchList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The root view of simple_list_item_1 is a TextView, which is why the row view is cast
			// directly to TextView.
			convertView = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		((TextView) convertView).setText(searchList.get(position));
		return convertView;
	}
}
