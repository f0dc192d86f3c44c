/*
 * Wraps a reusable title bar. The constructors inflate a fixed layout into this RelativeLayout and
 * keep its image buttons, text views and two-option radio group in fields. Every other method then
 * only changes the visibility, text, images or listeners of those children, or hands them out
 * through getters for further wiring. Callers usually decide which slots show with resetViews or
 * setCommonTitle, then fill them with the setBtn*, set*Text and setViewGroup methods. Both
 * constructors run initView, so all fields are set before any public method can be called.
 */
package com.landatro.chaoyangmrb.common.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landatro.chaoyangmrb.R;

/**
 * 页面通用头部标题
 */

public class TitleBarView extends RelativeLayout {
    private static final String TAG = "TitleBarView";
    /**
     * Kept only so initView can get a LayoutInflater; both constructors set it before calling
     * initView.
     */
    private Context mContext;
    private RelativeLayout titleBarLayout;
    private ImageButton btnLeft, btnRight, btnRight1;
    private RadioGroup buttonGroup;
    private RadioButton buttonGroupOne, buttonGroupTwo;
    private TextView tv_center, title_tv_left, title_tv_right;

    public TitleBarView(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    /**
     * Used when the bar is declared in an XML layout; attrs go to the superclass only and are not
     * read here.
     */
    public TitleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    private void initView() {
        // Passing this as root attaches the inflated children directly to this view, so the
        // findViewById calls below search those new children.
        LayoutInflater.from(mContext).inflate(R.layout.view_titlebar, this);

        titleBarLayout = (RelativeLayout) findViewById(R.id.title_bar_root);

        btnLeft = (ImageButton) findViewById(R.id.title_btn_left);
        btnRight = (ImageButton) findViewById(R.id.title_btn_right);
        btnRight1 = (ImageButton) findViewById(R.id.title_btn_right_1);
        buttonGroupOne = (RadioButton) findViewById(R.id.button_group_one);
        buttonGroupTwo = (RadioButton) findViewById(R.id.button_group_two);
        tv_center = (TextView) findViewById(R.id.title_txt);
        buttonGroup = (RadioGroup) findViewById(R.id.button_group);
        title_tv_left = (TextView) findViewById(R.id.title_tv_left);
        title_tv_right = (TextView) findViewById(R.id.title_tv_right);

    }

    /**
     * 设置标题栏背景色
     *
     * @param color
     */
    public void setTitleBarBackGroundColor(int color) {
        // Colors the inner root view from the inflated layout, not this outer RelativeLayout;
        // color is a packed ARGB int, not a resource id.
        titleBarLayout.setBackgroundColor(color);
    }

    /**
     * 通用的标题布局
     *
     * @param LeftVisibility     左
     * @param centerVisibility   中
     * @param center1Visibilter  中1
     * @param rightVisibility    右边
     */
    public void setCommonTitle(int LeftVisibility, int centerVisibility, int center1Visibilter,
                               int rightVisibility) {
        // Each argument goes straight to setVisibility, so callers pass View.VISIBLE,
        // View.INVISIBLE or View.GONE; btnRight1 and the two side text views are not touched here.
        btnLeft.setVisibility(LeftVisibility);
        btnRight.setVisibility(rightVisibility);
        tv_center.setVisibility(centerVisibility);
        buttonGroup.setVisibility(center1Visibilter);
    }

    /**
     * 重置所有按钮 将所有布局隐藏掉
     */
    public void resetViews() {
        // Hides only the four slots that setCommonTitle controls; btnRight1 and both side text
        // views keep their current visibility.
        btnLeft.setVisibility(View.GONE);
        btnRight.setVisibility(View.GONE);
        tv_center.setVisibility(View.GONE);
        buttonGroup.setVisibility(View.GONE);
    }

    /**
     * 动态设置RadioButton的名字
     *
     * @param buttonStres name
     */
    public void setViewGroup(String... buttonStres) {
        // Fewer than two labels cannot fill both radio buttons; labels past the second are
        // ignored, e.g. ("A", "B", "C") shows A and B.
        if (buttonStres.length < 2) {
            throw new IllegalArgumentException();
        }

        // 重置布局
        resetViews();

        // resetViews has just hidden the title and both buttons, so the radio group is the only
        // one of those four slots left visible.
        buttonGroup.setVisibility(View.VISIBLE);
        buttonGroupOne.setText(buttonStres[0]);
        buttonGroupTwo.setText(buttonStres[1]);
    }

    /**
     * 设置左边按钮
     *
     * @param res res
     */
    public void setBtnLeft(int res) {
        // Makes the button visible and clickable in one call, so it works even after resetViews
        // hid it; res is a drawable resource id.
        btnLeft.setVisibility(View.VISIBLE);
        btnLeft.setClickable(true);
        btnLeft.setImageResource(res);
    }

    /**
     * 设置右边按钮
     *
     * @param res res
     */
    public void setBtnRight(int res) {
        btnRight.setVisibility(View.VISIBLE);
        btnRight.setClickable(true);
        btnRight.setImageResource(res);
    }

    /**
     * 设置右边按钮
     *
     * @param res res
     */
    public void setBtnRight1(int res) {
        // Second right-side button, separate from btnRight; neither resetViews nor setCommonTitle
        // changes its visibility.
        btnRight1.setVisibility(View.VISIBLE);
        btnRight1.setClickable(true);
        btnRight1.setImageResource(res);
    }

    /**
     * 设置标题text
     *
     * @param resId resId
     */
    public void setTitleText(int resId) {
        // Only sets the text; visibility stays as setCommonTitle or resetViews left it, so a
        // hidden title stays hidden.
        tv_center.setText(resId);
    }
    /**

     * 设置标题中间的text

     *

     * @param titleText

     */

    public void setSingleTitleText(String titleText) {

        // Has the same effect as setTitleText(String).
        tv_center.setText(titleText);

    }


    /**
     * 设置标题text
     *
     * @param titleTxt titleTxt
     */
    public void setTitleText(String titleTxt) {
        tv_center.setText(titleTxt);
    }

    /**
     * 设置右边text
     *
     * @param text text
     */
    public void setRightText(String text) {
        // resetViews does not hide the side text views, so once shown this text stays visible
        // until the caller hides it through getRightText.
        title_tv_right.setVisibility(View.VISIBLE);
        title_tv_right.setText(text);
        title_tv_right.setClickable(true);
    }

    /**
     * 设置左边text
     *
     * @param text text
     */
    public void setLeftText(String text) {
        title_tv_left.setVisibility(View.VISIBLE);
        title_tv_left.setText(text);
        title_tv_left.setClickable(true);
    }

    /**
     * 设置popwindow
     * @param mPopWindow 弹出框
     * @param titleBaarView 头部控件
     */
    @SuppressLint("NewApi")
    public void setPopWindow(PopupWindow mPopWindow, TitleBarView titleBaarView){
        // Shows the popup below the given bar, offset 15 pixels up so it overlaps the bar's bottom
        // edge, on a solid #E9E9E9 background.
        mPopWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#E9E9E9")));
        mPopWindow.showAsDropDown(titleBaarView,0,-15);
        mPopWindow.setAnimationStyle(R.style.popupMenuStyle);
        mPopWindow.setFocusable(true);
        mPopWindow.setOutsideTouchable(true);
        // update applies the animation, focus and outside-touch settings made after the popup was
        // already shown.
        mPopWindow.update();
        // Also shows the right button with the nav_arrow_up drawable.
        setBtnRight(R.mipmap.nav_arrow_up);
    }



    /**
     * 设置左边按钮点击事件
     *
     * @param listener listener
     */
    public void setBtnLeftOnclickListener(OnClickListener listener) {
        // Replaces any earlier listener on the left button; setting it does not make the button
        // visible.
        btnLeft.setOnClickListener(listener);
    }

    /**
     * 设置右边按钮点击事件
     *
     * @param listener listener
     */
    public void setBtnRightOnclickListener(OnClickListener listener) {
        btnRight.setOnClickListener(listener);
    }

    /**
     * 设置右边Textview点击事件
     *
     * @param listener listener
     */
    public void setTextRightOnclickListener(OnClickListener listener) {
        title_tv_right.setOnClickListener(listener);
    }

    /**
     * 获取左边按钮
     *
     * @return return
     */
    public RadioButton getRadioButtonLeft() {
        return buttonGroupOne;
    }

    /**
     * 获取右边按钮
     *
     * @return return
     */
    public RadioButton getRadioButtonRight() {
        return buttonGroupTwo;
    }

    /**
     * 获取ViewGroup
     *
     * @return return
     */
    public RadioGroup getRadioGroup() {
        return buttonGroup;
    }

    /**
     * 获取标题栏
     *
     * @return return
     */
    public TextView getCenterTitle() {
        return tv_center;
    }

    /**
     * 获取右边按钮
     *
     * @return return
     */
    public ImageButton getBtnRight() {
        return btnRight;
    }

    /**
     * 获取右边Textview
     *
     * @return return
     */
    public TextView getRightText() {
        return title_tv_right;
    }

    /**
     * 获取左边Textview
     *
     * @return return
     */
    public TextView getLeftText() {
        return title_tv_left;
    }

    /**
     * 获取右边按钮1
     *
     * @return return
     */
    public ImageButton getBtnRight1() {
        // btnRight1 only becomes visible through setBtnRight1; callers can use this getter to
        // attach its click listener.
        return btnRight1;
    }


    /**
     * 获取左边按钮
     *
     * @return return
     */
    public ImageButton getBtnLeft() {
        return btnLeft;
    }

}
