/*
 * Builds a message dialog with a positive and a negative button, each forwarding its click to the
 * matching AlertListener method; the shorter overloads take the button labels from the
 * alert_positive and alert_negative strings.
 */
package com.elsalia.android.fenzi_core;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.elsalia.android.R;

/**
 * A two-button alert.
 */
public class AlertManager {

    /**
     * Receives the user's choice; one method runs per button click.
     */
    public interface AlertListener {
        void onPositive();

        void onNegative();
    }

    public static void show(Context context, String message, AlertListener listener) {
        show(context, message, context.getString(R.string.alert_positive), listener);
    }

    public static void show(Context context, String message, String positive, AlertListener listener) {
        show(context, message, positive, context.getString(R.string.alert_negative), listener);
    }

    /**
     * listener must not be null, since either button calls it; the dialog closes after the click.
     */
    public static void show(Context context, String message, String positive, String negative, final AlertListener listener) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onPositive();
                    }
                })
                .setNegativeButton(negative, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onNegative();
                    }
                })
                .show();
    }
}
