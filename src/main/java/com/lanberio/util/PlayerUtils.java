package com.lanberio.util;

import com.lanberio.bean.ChatBean;
import com.lanberio.bean.DrawPointBean;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class PlayerUtils {

    /** The engine's chat lines: UTF-8 values of "uid", "username", "role", "message" and "time" (ms). */
    public static ArrayList<ChatBean> getChatBeanArray(ArrayList<HashMap<String, byte[]>> messages) {
        ArrayList<ChatBean> beans = new ArrayList<>();
        for (HashMap<String, byte[]> m : messages) {
            ChatBean bean = new ChatBean(text(m, "username"), Integer.parseInt(text(m, "role")),
                    text(m, "message"), Long.parseLong(text(m, "time")), false);
            bean.setUid(text(m, "uid"));
            beans.add(bean);
        }
        return beans;
    }

    private static String text(HashMap<String, byte[]> m, String key) {
        byte[] b = m.get(key);
        return b == null ? "" : new String(b, StandardCharsets.UTF_8);
    }

    /**
     * Merges a vote result {"stats": {"1": n, "2": m, ...}} (answer counts by option id; only the
     * options that changed need to be there) into the counts so far, and returns those counts
     * {"1": n, "2": m, ...}. The counts start empty at each vote start.
     */
    public static JSONObject processVoteInfo(JSONObject info, JSONObject counts) {
        JSONObject stats = info == null ? null : info.optJSONObject("stats");
        if (stats == null) return counts;
        try {
            for (Iterator<String> it = stats.keys(); it.hasNext(); ) {
                String option = it.next();
                counts.put(option, stats.optInt(option));
            }
        } catch (JSONException ignored) {
        }
        return counts;
    }

    /** In a one-to-one class a student publishes camera and microphone at once. */
    public static boolean checkSendAV(int role) {
        return role == 2;
    }

    /** The "call.handler.downHand" request: {"uid": uid}. */
    public static String getDownHandStr(String uid) {
        return json("uid", uid, null, 0);
    }

    /** The "call.handler.sendToClient" request: {"to": teacherUid, "cameraStatus": 0|100|200}. */
    public static String setSendMyCameraJson(String teacherUid, int status) {
        return json("to", teacherUid, "cameraStatus", status);
    }

    private static String json(String key, String value, String intKey, int intValue) {
        JSONObject o = new JSONObject();
        try {
            o.put(key, value);
            if (intKey != null) o.put(intKey, intValue);
        } catch (JSONException ignored) {
        }
        return o.toString();
    }

    /** A stroke as x0, y0, x1, y1, ...; null for fewer than two points. */
    public static float[] changeLine(ArrayList<DrawPointBean> points) {
        if (points == null || points.size() < 2) return null;
        float[] line = new float[points.size() * 2];
        for (int i = 0; i < points.size(); i++) {
            line[2 * i] = points.get(i).x;
            line[2 * i + 1] = points.get(i).y;
        }
        return line;
    }
}
