/*
 * Single callback invoked when the user quits the live session.
 */
package com.weldero.callback;

public interface IQuitCallback {
    /**
     * 退出直播
     */
    void quit();

}
