/*
 * Lays out tag views left to right in rows that wrap, and manages them through text-based add,
 * remove, list and check methods. onMeasure and onLayout apply the same wrap rule, so the measured
 * size matches the placement. One click listener, shared by every tag added through appendTag,
 * either removes the tag in deletable mode or toggles its checked state, unchecking the others
 * first in single-choice mode, and reports each change to the optional listener. Children are cast
 * to TagView, so only TagView children may be added.
 */
package com.landatro.chaoyangmrb.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.landatro.chaoyangmrb.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 标签组：标签按行排列，一行放不下时换行。
 * 默认点击标签切换选中状态（app:tg_singleChoice 为单选）；app:tg_deletable 时点击标签即删除。
 * 只有用户点击才回调 onDelete/onChecked/cancleChecked，代码里的增删和选中不回调。
 */
public class TagGroup extends ViewGroup {

    private boolean deletable;
    private boolean singleChoice;
    /**
     * Gap in pixels between tags in a row and between rows, 8dp.
     */
    private int spacing;
    private OnTagChangeListener mOnTagChangeListener;

    public TagGroup(Context context) {
        this(context, null);
    }

    public TagGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TagGroup);
        deletable = a.getBoolean(R.styleable.TagGroup_tg_deletable, false);
        singleChoice = a.getBoolean(R.styleable.TagGroup_tg_singleChoice, false);
        a.recycle();
        spacing = dp(8);
    }

    /**
     * Converts dp to pixels and truncates; 8dp at density 1.5 gives 12.
     */
    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // With no width limit every tag stays on one row.
        int maxWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : widthSize - getPaddingLeft() - getPaddingRight();
        int lineWidth = 0, lineHeight = 0, width = 0, height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // Wraps only when the row already holds a tag, so a tag wider than the row sits alone
            // on it. Example: maxWidth 300, spacing 8, widths 100, 120, 90: the row grows to 100
            // then 228, and 228 + 8 + 90 = 326 > 300 starts a new row, adding the first row's
            // height plus 8 to height.
            if (lineWidth > 0 && lineWidth + spacing + w > maxWidth) {
                height += lineHeight + spacing;
                lineWidth = 0;
                lineHeight = 0;
            }
            lineWidth += (lineWidth > 0 ? spacing : 0) + w;
            lineHeight = Math.max(lineHeight, h);
            width = Math.max(width, lineWidth);
        }
        height += lineHeight + getPaddingTop() + getPaddingBottom();
        width += getPaddingLeft() + getPaddingRight();
        // An exact width is kept; otherwise the widest row plus padding is resolved against the
        // spec.
        setMeasuredDimension(widthMode == MeasureSpec.EXACTLY ? widthSize : resolveSize(width, widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft(), y = getPaddingTop(), lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // x already includes the trailing spacing, so this is the same test as in onMeasure:
            // row width plus spacing plus w against the available width.
            if (x > getPaddingLeft() && x + w > maxRight) {
                x = getPaddingLeft();
                y += lineHeight + spacing;
                lineHeight = 0;
            }
            child.layout(x, y, x + w, y + h);
            x += w + spacing;
            lineHeight = Math.max(lineHeight, h);
        }
    }

    /**
     * 在末尾添加一个标签
     */
    public void appendTag(CharSequence tag) {
        // Every appended tag gets the shared click listener, which drives the delete and check
        // behaviour.
        TagView tagView = new TagView(getContext(), tag);
        tagView.setOnClickListener(mTagClickListener);
        addView(tagView);
        // The listener is told of every append made through this method.
        if (mOnTagChangeListener != null) {
            mOnTagChangeListener.onAppend(this, tag.toString());
        }
    }

    /**
     * 删除第一个文字为tag的标签
     */
    public void removeTag(String tag) {
        for (int i = 0; i < getChildCount(); i++) {
            // Compares text content, since getTagViewText returns a String; only the first match
            // is removed and no listener is called.
            if (((TagView) getChildAt(i)).getTagViewText().equals(tag)) {
                removeViewAt(i);
                return;
            }
        }
    }

    public void removeAllTag() {
        removeAllViews();
    }

    public String[] getTags() {
        List<String> tags = new ArrayList<String>();
        for (int i = 0; i < getChildCount(); i++) {
            // Texts in child order, which is display order.
            tags.add(((TagView) getChildAt(i)).getTagViewText().toString());
        }
        return tags.toArray(new String[tags.size()]);
    }

    /**
     * 选中第index个标签；没有该标签（如 -1）时不做任何事
     */
    public void setTagViewChecked(int index) {
        // getChildAt returns null for an index out of range, so such calls are ignored; no
        // listener is called either way.
        View child = getChildAt(index);
        if (child != null) {
            ((TagView) child).setChecked(true);
        }
    }

    public void setTagViewUnChecked(int index) {
        View child = getChildAt(index);
        if (child != null) {
            ((TagView) child).setChecked(false);
        }
    }

    public void setOnTagChangeListener(OnTagChangeListener listener) {
        mOnTagChangeListener = listener;
    }

    private OnClickListener mTagClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            TagView tagView = (TagView) v;
            String tag = tagView.getTagViewText().toString();
            // In deletable mode a click always removes and never checks.
            if (deletable) {
                removeView(tagView);
                if (mOnTagChangeListener != null) {
                    mOnTagChangeListener.onDelete(TagGroup.this, tag);
                }
            } else if (tagView.isChecked()) {
                tagView.setChecked(false);
                if (mOnTagChangeListener != null) {
                    mOnTagChangeListener.cancleChecked(TagGroup.this, tag);
                }
            } else {
                // 单选：先取消其他已选中的标签
                for (int i = 0; singleChoice && i < getChildCount(); i++) {
                    TagView other = (TagView) getChildAt(i);
                    if (other.isChecked()) {
                        other.setChecked(false);
                        if (mOnTagChangeListener != null) {
                            mOnTagChangeListener.cancleChecked(TagGroup.this, other.getTagViewText().toString());
                        }
                    }
                }
                tagView.setChecked(true);
                if (mOnTagChangeListener != null) {
                    mOnTagChangeListener.onChecked(TagGroup.this, tag);
                }
            }
        }
    };

    /**
     * 单个标签
     */
    public static class TagView extends TextView {

        /**
         * Kept together with the view's selected state by setChecked.
         */
        private boolean isChecked;

        public TagView(Context context, CharSequence text) {
            super(context);
            int horizontalPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
            // 12dp on the sides and 6dp above and below.
            setPadding(horizontalPadding, horizontalPadding / 2, horizontalPadding, horizontalPadding / 2);
            setGravity(Gravity.CENTER);
            setTextSize(14);
            setBackgroundResource(R.drawable.tag_view_bg);
            setTextColor(getResources().getColorStateList(R.color.tag_view_text));
            setText(text);
        }

        public void setChecked(boolean checked) {
            isChecked = checked;
            // Mirrors the flag into the selected state, which state-based drawables and the colour
            // state list can react to.
            setSelected(checked);
        }

        public boolean isChecked() {
            return isChecked;
        }

        public CharSequence getTagViewText() {
            return getText().toString();
        }
    }

    /**
     * 标签变化监听
     */
    public interface OnTagChangeListener {
        void onAppend(TagGroup tagGroup, String tag);

        void onDelete(TagGroup tagGroup, String tag);

        void onChecked(TagGroup tagGroup, String tag);

        void cancleChecked(TagGroup tagGroup, String tag);
    }
}
