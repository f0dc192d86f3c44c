/*
 * Sizes and draws an image span so its middle lines up with the middle of the surrounding text,
 * growing the line's ascent and descent when the image is taller than the text.
 */
package com.landatro.chaoyangmrb.common.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * 与文字垂直居中对齐的ImageSpan（图片的大小取drawable的bounds）
 */
public class VerticalImageSpan extends ImageSpan {

    public VerticalImageSpan(Drawable drawable) {
        super(drawable);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Rect rect = getDrawable().getBounds();
        if (fm != null) {
            Paint.FontMetricsInt textFm = paint.getFontMetricsInt();
            // 文字中线相对基线的位置，图片以它为中心，行高至少容下图片
            int center = (textFm.ascent + textFm.descent) / 2;
            fm.ascent = fm.top = Math.min(textFm.ascent, center - rect.height() / 2);
            fm.descent = fm.bottom = Math.max(textFm.descent, center + rect.height() / 2);
        }
        // The width is the bounds' right edge.
        return rect.right;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Drawable drawable = getDrawable();
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        // Baseline plus the text centre, minus half the image height, places the top so the
        // image's middle sits on that centre.
        int transY = y + (fm.ascent + fm.descent) / 2 - drawable.getBounds().height() / 2;
        canvas.save();
        canvas.translate(x, transY);
        drawable.draw(canvas);
        canvas.restore();
    }
}
