/*
 * Fills a list of 30 medication-reminder rows, using each row's position as both its remaining-day
 * count and its progress value. getView recycles rows through a ViewHolder stored as the view's
 * tag. It then asks setDrugRemainText for the colored label and picks one of two progress
 * drawables, with both choices split at the same threshold of 3. The name, rate and time views are
 * looked up but not filled here.
 */
package com.landatro.chaoyangmrb.home.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.landatro.chaoyangmrb.R;

public class DrugRemindAdapter extends BaseAdapter{

	private Context context;
	private final LayoutInflater inflater;
	
	public DrugRemindAdapter(Context context) {
		this.context = context;
		inflater  = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		// The row count is fixed at 30 and does not depend on any data, so positions run from 0 to
		// 29.
		return 30;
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
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_drug_remind, null);
			viewHolder.tv_drugName = (TextView) convertView.findViewById(R.id.tv_drugName);
			viewHolder.tv_drugRate = (TextView) convertView.findViewById(R.id.tv_drugRate);
			viewHolder.tv_drugTime = (TextView) convertView.findViewById(R.id.tv_drugTime);
			
			viewHolder.tv_drugRemain = (TextView) convertView.findViewById(R.id.tv_drugRemain);
			viewHolder.pb_drugRemain = (ProgressBar) convertView.findViewById(R.id.pb_drugRemain);
			convertView.setTag(viewHolder);
			
		}else{
			viewHolder  = (ViewHolder) convertView.getTag();
		}
		
		// Position 5 becomes the label "剩余5天" and progress 5. Positions above 3 use
		// layer_list_progressbar, and 0 to 3 use layer_list_progressbar2. Both branches set a
		// drawable, so a recycled row never keeps the other one.
		SpannableString drugRemainText = setDrugRemainText(String.valueOf(position));
		viewHolder.tv_drugRemain.setText(drugRemainText);
		if (position > 3) {
			
			Drawable drawable = context.getResources().getDrawable(R.drawable.layer_list_progressbar);
			viewHolder.pb_drugRemain.setProgressDrawable(drawable);
		}else {
			Drawable drawable = context.getResources().getDrawable(R.drawable.layer_list_progressbar2);
			viewHolder.pb_drugRemain.setProgressDrawable(drawable);
		}
		viewHolder.pb_drugRemain.setProgress(position);
		
		return convertView;
	}
	
	
	/**
	 * Wraps the count in "剩余…天" and colors only the digits, which start at index 2 after the two
	 * leading characters and end at 2 + remain.length(). For "12" the span covers indices 2 to 4.
	 * remain must parse as an integer, or Integer.valueOf throws NumberFormatException. Counts
	 * above 3 take them_color, and 3 or less take the fixed hex color.
	 */
	private SpannableString setDrugRemainText(String remain) {
		
		SpannableString drugRemainDes = new SpannableString("剩余"+remain+"天");
		Integer remainDays = Integer.valueOf(remain);
		if (remainDays > 3) {
			// 健康管理, 剩余天数 字符颜色
			drugRemainDes.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.them_color)), 2, 2+remain.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			
		}else {
			drugRemainDes.setSpan(new ForegroundColorSpan(Color.parseColor("#f0726c")), 2, 2+remain.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			// 健康管理, 剩余天数 字符红色
			
		}
		return drugRemainDes;
	}
	
	/**
	 * Caches the row's child views so findViewById runs only when a row is first inflated.
	 */
	static class ViewHolder{
		private TextView tv_drugName;
		private TextView tv_drugRate;
		private TextView tv_drugTime;
		private TextView tv_drugRemain;
		private ProgressBar pb_drugRemain;
	}

}
