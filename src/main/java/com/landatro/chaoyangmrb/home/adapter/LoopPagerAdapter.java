/*
 * Pages a list of advertisements as center-cropped images for a ViewPager. Each page is a fresh
 * ImageView that instantiateItem adds to the container and destroyItem removes. That ImageView is
 * also the page key, which isViewFromObject compares by identity. A tap hands the ad's target URL
 * to the listener registered through setOnLoopPagerClickListener, and setData replaces the list
 * and notifies the pager.
 */
package com.landatro.chaoyangmrb.home.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.landatro.chaoyangmrb.R;
import com.landatro.chaoyangmrb.home.vo.Advertisement;
import com.dorredor.frame.utils.ImageLoaderUtils;

import java.util.List;

public class LoopPagerAdapter extends PagerAdapter {

	private Context context;
	private List<Advertisement> adList;
	private final LayoutInflater inflater;
	private OnLoopPagerClickListener onLoopPagerClickListener;
	
	public LoopPagerAdapter(Context context, List<Advertisement> adList) {
		this.context = context;
		this.adList = adList;
		inflater  = LayoutInflater.from(context);
	}
	
	public void setData(List<Advertisement> adList) {
		this.adList = adList;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return (adList == null) ? 0 : adList.size();
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imageView = null;
		// Returns null and adds nothing when the list is empty. getCount is 0 then, so the pager
		// does not ask for a page.
		if (adList != null && adList.size()>0) {
			final Advertisement advertisement = adList.get(position);
			String imageUrl = advertisement.getPicUrl();
			final String targetUrl = advertisement.getTargetUrl();
			imageView = new ImageView(context);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// A non-empty picUrl is loaded with ad_replace passed alongside it; otherwise the ad's
			// picRes is loaded instead.
			if (!TextUtils.isEmpty(imageUrl)) {
				ImageLoaderUtils.glide(context, imageUrl, R.mipmap.ad_replace, imageView);
			}else {
				ImageLoaderUtils.glide(context, advertisement.getPicRes(), imageView);
			}
			imageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The listener field is read at tap time, so a listener registered after the
					// page was built is still called. With none set, the tap does nothing.
					if (onLoopPagerClickListener != null) {
						onLoopPagerClickListener.onLoopPagerClick(targetUrl);
					}
				}
			});
			container.addView(imageView);
		}
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The object is the ImageView that instantiateItem returned, so this cast matches.
		container.removeView((View) object);
	}
	
	@Override
	public boolean isViewFromObject(View v, Object obj) {
		return v == obj;
	}

	@Override
	public int getItemPosition(Object object) {
		// After setData every shown page may stand for another ad, so each one is built again.
		return POSITION_NONE;
	}
	
	public void setOnLoopPagerClickListener(OnLoopPagerClickListener onLoopPagerClickListener) {
		this.onLoopPagerClickListener = onLoopPagerClickListener;
	}
	
	public interface OnLoopPagerClickListener{
		public void onLoopPagerClick(String targetUrl);
	}
	
}
