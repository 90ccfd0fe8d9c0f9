package com.lanberio.player.base;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lanberio.callback.DBHandlerCallback;

/** Brings the engine's reports to the main thread and hands each to the player. */
public class BaseHandler extends Handler {
    private DBHandlerCallback cb;

    public BaseHandler(DBHandlerCallback cb) {
        super(Looper.getMainLooper());
        this.cb = cb;
    }

    public void sendMessage2Main(int what, int arg1, int arg2, Object obj) {
        sendMessage(obtainMessage(what, arg1, arg2, obj));
    }

    @Override
    public void handleMessage(Message msg) {
        if (cb != null) cb.handleMessage(msg);
    }

    public void destory() {
        cb = null;
    }
}
