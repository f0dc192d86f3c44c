/*
 * Clips the image drawn by ImageView to a regular hexagon rebuilt on every draw, centred in the
 * view, with a top vertex and a radius of half the shorter side.
 */
package com.landatro.chaoyangmrb.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 六边形头像：图片裁成内切于view的正六边形
 */
public class HexagonView extends ImageView {

    /**
     * Reused across draws and reset each time, so no path is allocated per frame.
     */
    private Path path = new Path();

    public HexagonView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f, r = Math.min(cx, cy);
        path.reset();
        for (int i = 0; i < 6; i++) {
            // Vertices sit 60 degrees apart starting at -90 degrees, so i = 0 is the top point; in
            // a 200x100 view r is 50, giving points from y = 0 to y = 100.
            double angle = Math.PI / 3 * i - Math.PI / 2;
            float x = cx + (float) (r * Math.cos(angle));
            float y = cy + (float) (r * Math.sin(angle));
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        path.close();
        canvas.save();
        canvas.clipPath(path);
        super.onDraw(canvas);
        canvas.restore();
    }
}
