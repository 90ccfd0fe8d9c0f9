package com.lanberio.bean;

/** The state of the own raised hand. */
public class RaiseHandBean {
    public boolean raiseHand2ServerResult;
    public String raiseHandUid;
    /** -1 waiting for the teacher, 2 camera granted, 0 microphone granted. */
    public int raiseHandServer2ClientState;
}
