/*
 * Shows medication reminders as rows of drug name and usage description from a list of
 * DrugRemindInfo. setData swaps in the list and calls notifyDataSetChanged, after which getCount
 * and getView read it, and a null list yields zero rows. Rows are recycled through a ViewHolder
 * kept in the view tag.
 */
package com.landatro.chaoyangmrb.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.landatro.chaoyangmrb.R;
import com.landatro.chaoyangmrb.home.vo.DrugRemindInfo;

import java.util.List;

public class DrugRemindMsgAdapter extends BaseAdapter{

	private Context context;
	private final LayoutInflater inflater;
	private List<DrugRemindInfo> drugInfoList;
	
	public DrugRemindMsgAdapter(Context context) {
		this.context = context;
		inflater  = LayoutInflater.from(context);
	}
	
	/**
	 * Keeps the caller's list itself rather than a copy, so later changes to it show up once the
	 * adapter is notified again.
	 */
	public void setData(List<DrugRemindInfo> drugInfoList) {
		this.drugInfoList = drugInfoList;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return (drugInfoList == null) ? 0 : drugInfoList.size();
	}
	
	@Override
	public Object getItem(int position) {
		return (drugInfoList == null) ? null : drugInfoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position itself, so it follows the row's place in the current list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_drug_remind_msg, null);
			viewHolder.tv_drugName = (TextView) convertView.findViewById(R.id.tv_drugName);
			viewHolder.tv_drugDes = (TextView) convertView.findViewById(R.id.tv_drugDes);
			convertView.setTag(viewHolder);
			
		}else{
			viewHolder  = (ViewHolder) convertView.getTag();
		}
		
		// Binding is skipped for a null or empty list. getCount is 0 in both cases, so the list
		// view asks for no rows then.
		if (drugInfoList != null && drugInfoList.size() > 0) {
			DrugRemindInfo drugRemindInfo = drugInfoList.get(position);
			String drugName = drugRemindInfo.getDrugName();
			String drugDes = drugRemindInfo.getDrugUseDesc();
			viewHolder.tv_drugName.setText(drugName);
			viewHolder.tv_drugDes.setText(drugDes);
		}
		return convertView;
	}
	
	static class ViewHolder{
		private TextView tv_drugName;
		private TextView tv_drugDes;
	}

}
