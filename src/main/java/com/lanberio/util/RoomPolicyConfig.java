package com.lanberio.util;

import java.util.HashMap;

/** The live room's policy as the engine sent it: denyOnlineNumber, denyPublicChat, sendChatRate (s), denyRaiseHand. */
public class RoomPolicyConfig {
    public static HashMap<String, String> configMap = new HashMap<>();
}
