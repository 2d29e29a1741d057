/*
 * Turns one touch gesture on a view into a swipe direction or a tap. ACTION_DOWN stores the start
 * point and ACTION_UP measures how far the finger moved from it. The move is compared against a
 * 60dp threshold, converted to pixels from the activity's display metrics. Exactly one
 * OnSwipeListener callback fires per completed down/up pair.
 */
package ru.brivarix.ott.fragments;

import android.app.Activity;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

public final class CrossTouchListener implements View.OnTouchListener {
    private Activity activity;
    private float downX;
    private float downY;
    private OnSwipeListener listener;
    private int swipeThreshold;
    private float upX;
    private float upY;

    public CrossTouchListener(final Activity activity, final OnSwipeListener listener) {
        this.activity = activity;
        this.listener = listener;
        this.dpToPx(80);
        // Only this conversion is kept, as pixels; for example 60dp on a screen with density 2.0
        // gives 120 px.
        this.swipeThreshold = this.dpToPx(60);
        this.dpToPx(40);
    }

    /**
     * applyDimension multiplies dp by the display density, and the int cast truncates, so 60dp at
     * density 1.33 gives 79 px, not 80.
     */
    private int dpToPx(final int dp) {
        return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, this.activity.getResources().getDisplayMetrics());
    }

    @Override
    public final boolean onTouch(final View view, final MotionEvent motionEvent) {
        // Only ACTION_DOWN and ACTION_UP are handled, so moves, cancels and pointer actions fall
        // to the default branch and return false.
        switch (motionEvent.getAction()) {
            default: {
                return false;
            }
            // Returning true here makes the view deliver the rest of the gesture to this listener;
            // without it no ACTION_UP would arrive.
            case MotionEvent.ACTION_DOWN: {
                this.downX = motionEvent.getX();
                this.downY = motionEvent.getY();
                return true;
            }
            case MotionEvent.ACTION_UP: {
                this.upX = motionEvent.getX();
                this.upY = motionEvent.getY();
                // Deltas are start minus end, so a positive dx means the finger moved left: down
                // at x=300 and up at x=100 gives dx=200, a left swipe when the threshold is below
                // 200.
                final float dx = this.downX - this.upX;
                final float dy = this.downY - this.upY;
                if (Math.abs(dx) > this.swipeThreshold || Math.abs(dy) > this.swipeThreshold) {
                    // Horizontal wins only when strictly larger, so a diagonal with equal |dx| and
                    // |dy| is treated as vertical.
                    if (Math.abs(dx) > Math.abs(dy)) {
                        if (dx > 0.0f) {
                            this.listener.onSwipeLeft();
                            return true;
                        }
                        this.listener.onSwipeRight();
                        return true;
                    }
                    else if (dy < 0.0f) {
                        this.listener.onSwipeDown();
                        return true;
                    }
                    else {
                        this.listener.onSwipeUp();
                        return true;
                    }
                }
                else {
                    // Movement within the threshold on both axes counts as a tap, including small
                    // drags.
                    this.listener.onTap();
                    return true;
                }
            }
        }
    }

    public interface OnSwipeListener
    {
        void onSwipeDown();

        void onSwipeLeft();

        void onSwipeRight();

        void onSwipeUp();

        void onTap();
    }
}
