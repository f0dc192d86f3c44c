/*
 * Fills a list or grid with one thumbnail per DICOM image group, each sized to the width and
 * height given to the constructor. addDatas supplies the groups, the document whose hospital
 * number goes into every thumbnail URL, and the initially highlighted position, then refreshes.
 * getView loads each group's thumbnail row key through Glide. It shows an image-count badge only
 * for groups with more than one image and draws the selected border only at selectPos.
 */
package com.landatro.chaoyangmrb.mr.dicom;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landatro.chaoyangmrb.R;
import com.landatro.chaoyangmrb.common.http.UrlWrapper;
import com.landatro.chaoyangmrb.mr.vo.DcmGroupInfo;
import com.landatro.chaoyangmrb.mr.vo.DocIndex;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * Function: DICOM图像 缩略图显示适配器
 */

public class DicomDisplayAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private ArrayList<DcmGroupInfo> dcmGroupInfos;
    private int itemWidth;
    private int itemHeight;
    private DocIndex docIndex;
    /**
     * -1 highlights no row, since no position is negative.
     */
    private int selectPos = -1;


    public DicomDisplayAdapter(Context context, int itemWidth, int itemHeight) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.itemWidth = itemWidth;
        this.itemHeight = itemHeight;
    }

    /**
     * 添加数据
     */
    public void addDatas(ArrayList<DcmGroupInfo> dcmGroupInfos, DocIndex docIndex, int defaultSelectedPos) {
        // The list is kept by reference; docIndex is read in every getView, so it must be non-null
        // before rows are drawn.
        this.dcmGroupInfos = dcmGroupInfos;
        this.selectPos = defaultSelectedPos;
        this.docIndex = docIndex;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so the adapter can be attached before addDatas.
        return dcmGroupInfos != null ? dcmGroupInfos.size() : 0;
    }

    @Override
    public DcmGroupInfo getItem(int position) {
        return dcmGroupInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public int getSelectPos() {
        return selectPos;
    }

    public void setSelectPos(int selectPos) {
        // Does not refresh; the new highlight appears only once rows are bound again, such as
        // after notifyDataSetChanged.
        this.selectPos = selectPos;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_dicom_show, null);
            viewHolder = new ViewHolder();
            viewHolder.frame = (FrameLayout) convertView.findViewById(R.id.frame_layout);
            viewHolder.indicatorLayout = (RelativeLayout) convertView.findViewById(R.id.indicator_layout);
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.thumail_icon);
            viewHolder.txt = (TextView) convertView.findViewById(R.id.txt_indicator);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        DcmGroupInfo dcmGroupInfo = getItem(position);
        //处理宽度和高度
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(itemWidth, itemHeight);
        viewHolder.frame.setLayoutParams(llp);

        //缩略图地址
        String url = UrlWrapper.getDcmImgStream(dcmGroupInfo.getThumbnailRowkey(), docIndex.getHospitalNo());
        //渲染视图
        Glide.with(context)
                .load(url)
                .fitCenter()
                .into(viewHolder.icon);

        viewHolder.txt.setText("" + dcmGroupInfo.getCount());
        //处理指示器
        if (dcmGroupInfo.getCount() > 1) {
            viewHolder.indicatorLayout.setVisibility(View.VISIBLE);
            viewHolder.txt.setText("" + dcmGroupInfo.getCount());
        } else {
            viewHolder.indicatorLayout.setVisibility(View.GONE);
        }

        //设置背景
        if (position == selectPos) {
            viewHolder.frame.setBackgroundResource(R.drawable.rectangle_shape_selected);
        }else {
            viewHolder.frame.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
        }

        return convertView;
    }

    /**
     * Holds one row's four child views, so findViewById runs only when a row is inflated.
     */
    private class ViewHolder {
        FrameLayout frame;  //边框
        ImageView icon; //缩略图标
        RelativeLayout indicatorLayout; //指示器
        TextView txt;   //张数
    }
}
