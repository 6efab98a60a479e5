/*
 * Draws a white 12 px ring arc clockwise from twelve o'clock, sweeping progress percent of a full
 * turn. setProgress stores the value and invalidates so onDraw repaints.
 */
package com.altarel.aiportrait.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

// A ring whose arc shows progress from 0 to 100.
public class CircleProgressBar extends View {
    private static final float STROKE = 12f;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progress;

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(STROKE);
        paint.setColor(Color.WHITE);
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The oval is inset by the stroke width so the thick line is not cut at the view's edge;
        // progress 25 sweeps 360 * 25 / 100 = 90 degrees.
        oval.set(STROKE, STROKE, getWidth() - STROKE, getHeight() - STROKE);
        canvas.drawArc(oval, -90, 360f * progress / 100, false, paint);
    }
}
