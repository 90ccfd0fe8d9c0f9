/*
 * Progress bar callbacks that change playback speed and toggle play or pause.
 */
package com.weldero.callback;

public interface IProgressbarCallback {
    /**
     * 改变当前播放速度
     */
    void changePlaySpeed();
    /**
     * 播放暂停
     */
    void statPlay();
}
