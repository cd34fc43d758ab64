package com.pelsarix.clipkey.util;

import android.graphics.drawable.Drawable;
import android.support.v4.c.a.a;

import com.pelsarix.clipkey.Application;
import com.pelsarix.clipkey.R;

public class DrawableUtils {
    /**
     * Tints the drawable with the light primary color.
     *
     * @param drawable the drawable to color.
     */
    public static void applyPrimaryTint(Drawable drawable) {
        // Passes the drawable and the colorPrimaryLight color to a.a.
        a.a(drawable, Application.getInstance().getResources().getColor(R.color.colorPrimaryLight));
    }
}
