package com.weldero.utils;

import android.widget.RelativeLayout;

/**
 * Sets the parent-alignment rules and the margins of a view in a RelativeLayout. The play
 * screens reuse one params object through many layouts, so a rule that is not asked for is
 * removed.
 */
public class LayoutParam {

    public static void setRelativeRule(RelativeLayout.LayoutParams params, boolean top, boolean bottom, boolean left, boolean right) {
        rule(params, RelativeLayout.ALIGN_PARENT_TOP, top);
        rule(params, RelativeLayout.ALIGN_PARENT_BOTTOM, bottom);
        rule(params, RelativeLayout.ALIGN_PARENT_LEFT, left);
        rule(params, RelativeLayout.ALIGN_PARENT_RIGHT, right);
    }

    private static void rule(RelativeLayout.LayoutParams params, int verb, boolean on) {
        if (on) {
            params.addRule(verb);
        } else {
            params.removeRule(verb);
        }
    }

    public static void setRelativeMargin(RelativeLayout.LayoutParams params, int top, int bottom, int left, int right) {
        params.topMargin = top;
        params.bottomMargin = bottom;
        params.leftMargin = left;
        params.rightMargin = right;
    }
}
