/*
 * Reports whether every permission result, or every named permission, is granted. Empty input
 * counts as granted.
 */
package com.elsalia.android.fenzi_core;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;

public class PermissionHelper {

    /**
     * 判断所有权限是否允许
     */
    public static boolean isGranted(@NonNull int[] grantResults) {
        // Only PERMISSION_DENIED fails the check. For {GRANTED, DENIED} the loop returns false at
        // the second entry, and an empty array falls through to true.
        if (grantResults.length > 0) {
            for (int result : grantResults) {
                if (result == PackageManager.PERMISSION_DENIED) {
                    return false;
                }
            }
        }
        return true;
    }

    public static boolean isGranted(@NonNull Context context, @NonNull String[] permissions) {
        if (permissions.length > 0) {
            for (String permission : permissions) {
                // Each permission is checked against the context at call time, and the first
                // denied one ends the loop.
                if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_DENIED) {
                    return false;
                }
            }
        }
        return true;
    }

    public interface PermissionsListener {
        void onGranted(); // 用户允许一个命令

        void onDenied(); // 用户拒绝一个命令
    }
}
