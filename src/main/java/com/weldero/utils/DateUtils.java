package com.weldero.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    /** Formats the current time with the pattern. */
    public static String getNowTime(String pattern) {
        return getTime2Date(pattern, System.currentTimeMillis());
    }

    /** Formats a time in milliseconds with the pattern. */
    public static String getTime2Date(String pattern, long time) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }
}
