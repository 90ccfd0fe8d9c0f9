/*
 * Reads the app's debug flag and version name from its package data.
 */
package com.elsalia.android.fenzi_core;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.elsalia.android.FenziApplication;

public class AppManager {

    /**
     * True in the debug build (the manifest's debuggable flag).
     */
    public static boolean isDebug() {
        // Needs FenziApplication.onCreate to have run, since getInstance is null before that.
        return (FenziApplication.getInstance().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An empty string when the package info can't be found.
            return "";
        }
    }
}
