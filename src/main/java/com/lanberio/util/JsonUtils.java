package com.lanberio.util;

import android.graphics.Color;

import com.google.gson.Gson;
import com.lanberio.bean.DrawTextBean;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonUtils {
    private static final Gson GSON = new Gson();

    public static <T> T GsonToBean(String json, Class<T> cls) {
        return GSON.fromJson(json, cls);
    }

    /**
     * A recorded "presentationDrawText" event's arguments: [{"text", "x", "y", "color": "0xRRGGBB",
     * "size"}], place and size as fractions of the slide (see DrawTextBean).
     */
    public static DrawTextBean getDrawTextBean(JSONArray args) {
        JSONObject o = args.optJSONObject(0);
        if (o == null) return null;
        return new DrawTextBean(o.optString("text"), (float) o.optDouble("x"), (float) o.optDouble("y"),
                Color.parseColor("#" + o.optString("color", "0xFF0000").replace("0x", "")), (float) o.optDouble("size", 0.04));
    }
}
