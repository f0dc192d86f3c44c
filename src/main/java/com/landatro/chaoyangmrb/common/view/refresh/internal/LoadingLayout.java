/*
 * Shows a status line whose text is switched among three stored labels by pullToRefresh,
 * releaseToRefresh and refreshing, plus a last-updated line hidden while empty. The label setters
 * only replace stored text, so the status line changes at the next state call; typeface and
 * drawable changes apply at once.
 */
package com.landatro.chaoyangmrb.common.view.refresh.internal;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.landatro.chaoyangmrb.common.view.refresh.ILoadingLayout;

/**
 * 刷新提示：一行状态文字（下拉/松开/刷新中）和一行“最后更新”文字
 */
public class LoadingLayout extends LinearLayout implements ILoadingLayout {

    private TextView tv_label, tv_last_updated;
    private CharSequence pullLabel, releaseLabel, refreshingLabel;

    public LoadingLayout(Context context, int pullLabelRes, int releaseLabelRes, int refreshingLabelRes) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        tv_label = new TextView(context);
        tv_last_updated = new TextView(context);
        tv_last_updated.setTextSize(12);
        tv_last_updated.setVisibility(GONE);
        addView(tv_label);
        addView(tv_last_updated);
        // Resolved once here; later changes come only through the setters.
        pullLabel = context.getString(pullLabelRes);
        releaseLabel = context.getString(releaseLabelRes);
        refreshingLabel = context.getString(refreshingLabelRes);
        // Starts in the pull state so the status line is never blank.
        pullToRefresh();
    }

    public void pullToRefresh() {
        tv_label.setText(pullLabel);
    }

    public void releaseToRefresh() {
        tv_label.setText(releaseLabel);
    }

    public void refreshing() {
        tv_label.setText(refreshingLabel);
    }

    @Override
    public void setLastUpdatedLabel(CharSequence label) {
        tv_last_updated.setText(label);
        // Null or empty text hides the line so it takes no space.
        tv_last_updated.setVisibility(TextUtils.isEmpty(label) ? GONE : VISIBLE);
    }

    @Override
    public void setLoadingDrawable(Drawable drawable) {
        // Places the drawable left of the status text at its intrinsic size; null removes it.
        tv_label.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
    }

    @Override
    public void setPullLabel(CharSequence pullLabel) {
        this.pullLabel = pullLabel;
    }

    @Override
    public void setRefreshingLabel(CharSequence refreshingLabel) {
        this.refreshingLabel = refreshingLabel;
    }

    @Override
    public void setReleaseLabel(CharSequence releaseLabel) {
        this.releaseLabel = releaseLabel;
    }

    @Override
    public void setTextTypeface(Typeface tf) {
        tv_label.setTypeface(tf);
        tv_last_updated.setTypeface(tf);
    }
}
