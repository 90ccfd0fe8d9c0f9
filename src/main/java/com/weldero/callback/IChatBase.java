package com.weldero.callback;

/**
 * 聊天 功能 公用的接口
 */
public interface IChatBase {
    /**
     * 关闭视频
     * @param isClose
     */
    void hideVideo(boolean isClose);

    /**
     * 举手
     */
    void raiseHand();

}
