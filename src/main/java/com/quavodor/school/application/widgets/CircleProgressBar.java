/*
 * Draws a ring progress indicator: a full light-grey track with a coloured arc that starts at the
 * top and runs clockwise in proportion to progress. setProgress clamps the value and redraws.
 * setProgressWithAnimation drives the same setter through the "progress" property.
 */
package com.quavodor.school.application.widgets;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** A ring showing a percentage (0..100) over a grey track. */
public class CircleProgressBar extends View {
    private final Paint track = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bar = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private float progress;

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (Paint p : new Paint[]{track, bar}) {
            p.setStyle(Paint.Style.STROKE);
            p.setStrokeWidth(14);
        }
        track.setColor(Color.LTGRAY);
        bar.setColor(Color.BLUE);
    }

    public void setColor(int color) {
        bar.setColor(color);
        invalidate();
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        // Out-of-range values are clamped, so 130 becomes 100 and -5 becomes 0.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public void setProgressWithAnimation(float progress) {
        // ObjectAnimator reaches getProgress and setProgress by the name "progress", starting from
        // the current value, so each frame is clamped and redrawn.
        ObjectAnimator.ofFloat(this, "progress", progress).setDuration(1000).start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Insetting by one stroke width keeps the whole stroke inside the view's edges.
        float inset = bar.getStrokeWidth();
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawOval(bounds, track);
        // -90 degrees is twelve o'clock; a progress of 25 sweeps 90 degrees.
        canvas.drawArc(bounds, -90, 360 * progress / 100, false, bar);
    }
}
