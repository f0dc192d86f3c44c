/*
 * Grid adapter over image file paths. Each cell loads its file with Glide, center-cropped, and
 * shows a select button reset to unchecked. A tap passes the cell view, its position and that
 * button to OnItemClickClass, which owns any selection state. ViewHolder caches both views in the
 * cell's tag so recycled cells skip findViewById.
 */
package com.landatro.chaoyangmrb.others.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.landatro.chaoyangmrb.R;

import java.io.File;
import java.util.List;

/**
 * 本地图片网格：缩略图和选择框，点击交给 OnItemClickClass
 */
public class PhotosAdapter extends BaseAdapter {

    private Context context;
    private List<String> paths;
    private OnItemClickClass onItemClickClass;
    private LayoutInflater inflater;

    public PhotosAdapter(Context context, List<String> paths, OnItemClickClass onItemClickClass) {
        this.context = context;
        this.paths = paths;
        this.onItemClickClass = onItemClickClass;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return paths == null ? 0 : paths.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the path string at that index.
        return paths.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_photos, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.iv_photo = (ImageView) convertView.findViewById(R.id.iv_photo);
            viewHolder.ib_select = (ImageButton) convertView.findViewById(R.id.ib_select);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // 复用的格子先恢复未选中，选中状态由点击回调切换
        viewHolder.ib_select.setImageResource(R.mipmap.checkbox_unselected);
        // Glide ties the load to the given context and replaces any earlier load on a recycled
        // ImageView, so a reused cell does not end up showing its previous image.
        Glide.with(context).load(new File(paths.get(position))).centerCrop().into(viewHolder.iv_photo);
        // The listener is set again on every bind so that a recycled cell reports its current
        // position, not the one it was created for.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no callback, taps do nothing.
                if (onItemClickClass != null) {
                    onItemClickClass.OnItemClick(v, position, viewHolder.ib_select);
                }
            }
        });
        return convertView;
    }

    class ViewHolder {
        private ImageView iv_photo;
        private ImageButton ib_select;
    }

    /**
     * Receives the tapped view, its index in paths, and the cell's select button, so the
     * implementer can change the button's image to show selection.
     */
    public interface OnItemClickClass {
        void OnItemClick(View v, int Position, ImageButton ibSelect);
    }
}
