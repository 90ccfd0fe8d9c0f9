/*
 * Player-control callbacks: a query whether PPT and video may swap, plus video, settings, chat,
 * swap and orientation actions.
 */
package com.weldero.callback;

/**
 * Implementers must provide both the inherited hideVideo and closeVideo, each taking its own
 * boolean.
 */
public interface IFunctionCallback extends IChatBase {
    /*
    *  是否可以强制横屏
     */
    boolean canExchanagePPT_Video();

    /**
     * 关闭视频
     * @param isCloseVideo
     */
    void  closeVideo(boolean isCloseVideo);

    /**
     * 设置界面
     */
    void showSetings();

    /**
     * 聊天界面
     */
    void showChat();

    /**
     *  强制转向
     */
    void  exchangePPT_Video(boolean isExchange);


    /**
     * 重置全屏状态
     */
    void resetScreenOrientation();
}
