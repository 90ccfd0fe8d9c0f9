/*
 * Shows a message as a short toast, creating the toast empty and setting its text afterwards.
 */
package com.elsalia.android.fenzi_core;

import android.content.Context;
import android.widget.Toast;

public class ToastManager {

    public static void show(Context context, String message) {
        Toast toast = Toast.makeText(context, null, Toast.LENGTH_SHORT);
        toast.setText(message);
        toast.show();
    }
}
