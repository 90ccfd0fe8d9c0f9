package com.lanberio.callback;

import com.lanberio.bean.ChatBean;

import java.util.List;

/** What the offline player tells its screen. */
public interface OfflinePlaybackMessageCallback {
    void loadStart();

    void loadFinish();

    void exit();

    void statusCode(int statusCode);

    /** time as text, seek the position on the 0..500 progress scale */
    void currentTime(String time, int seek);

    void initPPT(String times, String title, String url);

    void handleContentList(List<ChatBean> chatLists);

    void handleContentList(List<ChatBean> chatLists, boolean isSeeking);

    void handleContent(ChatBean chatBean);

    void handleErrorMessage(Exception e);

    void playFinish();
}
