/*
 * A custom View that draws a ring clockwise from the top, one degree per incrementProgress call.
 * Each setter changes the shared state and then calls postInvalidate, which can be called from any
 * thread, so onDraw on the UI thread picks up the new value.
 */
package com.quavodor.school.modules.user.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring filled one degree per incrementProgress (360 = full); safe to step from a worker thread.
 */
public class ProfileProgressWheel extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    /**
     * Volatile, so a count written on a worker thread is seen by onDraw.
     */
    private volatile int count;

    public ProfileProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(12);
        paint.setColor(Color.GRAY);
    }

    public void setThemeColor(int color) {
        paint.setColor(color);
        postInvalidate();
    }

    public void resetCount() {
        count = 0;
        postInvalidate();
    }

    public void incrementProgress() {
        // Capped at 360, so extra steps leave a full ring; 90 steps draw a quarter.
        count = Math.min(360, count + 1);
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = paint.getStrokeWidth();
        // The oval is inset by the stroke width so that the stroke is not clipped at the view's
        // edges.
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawArc(bounds, -90, count, false, paint);
    }
}
