package com.lanberio.util;

import com.lanberio.bean.MessageBean;
import com.lanberio.util.log.LogUtils;

import java.util.List;

/** Writes out the player's call log of a room. */
public class LogMessageUtil {
    public static void getRoomInfo(String roomId, String userId, List<MessageBean> log) {
        LogUtils.d("LogMessageUtil", "room ", roomId, " user ", userId, " ", String.valueOf(log));
    }
}
