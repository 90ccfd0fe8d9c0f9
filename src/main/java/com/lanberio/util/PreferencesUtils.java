/*
 * Reads and writes strings in the private preferences file NAME; putString uses apply, so the disk
 * write is asynchronous but later reads already see the value.
 */
package com.lanberio.util;

import android.content.Context;

/** The player layer's stored values. */
public class PreferencesUtils {
    private static final String NAME = "lanberio";

    public static String getString(Context context, String key, String def) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getString(key, def);
    }

    public static void putString(Context context, String key, String value) {
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
