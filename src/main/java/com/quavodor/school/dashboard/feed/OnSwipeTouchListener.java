/*
 * Turns touches on a view into a right-swipe callback. onTouch feeds each event to a
 * GestureDetector, whose fling handler calls onSwipeRight (empty unless overridden) for a long,
 * fast, mostly sideways fling.
 */
package com.quavodor.school.dashboard.feed;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener that reports a horizontal fling to the right through onSwipeRight.
 */
public class OnSwipeTouchListener implements View.OnTouchListener {

    private static final int SWIPE_DISTANCE = 100;
    private static final int SWIPE_VELOCITY = 100;
    private final GestureDetector gestureDetector;

    public OnSwipeTouchListener(Context context) {
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true for the down event makes onTouch consume it, so the moves and the
                // fling that follow still arrive.
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (e1 == null || e2 == null) {
                    return false;
                }
                float dx = e2.getX() - e1.getX();
                // For example, a fling from x 50 to x 200 with y moving 30 counts if its x speed
                // is above 100. A leftward fling has a negative dx and never counts.
                if (Math.abs(dx) > Math.abs(e2.getY() - e1.getY()) && dx > SWIPE_DISTANCE
                        && Math.abs(velocityX) > SWIPE_VELOCITY) {
                    onSwipeRight();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    public void onSwipeRight() {
    }
}
