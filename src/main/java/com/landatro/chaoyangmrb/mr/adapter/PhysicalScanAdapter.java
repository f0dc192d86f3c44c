/*
 * Pages through a list of scanned document images, one zoomable PhotoView per page. setData stores
 * the hospital number, resource flag and image list that together build each page's stream URL,
 * then refreshes the pager. When the pager creates a page, instantiateItem builds the URL from
 * that image's row key, starts a Glide load into a new PhotoView and adds the view to the
 * container, and destroyItem removes that same view. A single wait dialog, made in the
 * constructor, is shared by all pages.
 */
package com.landatro.chaoyangmrb.mr.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.landatro.chaoyangmrb.R;
import com.landatro.chaoyangmrb.common.http.UrlWrapper;
import com.landatro.chaoyangmrb.common.view.CustomedDialog;
import com.landatro.chaoyangmrb.mr.vo.PhysicalImageInfo;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import cz.msebera.android.httpclient.util.TextUtils;

import java.util.List;

import uk.co.senab.photoview.PhotoView;

/**
 * Function: 文本缩略图查阅适配器
 */

public class PhysicalScanAdapter extends PagerAdapter {
    private Context context;
    private final LayoutInflater inflater;
    private List<PhysicalImageInfo> physicalImageInfoList;
    private String hospitalNo;
    private String resourceFlag;
    /**
     * Made once in the constructor and reused, so every page shows and hides the same dialog.
     */
    private final CustomedDialog customedDialog;

    public PhysicalScanAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        customedDialog = CustomedDialog.getWaitInstance(context, "正在加载...");
    }

    public void setData(String hospitalNo, String resourceFlag, List<PhysicalImageInfo> physicalImageInfoList) {
        // All three values are read on each instantiateItem call, so they should be set together
        // before the pager shows pages; the list is kept by reference.
        this.hospitalNo = hospitalNo;
        this.resourceFlag = resourceFlag;
        this.physicalImageInfoList = physicalImageInfoList;
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        // A null list reports zero pages, so the pager can be attached before setData is called.
        return physicalImageInfoList == null ? 0 : physicalImageInfoList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // This match holds because instantiateItem returns the page view itself as the page key.
        return view == object;
    }

    @Override
    public Object instantiateItem(final ViewGroup container, int position) {
        PhotoView photoView = null;
        // If the hospital number or resource flag is empty, no view is made or added and null is
        // returned as the page key.
        if (!TextUtils.isEmpty(hospitalNo) && !TextUtils.isEmpty(resourceFlag) && physicalImageInfoList != null) {
            String img_rowkey = physicalImageInfoList.get(position).getIMG_ROWKEY();
            String path = UrlWrapper.getDocStreamUrl(hospitalNo, resourceFlag, img_rowkey);
            photoView = new PhotoView(context);
            //显示加载框
            customedDialog.show();
            Glide.with(context)
                    .load(path)
                    .fitCenter()
                    .error(R.mipmap.ic_img)
                    .listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            //隐藏加载框
                            customedDialog.dismiss();
                            // Returning false lets Glide go on and put the error image on the
                            // view.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            //隐藏加载框
                            customedDialog.dismiss();
                            // Returning false lets Glide set the loaded drawable on the PhotoView
                            // as usual.
                            return false;
                        }
                    })
                    .into(photoView);
            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        return photoView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast relies on instantiateItem having returned the view it added.
        container.removeView((View) object);
    }
}
