/*
 * Adds live-only events to the common player callbacks: loading and lost network, the online
 * count, a vote's start, end, close and info, the teacher coming online, announcements and single
 * chat lines.
 */
package com.lanberio.callback;

import com.lanberio.bean.ChatBean;
import com.lanberio.player.base.BaseCallback;

import org.json.JSONObject;

/** What the live player tells its screen. */
public interface LiveMessageCallback extends BaseCallback {
    void loading();

    void networkNotConnected();

    void onlineUserCount(int count);

    void voteStart(int type);

    void voteEnd();

    void voteClose();

    void voteInfo(JSONObject info);

    void teacherOnline();

    void handleAnnounceMessage(String message);

    void handleContent(ChatBean bean);
}
