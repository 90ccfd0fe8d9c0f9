/*
 * Callback that receives an int route number to switch to.
 */
package com.weldero.callback;

/**
 *
 * 切换线路接口
 */
public interface IChangeRouteCallback {
    void changeRoute(int route);
}
