/*
 * Thin wrappers that build a Toast and show it at once. Each must run on a thread with a Looper,
 * usually the main thread.
 */
package com.weldero.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    public static void showShortToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showLongToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * Always short duration; gravity and offsets place it. Unlike the others, context comes last.
     */
    public static void showToast(int gravity, int xOffset, int yOffset, String msg, Context context) {
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        toast.setGravity(gravity, xOffset, yOffset);
        toast.show();
    }
}
