package com.lanberio.callback;

/** Told how the connection to the class fares. */
public interface ReconnectionCallback {
    void reconnectError();

    void reconnecting();

    void reconnectedSuccess();

    void netIsPoor();

    void netIsFine();
}
