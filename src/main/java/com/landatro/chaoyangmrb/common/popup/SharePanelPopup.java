/*
 * Full-screen dimmed share sheet shown at the bottom. Tapping any share entry closes it and
 * forwards the tapped view itself to the listener, so the view's id identifies the target. Cancel,
 * and touches that reach the root view, only close the popup.
 */
package com.landatro.chaoyangmrb.common.popup;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.landatro.chaoyangmrb.R;

/**
 * 分享面板：微信、朋友圈、QQ、邮件，点击的条目交给监听处理
 */
public class SharePanelPopup extends PopupWindow implements View.OnClickListener {

    private ShareItemClickListener shareItemClickListener;

    public SharePanelPopup(Activity context) {
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setFocusable(true);
        this.setTouchable(true);
        this.setOutsideTouchable(true);
        this.setBackgroundDrawable(new ColorDrawable(0x90000000));
        View contentView = LayoutInflater.from(context).inflate(R.layout.popup_share_panel, null);
        this.setContentView(contentView);
        this.setAnimationStyle(R.style.bottomToTopAnim);

        //点击外面，弹窗消失
        contentView.findViewById(R.id.root_view).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                dismiss();
                return false;
            }
        });
        // All four share entries route to onClick, and cancel is filtered out there.
        contentView.findViewById(R.id.tv_share_weixin).setOnClickListener(this);
        contentView.findViewById(R.id.tv_share_circle).setOnClickListener(this);
        contentView.findViewById(R.id.tv_share_qq).setOnClickListener(this);
        contentView.findViewById(R.id.tv_share_email).setOnClickListener(this);
        contentView.findViewById(R.id.tv_cancel).setOnClickListener(this);
    }

    public void show(View view) {
        showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void onClick(View v) {
        dismiss();
        // Every view except cancel is forwarded as is, so a new entry needs only a click listener
        // here and handling of its id in the listener.
        if (v.getId() != R.id.tv_cancel && shareItemClickListener != null) {
            shareItemClickListener.onShareItemClick(v);
        }
    }

    public void setShareItemClickListener(ShareItemClickListener shareItemClickListener) {
        this.shareItemClickListener = shareItemClickListener;
    }

    public interface ShareItemClickListener {
        void onShareItemClick(View v);
    }
}
