/*
 * A ScrollView whose height is capped by a limit worked out from the screen height on every
 * measure pass, so its content scrolls once it grows past that cap.
 */
package com.pelsarix.clipkey.util;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.ScrollView;

import com.pelsarix.clipkey.Application;

public class MaxHeightScrollView extends ScrollView {
    public MaxHeightScrollView(final Context context) {
        super(context);
    }

    public MaxHeightScrollView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    private int getMaxHeight() {
        int orientation = getResources().getConfiguration().orientation;
        boolean landscape = orientation == Configuration.ORIENTATION_LANDSCAPE;

        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(displaymetrics);

        int height = displaymetrics.heightPixels;

        // Landscape allows 40% of the display height and portrait about a third; e.g. a portrait
        // height of 1920 px gives (int)(1920 * 0.333) = 639.
        int maxHeight = (int) (landscape ? height * 0.4 : height * 0.333);

        // Clamps the fraction to between 150 dp and 230 dp, so very short or very tall screens
        // still get a usable size.
        return Math.min(Math.max(maxHeight, Application.dpToPx(150)), Application.dpToPx(230));
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        int height = getMaxHeight();

        // AT_MOST lets the view be shorter than the cap when its content is small, and the
        // parent's own height spec is ignored.
        int measureHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);

        super.onMeasure(widthMeasureSpec, measureHeightSpec);
    }
}
