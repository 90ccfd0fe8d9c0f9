/*
 * Writes info-level logcat messages only while AppManager.isDebug() returns true.
 */
package com.elsalia.android.fenzi_core;

import android.util.Log;

public class LogHelper {

    public static void i(String tag, String message) {
        if (AppManager.isDebug()) {
            Log.i(tag, message);
        }
    }
}
