/*
 * Static helpers the players share: a check that chooses between GL and bitmap video, parsers that
 * turn engine or recorded strokes into point lists, conversions between clock text and
 * milliseconds, and screen size and dp lookups.
 */
package com.lanberio.util;

import android.app.ActivityManager;
import android.content.Context;

import com.lanberio.bean.DrawPointBean;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.HashMap;

public class CommonUtils {
    /** Whether the device has OpenGL ES 2.0 (without it video is shown as bitmaps). */
    public static boolean detectOpenGLES20(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // reqGlEsVersion keeps the major version in the high 16 bits, so 0x20000 is 2.0.
        return am.getDeviceConfigurationInfo().reqGlEsVersion >= 0x20000;
    }

    /** The engine's stroke: keys "0", "1", ... hold the points as "x,y". */
    public static ArrayList<DrawPointBean> getDrawPoints(HashMap<String, String> line) {
        ArrayList<DrawPointBean> points = new ArrayList<>();
        // Parsing stops at the first missing index, so a gap ends the stroke; for example, keys 0,
        // 1 and 3 give two points.
        for (int i = 0; line.containsKey(String.valueOf(i)); i++) {
            String[] xy = line.get(String.valueOf(i)).split(",");
            // A value without a comma or with a non-number throws.
            points.add(new DrawPointBean(Float.parseFloat(xy[0]), Float.parseFloat(xy[1])));
        }
        return points;
    }

    /** A recorded stroke's arguments: [[x0, y0, x1, y1, ...]], fractions of the slide. */
    public static ArrayList<DrawPointBean> getDrawPoints(JSONArray args) {
        ArrayList<DrawPointBean> points = new ArrayList<>();
        JSONArray xy = args == null ? null : args.optJSONArray(0);
        // The check i + 1 < length drops an odd trailing value; for example, [0.1, 0.2, 0.3] gives
        // one point.
        for (int i = 0; xy != null && i + 1 < xy.length(); i += 2) {
            points.add(new DrawPointBean((float) xy.optDouble(i), (float) xy.optDouble(i + 1)));
        }
        return points;
    }

    /** "HH:mm:ss" or "mm:ss" to milliseconds. */
    public static long stringTime2long(String time) {
        long s = 0;
        // Each part multiplies the total so far by 60: "01:02:03" gives (1×60+2)×60+3 = 3723 s,
        // which is 3723000 ms, and "02:03" gives 123000 ms.
        for (String part : time.trim().split(":")) s = s * 60 + Long.parseLong(part.trim());
        return s * 1000;
    }

    /** Milliseconds to "HH:mm:ss". */
    public static String long2TimeString(long ms) {
        // Negative input becomes 0 and leftover milliseconds are dropped; for example, 3723999
        // gives 3723 s, shown as 01:02:03. Hours go past 24 without wrapping.
        long s = Math.max(0, ms) / 1000;
        return String.format(java.util.Locale.US, "%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int dp2px(Context context, float dp) {
        return ScreentUtils.dip2px(context, dp);
    }
}
