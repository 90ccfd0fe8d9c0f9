package com.weldero.ui;

import android.os.Handler;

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
        // Bound to the Looper of the thread making the first getInstance call, which must have
        // one.
        mUIHandler = new Handler();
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
