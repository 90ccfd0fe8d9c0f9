/*
 * Single-method callback that implementers use to hide a broadcast layout.
 */
package com.weldero.callback;

public interface IBroadCastCallback {
    /**
     * 隐藏广播布局
     */
    void hideBroadCast();
}
