package com.lanberio.callback;

/** The answers to a raised hand. */
public interface RaiseHandCallback {
    void handSuccess();

    void handFail();

    void banHand();

    void downHand();

    void requestCamera();
}
