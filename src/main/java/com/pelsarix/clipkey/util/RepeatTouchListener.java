/*
 * Makes a view fire its click listener once on touch-down and then again and again while it is
 * held. The first repeat waits for the initial delay and later ones wait for the repeating delay.
 * The pressed view and its bounds are saved on ACTION_DOWN so later events can use them.
 */
package com.pelsarix.clipkey.util;

import android.graphics.Rect;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

public class RepeatTouchListener implements View.OnTouchListener {
    private final int delayMillis;

    private final Handler handler;
    private final Runnable repeatRunnable;
    private final View.OnClickListener clickListener;

    private Rect pressedBounds;

    private View pressedView;

    public RepeatTouchListener(int initialDelayMillis, final int repeatingDelayMillis, final View.OnClickListener clickListener) {
        delayMillis = initialDelayMillis;
        this.clickListener = clickListener;

        handler = new Handler();

        repeatRunnable = new Runnable() {
            @Override
            public void run() {
                // Reposts itself before clicking, so the chain keeps running at the repeating
                // interval until removeCallbacks stops it.
                handler.postDelayed(this, repeatingDelayMillis);
                clickListener.onClick(pressedView);
            }
        };
    }

    @Override
    public boolean onTouch(final View view, final MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                handler.removeCallbacks(repeatRunnable);
                handler.postDelayed(repeatRunnable, delayMillis);

                pressedView = view;
                // The bounds are in parent coordinates, which matches the touch point built below
                // from getLeft/getTop plus the event offsets.
                pressedBounds = new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());

                pressedView.setPressed(true);
                clickListener.onClick(view);

                return true;

            case MotionEvent.ACTION_MOVE:
                if (!pressedBounds.contains(
                    view.getLeft() + (int) motionEvent.getX(),
                    view.getTop() + (int) motionEvent.getY())) {

                    // Leaving the bounds only stops the repeating; the view stays pressed until
                    // ACTION_UP or ACTION_CANCEL.
                    handler.removeCallbacks(repeatRunnable);
                }
                return false;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                handler.removeCallbacks(repeatRunnable);
                pressedView.setPressed(false);
                return true;

            default:
                return false;
        }
    }
}
