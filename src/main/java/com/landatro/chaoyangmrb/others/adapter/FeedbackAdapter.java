/*
 * Backs an AdapterView of photo previews whose cell 0 is always an add button and whose cell n
 * shows fileList entry n-1. Tapping the add cell opens PhotoSelectPermisionPopup on rootView.
 * Tapping a photo starts PhotoScanActivity for a result with every path. A long press turns on
 * delete mode, in which each photo shows a button that removes it. fileList is the caller's own
 * list, changed in place and read back through getFileList.
 */
package com.landatro.chaoyangmrb.others.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.landatro.chaoyangmrb.R;
import com.landatro.chaoyangmrb.common.popup.PhotoSelectPermisionPopup;
import com.landatro.chaoyangmrb.others.ui.PhotoScanActivity;
import com.bumptech.glide.Glide;
import com.dorredor.frame.utils.SoftInputUtils;

import java.io.File;
import java.util.ArrayList;

public class FeedbackAdapter extends BaseAdapter {

    /**
     * Set true by a long press on any photo and back to false when the last photo is deleted;
     * setIsDelete by itself does not redraw, so callers call notifyDataSetChanged afterwards.
     */
    private boolean isDelete = false;
    private Activity context;
    private final LayoutInflater inflater;
    private ArrayList<File> fileList;
    /**
     * Anchor for the photo-select popup; setRootView must be called before the add cell is tapped,
     * as the popup is shown on whatever view is stored here.
     */
    private View rootView;

    public FeedbackAdapter(Activity context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public void setData(ArrayList<File> fileList){
        this.fileList = fileList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // One extra cell for the add button, so a null or empty list still gives a count of 1, and
        // 3 files give 4.
        return fileList == null ? 1: fileList.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        return fileList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if(convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.view_medicine_deleteable_photo_view, null);
            viewHolder.scalePreview = (ImageView) convertView.findViewById(R.id.iv_scale_preview);
            viewHolder.deletePreview = (ImageButton) convertView.findViewById(R.id.iv_delete_preview);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Position 0 always gets the add button, with the delete button hidden and the selector
        // drawable stretched by FIT_XY, whatever the mode.
        if(position == 0) {
            viewHolder.deletePreview.setVisibility(View.GONE);
            viewHolder.scalePreview.setScaleType(ImageView.ScaleType.FIT_XY);
            viewHolder.scalePreview.setImageResource(R.drawable.medicine_pic_add_selector);
            viewHolder.scalePreview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SoftInputUtils.hideSoftInputForced(context, v);
                    PhotoSelectPermisionPopup selectPermisionPopup = new PhotoSelectPermisionPopup(context);
                    selectPermisionPopup.show(rootView);
                }
            });
        } else if(fileList != null && fileList.size() > 0) {
            File file = fileList.get(position - 1);
            //设置删除按钮
            if (isDelete) {
                viewHolder.deletePreview.setVisibility(View.VISIBLE);
                viewHolder.deletePreview.setClickable(true);
                viewHolder.deletePreview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SoftInputUtils.hideSoftInputForced(context, v);
                        // getItem takes an index into fileList, not an adapter position, hence
                        // position - 1, and remove(Object) deletes the first File equal to it.
                        // When the list becomes empty, delete mode ends, and the single
                        // notifyDataSetChanged below redraws both the removal and the mode change.
                        File needDelFile = (File) getItem(position - 1);
                        fileList.remove(needDelFile);
                        if (fileList.size() == 0) {
                            setIsDelete(false);
                        }
                        notifyDataSetChanged();
                    }
                });
            } else {
                // INVISIBLE rather than GONE keeps the button's space, so a cell has the same
                // layout in both modes.
                viewHolder.deletePreview.setVisibility(View.INVISIBLE);
                viewHolder.deletePreview.setClickable(false);
            }

            Glide.with(context).load(file).centerCrop().into(viewHolder.scalePreview);
            viewHolder.scalePreview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SoftInputUtils.hideSoftInputForced(context, v);
                    // Collects the absolute paths of all files, not just this one, and passes this
                    // photo's list index as position. For example, with three files a tap on cell
                    // 2 opens the viewer on the second image, index 1.
                    ArrayList<String> pathList = new ArrayList<>();
                    for (int i=0;i<fileList.size();i++){
                        File file = fileList.get(i);
                        String absolutePath = file.getAbsolutePath();
                        pathList.add(absolutePath);
                    }
                    Intent intent = new Intent(context, PhotoScanActivity.class);
                    intent.putStringArrayListExtra("images", pathList);
                    intent.putExtra("position", position - 1);
                    intent.putExtra("isdel", true);
                    // The result comes back to this Activity's onActivityResult under request code
                    // 4148.
                    context.startActivityForResult(intent, 4148);
                }
            });
            viewHolder.scalePreview.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Returning true consumes the long press, so no click follows it; the redraw
                    // then shows delete buttons on every photo at once.
                    isDelete = true;
                    notifyDataSetChanged();
                    return true;
                }
            });
        }
        return convertView;
    }

    class ViewHolder{
        private ImageView scalePreview;
        private ImageButton deletePreview;
    }

    /**
     * Asks the PackageManager whether the device declares the FEATURE_CAMERA feature, and returns
     * false on a device without one.
     */
    private boolean checkCameraHardWare(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    public void setIsDelete(boolean isDelete) {
        this.isDelete = isDelete;
    }

    public boolean isDelete() {
        return isDelete;
    }

    /**
     * Returns the same list the adapter edits, so it already reflects any photos deleted in delete
     * mode.
     */
    public ArrayList<File> getFileList() {
        return this.fileList;
    }

    public void setRootView(View rootView) {
        this.rootView = rootView;
    }
}
