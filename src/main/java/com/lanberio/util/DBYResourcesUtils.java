package com.lanberio.util;

import android.content.Context;

/** The player layer's resources, found by name in the app's package. */
public class DBYResourcesUtils {
    public static int getLayoutId(Context context, String name) {
        return context.getResources().getIdentifier(name, "layout", context.getPackageName());
    }

    public static int getId(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }
}
