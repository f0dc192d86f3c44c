/*
 * Adds only a two-argument constructor that passes the context and XML attributes unchanged to
 * ExpandableLayout, so the panel can be declared in layout files.
 */
package com.landatro.chaoyangmrb.common.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 照片分类面板：头部是分类选项，内容是展开的标签
 */
public class ExpandableLayoutForPhotoClassify extends ExpandableLayout {

    public ExpandableLayoutForPhotoClassify(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
