/*
 * Static pass-throughs to View's own translation getters and setters, in pixels from the view's
 * laid-out position.
 */
package com.lanberio.util.view_help;

import android.view.View;

/** A view's translation. */
public class ViewHelper {
    public static float getTranslationX(View v) {
        return v.getTranslationX();
    }

    public static float getTranslationY(View v) {
        return v.getTranslationY();
    }

    public static void setTranslationX(View v, float x) {
        v.setTranslationX(x);
    }

    public static void setTranslationY(View v, float y) {
        v.setTranslationY(y);
    }
}
