/*
 * Adds playback events to the common player callbacks: loading, no network, total and current time
 * as text, play or pause state, the end of play, and single chat lines.
 */
package com.lanberio.callback;

import com.lanberio.bean.ChatBean;
import com.lanberio.player.base.BaseCallback;

/** What the online playback player tells its screen. */
public interface PlaybackMessageCallback extends BaseCallback {
    void loadStart();

    void networkNotConnected();

    void getTotalTime(String totalTime);

    void currentTime(String currentTime);

    void playPuase(boolean playing);

    void playFinish();

    void handleContent(ChatBean bean);
}
