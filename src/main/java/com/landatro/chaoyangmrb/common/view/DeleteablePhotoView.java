/*
 * A relative layout that wraps an inflated photo preview and a delete button, handing both to
 * callers through getters. Callers set the image and the delete action themselves.
 */
package com.landatro.chaoyangmrb.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.landatro.chaoyangmrb.R;

public class DeleteablePhotoView extends RelativeLayout {

    private ImageView scalePreview;
    private ImageButton deletePreview;

    public DeleteablePhotoView(Context context){
        super(context);
        init(context);
    }

    public DeleteablePhotoView(Context context, AttributeSet attrs){
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {

        // Inflating with a null root and then adding the view means the inflated root's own layout
        // attributes are not applied, so it gets this RelativeLayout's default child parameters.
        addView(LayoutInflater.from(context).inflate(R.layout.view_medicine_deleteable_photo_view, null));

        scalePreview = (ImageView) findViewById(R.id.iv_scale_preview);
        deletePreview = (ImageButton) findViewById(R.id.iv_delete_preview);
    }

    public ImageView getScalePreview(){
        return scalePreview;
    }

    public ImageButton getDeletePreview(){
        return deletePreview;
    }
}
