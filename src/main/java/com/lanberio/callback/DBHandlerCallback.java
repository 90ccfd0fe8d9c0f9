package com.lanberio.callback;

import android.os.Message;

/** Gets the player's messages on the main thread (see BaseHandler). */
public interface DBHandlerCallback {
    void handleMessage(Message msg);
}
