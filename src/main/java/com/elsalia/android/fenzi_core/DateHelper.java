package com.elsalia.android.fenzi_core;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class DateHelper {

    /**
     * The date of value (in inPattern) in outPattern; "" when it can't be read.
     */
    public static String getStringDate(String value, String inPattern, String outPattern) {
        if (value == null) return "";
        try {
            return new SimpleDateFormat(outPattern, Locale.CHINA)
                    .format(new SimpleDateFormat(inPattern, Locale.CHINA).parse(value));
        } catch (ParseException e) {
            return "";
        }
    }

    /**
     * Minutes as "HH:mm"; the value itself when it is no number.
     */
    public static String minToHHMM(String minutes) {
        try {
            int min = Integer.parseInt(minutes.trim());
            return String.format(Locale.CHINA, "%02d:%02d", min / 60, min % 60);
        } catch (NumberFormatException | NullPointerException e) {
            return minutes;
        }
    }
}
