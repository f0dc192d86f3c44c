/*
 * Shows services as rows of icon, name and description from a list of ServiceInfo. setData swaps
 * in the list and notifies, and a null list gives zero rows. getView recycles rows through a
 * ViewHolder kept in the view tag. It loads each icon with ImageLoaderUtils.glide after passing
 * the icon URL through UrlWrapper.getHeadIcon.
 */
package com.landatro.chaoyangmrb.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.landatro.chaoyangmrb.R;
import com.landatro.chaoyangmrb.common.http.UrlWrapper;
import com.landatro.chaoyangmrb.home.vo.ServiceInfo;
import com.dorredor.frame.utils.ImageLoaderUtils;

import java.util.List;

public class ServiceAdapter extends BaseAdapter{

	private Context context;
	private final LayoutInflater inflater;
	private List<ServiceInfo> serviceInfoList;
	
	public ServiceAdapter(Context context) {
		this.context = context;
		inflater  = LayoutInflater.from(context);
	}
	
	public void setData(List<ServiceInfo> serviceInfoList) {
		this.serviceInfoList = serviceInfoList;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return (serviceInfoList == null) ? 0 : serviceInfoList.size();
	}
	
	@Override
	public Object getItem(int position) {
		// Returns null for a null or empty list instead of calling get. Otherwise it defers to
		// List.get, which throws for an out-of-range position.
		return (serviceInfoList != null && serviceInfoList.size()>0) ? serviceInfoList.get(position) : null;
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
			convertView = inflater.inflate(R.layout.item_home_service, null);
			viewHolder.iv_service = (ImageView) convertView.findViewById(R.id.iv_service);
			viewHolder.tv_serviceTitle = (TextView) convertView.findViewById(R.id.tv_serviceTitle);
			viewHolder.tv_serviceDes = (TextView) convertView.findViewById(R.id.tv_serviceDes);
			convertView.setTag(viewHolder);
			
		}else{
			viewHolder  = (ViewHolder) convertView.getTag();
		}
		
		// Guarded like getItem. With an empty list getCount is 0, so the list view asks for no
		// rows and this branch covers every row it does ask for.
		if (serviceInfoList != null && serviceInfoList.size() > 0) {
			ServiceInfo serviceInfo = serviceInfoList.get(position);
			String serviceTitle = serviceInfo.getServiceName();
			String serviceDes = serviceInfo.getServiceDisc();
			String imageUrl = serviceInfo.getIconOpenUrl();
			// The raw icon URL is passed through UrlWrapper.getHeadIcon with false, and that
			// result, not the raw value, is what gets loaded.
			imageUrl = UrlWrapper.getHeadIcon(imageUrl, false);
			
			viewHolder.tv_serviceTitle.setText(serviceTitle);
			viewHolder.tv_serviceDes.setText(serviceDes);
			
			// The image load runs on every bind, so a recycled row's icon is reloaded for its new
			// entry. service_defaul is passed along with the URL.
			ImageLoaderUtils.glide(context, imageUrl, R.mipmap.service_defaul, viewHolder.iv_service);
		}
		return convertView;
	}
	
	static class ViewHolder{
		private ImageView iv_service;
		private TextView tv_serviceTitle;
		private TextView tv_serviceDes;
	}

}
