/*
 * Full-screen dimmed popup around a DatePicker. Tapping submit closes it and hands the picked date
 * to the listener as a zero-padded string. Touches that reach the root view dismiss it without a
 * callback. It has no show helper, so callers use PopupWindow's own show methods.
 */
package com.landatro.chaoyangmrb.common.popup;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.PopupWindow;

import com.landatro.chaoyangmrb.R;

import java.util.Locale;

/**
 * 日期选择弹窗，确定后以"yyyy.MM.dd"回调
 */
public class SelectDatePopup extends PopupWindow implements View.OnClickListener {

    private DatePicker dp_date;
    private OnSubmitInterface onSubmitInterface;

    public SelectDatePopup(Activity context) {
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setFocusable(true);
        this.setTouchable(true);
        this.setOutsideTouchable(true);
        this.setBackgroundDrawable(new ColorDrawable(0x90000000));
        View contentView = LayoutInflater.from(context).inflate(R.layout.popup_select_date, null);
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
        // The picker is inflated once and reused, so reopening the same popup starts at the last
        // picked date.
        dp_date = (DatePicker) contentView.findViewById(R.id.dp_date);
        contentView.findViewById(R.id.submit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the submit button is wired to this listener, so no view id check is needed.
        dismiss();
        if (onSubmitInterface != null) {
            // DatePicker months are zero-based, hence the +1. For example, month index 8 and day 3
            // become "09" and "03", and the year is padded to four digits. Locale.CHINA fixes the
            // digit format no matter what the device locale is.
            onSubmitInterface.onSubmit(String.format(Locale.CHINA, "%04d.%02d.%02d",
                    dp_date.getYear(), dp_date.getMonth() + 1, dp_date.getDayOfMonth()));
        }
    }

    public void setOnSubmitInterface(OnSubmitInterface onSubmitInterface) {
        this.onSubmitInterface = onSubmitInterface;
    }

    public interface OnSubmitInterface {
        void onSubmit(String dateStr);
    }
}
