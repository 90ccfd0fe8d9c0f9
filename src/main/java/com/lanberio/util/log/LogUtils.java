package com.lanberio.util.log;

import android.util.Log;

/** The player layer's log: a tag and parts joined into one line. */
public class LogUtils {
    public static void d(String tag, String... parts) {
        Log.d(tag, join(parts));
    }

    public static void e(String tag, String... parts) {
        Log.e(tag, join(parts));
    }

    private static String join(String... parts) {
        StringBuilder sb = new StringBuilder();
        for (String p : parts) sb.append(p);
        return sb.toString();
    }
}
