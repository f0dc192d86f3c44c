/*
 * Shows a grid of photo file paths for a custom report upload, with an extra "add" cell at
 * position 0. Positions 1..n map to filePathList[position - 1]. Long-pressing a photo turns on
 * delete mode, which shows a delete button on every photo. Tapping any photo or the add cell turns
 * delete mode off, and so does removing the last photo. In normal mode, tapping the add cell calls
 * chooseFile, and tapping a photo opens PhotoScanActivity for a result with the whole list and
 * that photo's index. Each photo's caption is read from ReportClassifyDbHelper by file path.
 */
package com.landatro.chaoyangmrb.mr.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.landatro.chaoyangmrb.R;
import com.landatro.chaoyangmrb.common.db.db.ReportClassifyDbHelper;
import com.landatro.chaoyangmrb.others.ui.PhotoScanActivity;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * 用户自定义拍照提交报告中对实景图片的展示Adapter
 */
public class NewMedicineAdapter extends BaseAdapter {

    /**
     * Null until setData is called, in which case the grid shows only the add cell.
     */
    private ArrayList<String> filePathList;//图片地址集合
    private Activity context;
    private final LayoutInflater inflater;
    /**
     * Delete-mode flag; every cell reads it on bind, so changing it needs notifyDataSetChanged to
     * take effect.
     */
    private boolean isDelete = false;
    private OnGridItemClickListener onGridItemClickListener;
    /**
     * Created once per adapter; getView closes it after each lookup and queries it again on the
     * next bind.
     */
    private final ReportClassifyDbHelper dbHelper;

    public NewMedicineAdapter(Activity context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        dbHelper = new ReportClassifyDbHelper(context);
    }

