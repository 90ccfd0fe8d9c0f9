/*
 * Chat callbacks adding settings, broadcast and message sending to the shared base methods.
 */
package com.weldero.callback;

/**
 * 聊天接口
 */
public interface IChat extends IChatBase {
    void openSettings();

    void openBroadCast();

    void sendMessage(String chat);
}
