/*
 * Vertical LinearLayout that shows or hides only its second child. Children past the second are
 * never touched, and the first always stays as laid out.
 */
package com.landatro.chaoyangmrb.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 可展开布局（竖直）：第一个子view是头部，一直显示；第二个子view是内容，开始时收起，show()展开，hide()收起
 */
public class ExpandableLayout extends LinearLayout {

    private boolean isOpened;

    public ExpandableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Collapsed right after inflation, when the XML children exist. Content added later in
        // code stays visible until show or hide is called.
        setOpened(false);
    }

    public void show() {
        setOpened(true);
    }

    public void hide() {
        setOpened(false);
    }

    public boolean isOpened() {
        return isOpened;
    }

    private void setOpened(boolean opened) {
        isOpened = opened;
        // With fewer than two children, getChildAt returns null and only the flag changes.
        View content = getChildAt(1);
        if (content != null) {
            content.setVisibility(opened ? VISIBLE : GONE);
        }
    }
}
