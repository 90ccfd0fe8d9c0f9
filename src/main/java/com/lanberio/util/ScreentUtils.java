/*
 * Converts dp to pixels and gives the screen's sides for a chosen orientation.
 */
package com.lanberio.util;

import android.content.Context;
import android.util.DisplayMetrics;

/** Screen sizes in pixels. */
public class ScreentUtils {
    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before the cast rounds to nearest: 10 dp at density 2.75 is 27.5, giving 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** The screen's width when held upright (portrait) or on its side. */
    public static int getScreenWidth(Context context, boolean portrait) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // The current rotation doesn't matter: a 2340x1080 screen gives 1080 upright and 2340 on
        // its side.
        return portrait ? Math.min(dm.widthPixels, dm.heightPixels) : Math.max(dm.widthPixels, dm.heightPixels);
    }

    public static int getScreenHeight(Context context, boolean portrait) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return portrait ? Math.max(dm.widthPixels, dm.heightPixels) : Math.min(dm.widthPixels, dm.heightPixels);
    }
}
