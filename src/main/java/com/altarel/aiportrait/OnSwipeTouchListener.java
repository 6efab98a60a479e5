/*
 * Turns touch streams into four swipe callbacks. onTouch passes every event to a GestureDetector
 * whose listener accepts each down event. On a fling, the listener takes the axis with the larger
 * displacement, checks distance and speed on that axis only, and calls one of the four empty
 * methods, which a subclass overrides to act.
 */
package com.altarel.aiportrait;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

// Turns a fling on the view into onSwipeTop/Right/Left/Bottom, after its main direction.
public class OnSwipeTouchListener implements View.OnTouchListener {
    private static final int SWIPE_DISTANCE = 100;
    private static final int SWIPE_VELOCITY = 100;
    private final GestureDetector gestureDetector;

    public OnSwipeTouchListener(Context context) {
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // onTouch returns this value for the down event, and a view whose touch listener
                // returns false there gets no later events of the gesture, so onFling would never
                // run.
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                float dx = e2.getX() - e1.getX(), dy = e2.getY() - e1.getY();
                boolean horizontal = Math.abs(dx) > Math.abs(dy);
                // A tie between |dx| and |dy| counts as vertical. A move of 150 px right and 50 px
                // down at 80 px/s across passes the distance bound but fails the 100 velocity
                // bound, so no callback runs and false is returned.
                if (Math.abs(horizontal ? dx : dy) < SWIPE_DISTANCE
                        || Math.abs(horizontal ? velocityX : velocityY) < SWIPE_VELOCITY) {
                    return false;
                }
                if (horizontal) {
                    if (dx > 0) onSwipeRight(); else onSwipeLeft();
                } else {
                    if (dy > 0) onSwipeBottom(); else onSwipeTop();
                }
                return true;
            }
        });
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    public void onSwipeTop() {
    }

    public void onSwipeRight() {
    }

    public void onSwipeLeft() {
    }

    public void onSwipeBottom() {
    }
}
