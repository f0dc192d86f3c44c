/*
 * Full-screen popup anchored at the bottom that offers camera or gallery. A choice dismisses it
 * and passes ImageCropActivity's matching ACTION value to the registered listener. Because the
 * window is MATCH_PARENT in both directions, its dimmed background covers the whole screen, and
 * touches that reach the root view dismiss it.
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
import com.landatro.chaoyangmrb.common.imagezoomcrop.ImageCropActivity;

/**
 * 拍照/相册选择弹窗，选择结果以ImageCropActivity的ACTION回调
 */
public class PhotoSelectPopup extends PopupWindow implements View.OnClickListener {

    private ClickMenuListener clickMenuListener;

    public PhotoSelectPopup(Activity context) {
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setFocusable(true);
        this.setTouchable(true);
        this.setOutsideTouchable(true);
        // Semi-transparent black drawn behind the content dims the screen under the panel.
        this.setBackgroundDrawable(new ColorDrawable(0x90000000));
        // Inflated without a parent because the PopupWindow supplies its own container.
        View contentView = LayoutInflater.from(context).inflate(R.layout.popup_photo_select, null);
        this.setContentView(contentView);
        this.setAnimationStyle(R.style.bottomToTopAnim);

        //点击外面，弹窗消失
        contentView.findViewById(R.id.root_view).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Fires only for touches that reach the root itself, such as the dimmed area.
                // Returning false leaves the event to normal handling.
                dismiss();
                return false;
            }
        });
        contentView.findViewById(R.id.tv_camera).setOnClickListener(this);
        contentView.findViewById(R.id.tv_photo).setOnClickListener(this);
        contentView.findViewById(R.id.tv_cancel).setOnClickListener(this);
    }

    public void show(View view) {
        // Anchored to the bottom of the window that contains the given view, with no offset.
        showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void onClick(View v) {
        // Dismisses first for every button. Cancel needs nothing else, and with no listener set a
        // tap only closes the popup.
        dismiss();
        if (clickMenuListener == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.tv_camera:
                clickMenuListener.onClickMenu(ImageCropActivity.ACTION_CAMERA);
                break;
            case R.id.tv_photo:
                clickMenuListener.onClickMenu(ImageCropActivity.ACTION_GALLERY);
                break;
            default:
                break;
        }
    }

    public void setClickMenuListener(ClickMenuListener clickMenuListener) {
        this.clickMenuListener = clickMenuListener;
    }

    public interface ClickMenuListener {
        void onClickMenu(String action);
    }
}
