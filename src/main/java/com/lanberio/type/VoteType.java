package com.lanberio.type;

import java.util.HashMap;
import java.util.Map;

/** A room broadcast's type ("t") to the live player's message: vote start, end, close and result. */
public class VoteType {
    public static Map<String, Integer> voteMap = new HashMap<>();

    static {
        voteMap.put("voteStart", 35);
        voteMap.put("voteEnd", 36);
        voteMap.put("voteClose", 37);
        voteMap.put("voteResult", 38);
    }
}
