package com.weldero.utils;

import android.content.Context;
import android.content.res.Configuration;

public class Screens {

    /** True while the screen is in portrait orientation. */
    public static boolean getOrientation(Context context) {
        return context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
    }
}
