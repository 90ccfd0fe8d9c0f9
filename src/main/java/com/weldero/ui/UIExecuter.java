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
     * mis is a delay in milliseconds.
     */
    public void postDelay(int mis, Runnable runnable) {
        mUIHandler.postDelayed(runnable, mis);
    }

    public void removePost(Runnable runnable) {
        mUIHandler.removeCallbacks(runnable);
    }
}
