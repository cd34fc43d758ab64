package com.pelsarix.clipkey.util;

import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;

import com.pelsarix.clipkey.Application;
import com.pelsarix.clipkey.R;

public class DrawableUtils {
    /**
     * Tints the drawable with the light primary color.
     *
     * @param drawable the drawable to color.
     */
    public static void applyPrimaryTint(Drawable drawable) {
        // Tints the drawable with the colorPrimaryLight color.
        DrawableCompat.setTint(drawable, Application.getInstance().getResources().getColor(R.color.colorPrimaryLight));
    }
}
