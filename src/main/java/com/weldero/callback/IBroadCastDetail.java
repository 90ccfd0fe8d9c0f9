package com.weldero.callback;

/**
 * 这是广播详情接口 广播显示接口 广播隐藏接口
 */

public interface IBroadCastDetail {
    /**
     * 关闭广播详情
     */
    void closeBroadCastDetail();

    /**
     * 显示广播
     */
    void showBroadCast();

    /**
     * 隐藏广播
     */
    void hideBroadCast();
}
