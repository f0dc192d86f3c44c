/*
 * TextView that shows fixed, centered failure text. loadFailure makes it visible and replaces its
 * click listener, so each call binds the latest retry action.
 */
package com.landatro.chaoyangmrb.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.landatro.chaoyangmrb.R;

/**
 * 加载失败提示：loadFailure显示“加载失败，点击重试”，点击时回调operate()；close()隐藏
 */
public class ErrorHintView extends TextView {

    public ErrorHintView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setText(R.string.error_hint_load_failure);
    }

    public void loadFailure(final OperateListener operateListener) {
        setVisibility(VISIBLE);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping does not hide the view. close() does not remove this listener either, so
                // a hidden view keeps the last retry action.
                operateListener.operate();
            }
        });
    }

    public void close() {
        setVisibility(GONE);
    }

    public interface OperateListener {
        void operate();
    }
}
