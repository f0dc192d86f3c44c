/*
 * A layout whose handle child toggles its content child between VISIBLE and GONE on each click,
 * reporting the change to an optional listener. Both children are found by the resource ids given
 * in XML once inflation finishes, and the starting open state is read from the content's
 * visibility.
 */
package com.landatro.chaoyangmrb.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.landatro.chaoyangmrb.R;

/**
 * 抽屉面板：点击 app:panel_handle 指定的把手打开/关闭 app:panel_content 指定的内容，
 * 开关状态取内容在布局中的可见性
 */
public class Panel extends LinearLayout {

    private int handleId, contentId;
    private View mContent;
    private boolean isOpen;
    private OnPanelListener panelListener;

    public Panel(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Panel);
        // Both ids default to 0 when the attribute is missing.
        handleId = a.getResourceId(R.styleable.Panel_panel_handle, 0);
        contentId = a.getResourceId(R.styleable.Panel_panel_content, 0);
        a.recycle();
    }

    @Override
    protected void onFinishInflate() {
        // Runs after the child views exist, which is why the lookups happen here rather than in
        // the constructor.
        super.onFinishInflate();
        mContent = findViewById(contentId);
        isOpen = mContent.getVisibility() == VISIBLE;
        findViewById(handleId).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setOpen(!isOpen, true);
            }
        });
    }

    public void setOnPanelListener(OnPanelListener onPanelListener) {
        panelListener = onPanelListener;
    }

    public boolean isOpen() {
        return isOpen;
    }

    /**
     * 打开或关闭面板（animate 不改变结果，内容立即显示或隐藏）
     */
    public void setOpen(boolean open, boolean animate) {
        // Asking for the current state does nothing, so the listener fires only on a real change.
        if (open == isOpen) {
            return;
        }
        isOpen = open;
        mContent.setVisibility(open ? VISIBLE : GONE);
        if (panelListener != null) {
            if (open) {
                panelListener.onPanelOpened(this);
            } else {
                panelListener.onPanelClosed(this);
            }
        }
    }

    public interface OnPanelListener {
        void onPanelClosed(Panel panel);

        void onPanelOpened(Panel panel);
    }
}
