package com.lanberio.callback;

/** Told when the class engine starts playing someone's voice. */
public interface BaseCallbackNewAdded {
    void notifyUISdk2CreateAudioPcm(String uid);
}
