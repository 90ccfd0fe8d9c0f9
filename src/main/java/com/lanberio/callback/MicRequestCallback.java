package com.lanberio.callback;

/** Told when the own microphone is opened or closed by the teacher. */
public interface MicRequestCallback {
    void startSendMic();

    void closeMic();
}
