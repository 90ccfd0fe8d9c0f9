/*
 * Pair of callbacks for the keyboard being shown or hidden.
 */
package com.weldero.callback;

/**
 * 键盘状态接口
 */
public interface IKeyBoard {
    void showKeyBoard();

    void hideKeyBoard();
}
