/*
 * Lists Attention entries by name and marks the one whose showFlag is 1 with a highlighted
 * background, white text and a visible check image. setData swaps in the list and notifies, and a
 * null list gives zero rows. Rows are recycled through a ViewHolder kept in the view tag, so each
 * bind must reset every styled property.
 */
package com.landatro.chaoyangmrb.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landatro.chaoyangmrb.R;
import com.landatro.chaoyangmrb.home.vo.Attention;

import java.util.ArrayList;

public class MemberAdapter extends BaseAdapter{

	private Context context;
	private final LayoutInflater inflater;
	private ArrayList<Attention> attentionList;
	
	public MemberAdapter(Context context) {
		this.context = context;
		inflater  = LayoutInflater.from(context);
	}
	
	public void setData(ArrayList<Attention> attentionList) {
		this.attentionList = attentionList;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return attentionList == null ? 0 : attentionList.size();
	}
	
	@Override
	public Object getItem(int position) {
		// Returns null only when no list is set; otherwise List.get throws for an out-of-range
		// position.
		if (attentionList != null) {
			return attentionList.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_member_list, null);
			viewHolder.rl_root_view = (RelativeLayout) convertView.findViewById(R.id.rl_root_view);
			viewHolder.tv_memberName = (TextView) convertView.findViewById(R.id.tv_memberName);
			viewHolder.iv_memberChecked = (ImageView) convertView.findViewById(R.id.iv_memberChecked);
			convertView.setTag(viewHolder);
			
		}else{
			viewHolder  = (ViewHolder) convertView.getTag();
		}
		if (attentionList != null) {
			
			Attention attention  = attentionList.get(position);
			attention.getPid();
			String memName = attention.getName();
			int  showFlag = attention.getShowFlag();
			viewHolder.tv_memberName.setText(memName);
			
			// Both branches set the background, text color and check visibility, so a recycled row
			// that was highlighted is fully reset. Any showFlag other than 1, such as 0 or 2,
			// takes the plain style with the selector_memeber_item background and textcolor_dark
			// text. INVISIBLE keeps the check image's layout space, unlike GONE.
			if (showFlag == 1) {
				viewHolder.rl_root_view.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.shape_member_item_action));
				viewHolder.tv_memberName.setTextColor(context.getResources().getColor(android.R.color.white));
				viewHolder.iv_memberChecked.setVisibility(View.VISIBLE);
			}else {
				viewHolder.rl_root_view.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.selector_memeber_item));
				viewHolder.tv_memberName.setTextColor(context.getResources().getColor(R.color.textcolor_dark));
				viewHolder.iv_memberChecked.setVisibility(View.INVISIBLE);
			}
			
		}
		return convertView;
	}
	
	static class ViewHolder{
		private RelativeLayout rl_root_view;
		private TextView tv_memberName;
		private ImageView iv_memberChecked;
	}

}
