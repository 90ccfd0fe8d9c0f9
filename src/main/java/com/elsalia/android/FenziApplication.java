/*
 * Holds the running Application statically, set in onCreate; getInstance returns null before then.
 */
package com.elsalia.android;

import android.app.Application;

public class FenziApplication extends Application {

    private static FenziApplication mInstance;

    public static FenziApplication getInstance() {
        return mInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
    }
}
