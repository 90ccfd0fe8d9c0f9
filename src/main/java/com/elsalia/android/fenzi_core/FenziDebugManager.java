package com.elsalia.android.fenzi_core;

import android.content.Context;
import android.content.SharedPreferences;

import com.elsalia.android.R;

/**
 * Debug build settings, in the "settings" preferences: the API host (by default the stand-in
 * server on this machine) and an optional debug user. With no debug user set, the user getters
 * give the stored session.
 */
public class FenziDebugManager {

    private static SharedPreferences settings(Context context) {
        return context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    public static String getDebugHost(Context context) {
        return settings(context).getString("debug_host", context.getString(R.string.setting_debug_host));
    }

    public static String getDebugUserId(Context context) {
        return getDebugUser(context, "user_id");
    }

    public static String getDebugUserToken(Context context) {
        return getDebugUser(context, "user_token");
    }

    public static String getDebugUserName(Context context) {
        return getDebugUser(context, "user_name");
    }

    private static String getDebugUser(Context context, String key) {
        String value = settings(context).getString("debug_" + key, "");
        return value.isEmpty() ? context.getSharedPreferences("fenzi_login", Context.MODE_PRIVATE).getString(key, "") : value;
    }
}
