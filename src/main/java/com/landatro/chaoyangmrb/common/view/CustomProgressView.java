/*
 * A loading indicator row that inflates a layout holding a text label and an image whose
 * background is a frame animation. It shows a default loading text, then starts the animation 100
 * ms later through a handler. Later text changes arrive either through setMessage, which goes
 * through the same handler, or directly through setLoadingNetspeed.
 */
package com.landatro.chaoyangmrb.common.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.landatro.chaoyangmrb.R;

public class CustomProgressView extends LinearLayout {

    private Context context;

    private TextView messageView;
    private ImageView loading_img;
    private AnimationDrawable animationDrawable;
    private String message;
    public String getMessage() {
        return message;
    }

    public CustomProgressView(Context context) {
        this(context, null);
    }
    public CustomProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // mHandler is set by an instance field initializer, so it already exists when onLoading
        // runs here. initView must run first because onLoading writes to messageView.
        initView();
        onLoading();
    }
    private void initView() {
        inflate(context, R.layout.customprogressdialog, this);
        messageView = (TextView) findViewById(R.id.id_tv_loadingmsg);
        loading_img = (ImageView) findViewById(R.id.loadingImageView);
        setBackgroundColor(Color.TRANSPARENT);
        // The image's background must be an AnimationDrawable or this cast fails. A missing
        // background leaves the field null, and start then does nothing.
        animationDrawable = (AnimationDrawable)loading_img.getBackground();
    }
    public void onLoading(){
        messageView.setText("正在加载...");
        mHandler.sendEmptyMessageDelayed(0, 100);
    }

    /**
     * Created without a Looper argument, so it handles messages on the thread that built the view.
     * Message 2 shows the stored message, and any other value starts the animation.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what==2){
                messageView.setText(message);
                messageView.invalidate();
            }else{
                start(true);
            }
        }
    };

    public void setMessage(String message) {
        // The field is stored before posting because the handler reads it when it processes
        // message 2, so a later setMessage before that point wins.
        this.message = message;
        mHandler.sendEmptyMessage(2);
    }

    private void start(boolean isRun) {
        if (animationDrawable != null) {
            // 开始或停止动画
            if (!isRun) {
                animationDrawable.stop();
            } else {
                animationDrawable.start();
            }
        }
    }

    public void setLoadingNetspeed(String des) {
        if (messageView != null) {
            messageView.setText(des);
        }
    }

}
