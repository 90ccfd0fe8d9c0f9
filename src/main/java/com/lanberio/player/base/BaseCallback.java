package com.lanberio.player.base;

import java.util.ArrayList;

/** What every player tells its screen, on the main thread. */
public interface BaseCallback {
    void kickoff();

    void handleContent(ArrayList<com.lanberio.bean.ChatBean> beans);

    void pptMessage(int page, int count);

    void connectFail(String message);

    void connected();

    void handleClearChat();

    void statusCode(int code, String message);
}
