package com.weldero.ui;

import android.os.Handler;
import android.os.Looper;

public class UIExecuter {


    static UIExecuter sIns;

    public static UIExecuter getInstance() {
        if (sIns == null) {
            sIns = new UIExecuter();
        }
        return sIns;
    }


    Handler mUIHandler;
    private UIExecuter() {
        // Bound to the main Looper, whichever thread makes the first getInstance call.
        mUIHandler = new Handler(Looper.getMainLooper());
    }

    public void postRunable(Runnable runnable) {
        mUIHandler.post(runnable);
    }

    /**
     * delayMillis is a delay in milliseconds.
     */
    public void postDelay(int delayMillis, Runnable runnable) {
        mUIHandler.postDelayed(runnable, delayMillis);
    }

    public void removePost(Runnable runnable) {
        mUIHandler.removeCallbacks(runnable);
    }
}