    /**
     * 给该Adapter设置数据源，数据源为存储图片地址的ArrayList<String>
     */
    public void setData(ArrayList<String> filePathList) {
        // Keeps the caller's list itself, so deleting in this adapter removes paths from the
        // caller's list too.
        this.filePathList = filePathList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // One extra cell for the add button: 3 paths give 4 cells.
        return filePathList == null ? 1 : filePathList.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // Position 0 is the add cell and has no item; position 1 maps to index 0.
        return position == 0 ? null : filePathList.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.view_camera_photo_preview, null);
            viewHolder.scalePreview = (ImageView) convertView.findViewById(R.id.iv_scale_preview);
            viewHolder.deletePreview = (ImageButton) convertView.findViewById(R.id.iv_delete_preview);
            viewHolder.title = (TextView) convertView.findViewById(R.id.title);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }


        if (position == 0) {
            /* 当position等于0时，相当于GridView的第一个Item，将它的显示方式设置为添加图片的按钮 */

            viewHolder.title.setVisibility(View.GONE);
            viewHolder.deletePreview.setVisibility(View.GONE);
            viewHolder.scalePreview.setScaleType(ImageView.ScaleType.FIT_XY);
            viewHolder.scalePreview.setImageResource(R.drawable.medicine_pic_add_selector);
            //当用户点击第一个Item时，选择需要添加的图片
            viewHolder.scalePreview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //点击以后如果当前Adapter处于删除模式，那么点击时取消删除状态
                    if (isDelete) {
                        isDelete = false;
                        NewMedicineAdapter.this.notifyDataSetChanged();
                    } else {
                        //如果当前Adapter处于非删除模式，那么回调选择图片
                        if (onGridItemClickListener != null) {
                            onGridItemClickListener.chooseFile();
                        }
                    }
                }
            });

        } else {
            //当该Adapter的数据源不为空并且数据源的长度大于0时
            if (filePathList != null && filePathList.size() > 0) {

                final String path = filePathList.get(position - 1); //图片的路径
                viewHolder.title.setVisibility(View.VISIBLE);
                String reportTypeName = "";
                String reportClassName= "";
                // If several rows match the path, the last row's names win.
                Cursor cursor = dbHelper.selectByPath(path);
                if(cursor != null){
                    while(cursor.moveToNext()) {
                        reportTypeName = cursor.getString(cursor.getColumnIndex("reportTypeName"));
                        reportClassName = cursor.getString(cursor.getColumnIndex("reportClassName"));
                    }
                    cursor.close();
                }
                dbHelper.close();

                // Type "A" with class "B" shows "A_B", class "B" alone shows "_B", and both empty
                // show "未分类".
                if(!TextUtils.isEmpty(reportClassName)) {
                    reportClassName = "_" + reportClassName;
                }
                String text = reportTypeName + reportClassName;
                if (TextUtils.isEmpty(text)) text = "未分类";
                viewHolder.title.setText(text);

                //当GridView处于删除模式的时候，显示删除按钮并且让其可点击
                if (isDelete) {
                    viewHolder.deletePreview.setVisibility(View.VISIBLE);
                    viewHolder.deletePreview.setClickable(true);

                    viewHolder.deletePreview.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // remove(Object) drops the first equal string, so with duplicate paths
                            // the first copy goes, whichever cell was tapped.
                            String needDelFile = (String) getItem(position);
                            if (!TextUtils.isEmpty(needDelFile)) {
                                filePathList.remove(needDelFile);
                                // Leaving delete mode once the list is empty stops it staying on
                                // with no photo left to long-press.
                                if (filePathList.size() == 0) {
                                    setIsDelete(false);
                                }
                                notifyDataSetChanged();
                            }
                        }
                    });
                } else {
                    // INVISIBLE keeps the button's space so the cell size stays the same when
                    // switching modes.
                    viewHolder.deletePreview.setVisibility(View.INVISIBLE);
                    viewHolder.deletePreview.setClickable(false);
                }

                // Index into filePathList, copied to a final for the click listener below.
                final int pos = position - 1;
                //让图片铺满GridView的每一个Item
                viewHolder.scalePreview.setScaleType(ImageView.ScaleType.CENTER_CROP);
                Glide.with(context).load(path).fitCenter().into(viewHolder.scalePreview);

                //点击图片时进入图片浏览界面
                viewHolder.scalePreview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //在图片删除模式，不弹出上传的图片显示
                        if (isDelete) {
                            isDelete = false;
                            NewMedicineAdapter.this.notifyDataSetChanged();
                        } else {
                            //显示图片，可以滑动显示多个图片
                            Intent intent = new Intent(NewMedicineAdapter.this.context, PhotoScanActivity.class);
                            intent.putStringArrayListExtra("images", filePathList);
                            intent.putExtra("position", pos);
                            intent.putExtra("isdel", true); //true表示当前页面可以删除图片
                            // The result comes back to the host activity's onActivityResult with
                            // this request code.
                            context.startActivityForResult(intent, 4148);
                        }
                    }
                });

                viewHolder.scalePreview.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        //长按改变删除图片模式的状态
                        isDelete = true;
                        NewMedicineAdapter.this.notifyDataSetChanged();
                        // Returning true consumes the long press, so the normal click handler does
                        // not also run.
                        return true;
                    }
                });
            }
        }
        return convertView;
    }

    //检测系统是否有相机硬件
    private boolean checkCameraHardWare(Context context) {
        if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA))
            return true;
        return false;
    }

    class ViewHolder {
        private ImageView scalePreview;
        private ImageButton deletePreview;
        private TextView title;
    }

    /**
     * Only sets the flag; callers must call notifyDataSetChanged for the grid to redraw.
     */
    public void setIsDelete(boolean isDelete) {
        this.isDelete = isDelete;
    }

    public boolean isDelete() {
        return this.isDelete;
    }

    public OnGridItemClickListener getOnGridItemClickListener() {
        return onGridItemClickListener;
    }

    public void setOnGridItemClickListener(OnGridItemClickListener onGridItemClickListener) {
        this.onGridItemClickListener = onGridItemClickListener;
    }

    /**
     * Implemented by the host to pick or capture a new photo when the add cell is tapped outside
     * delete mode.
     */
    public interface OnGridItemClickListener {
        //调用系统图片资源
        void chooseFile();
    }
}
