/* Part of the stand-in server for the course backend and the class platform's web side (not the real servers); see StubServer. */
package com.elsalia.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Map;

/**
 * Stand-in for the class platform's room auth server (not the real one). Rooms come from
 * stubs/data/rooms.json, one object a room keyed by room id: title, merchant, status (1 not begun,
 * 2 live, 3 playback, 4 nobody joined, 5 conversion failed, 6 converting), courseType ("1" = 1v1),
 * video, start and end ("yyyy-MM-dd HH:mm"), codes (invite code to user role, "1" = teacher).
 * <ul>
 * <li>{@code api/room/authinfo} (setting room_auth_url), form or query code + nickname: the auth
 * info of the room the code opens, or {"success":"false"} for a wrong code.</li>
 * <li>{@code api/room/entry?roomId=&uid=&nickname=}: a room's entry URL (made by
 * {@link #classEntry} for the course API's Common/ClassEntryUrl); it answers the auth info of that
 * room for that user.</li>
 * </ul>
 * The auth info: {success, courseType, status, authInfo{userRole, roomVideo, roomId, userId,
 * nickname}, course{courseStartTime, courseEndTime (ms), courseTitle, merchantName (Base64)}}.
 */
class RoomRoutes {
    static final String ROOMS = "rooms.json";

    static void register(StubServer server) {
        server.route("/api/room/authinfo", request -> {
            String code = request.param("code");
            for (Map.Entry<String, JsonElement> room : server.data(ROOMS).entrySet()) {
                JsonObject codes = room.getValue().getAsJsonObject().getAsJsonObject("codes");
                if (!code.isEmpty() && codes != null && codes.has(code)) {
                    String nickname = request.param("nickname");
                    request.json(authInfo(room.getKey(), room.getValue().getAsJsonObject(),
                            codes.get(code).getAsString(), "code_" + code + "_" + nickname, nickname));
                    return;
                }
            }
            JsonObject wrong = new JsonObject();
            wrong.addProperty("success", "false");
            request.json(wrong);
        });
        server.route("/api/room/entry", request -> {
            JsonObject rooms = server.data(ROOMS);
            String roomId = request.param("roomId");
            if (!rooms.has(roomId)) {
                request.notFound();
                return;
            }
            request.json(authInfo(roomId, rooms.getAsJsonObject(roomId), "2", request.param("uid"), request.param("nickname")));
        });
    }

    /**
     * Common/ClassEntryUrl's data for a user: {url} of the room of a class of app.json (a common
     * course's module: course_id + class_id = module_id; a stage course's task: course_id + class_id
     * = mark_id + task_id), or null when the class has no room. The nickname goes last and as it
     * is, as the app reads it.
     */
    static JsonObject classEntry(StubServer server, JsonObject app, JsonObject user, String courseId, String classId, String taskId) {
        String roomId = null;
        if (taskId.isEmpty()) {
            for (Map.Entry<String, JsonElement> detail : app.getAsJsonObject("course_details").entrySet()) {
                JsonObject course = detail.getValue().getAsJsonObject();
                if (!courseId.equals(course.get("course_id").getAsString())) continue;
                roomId = find(course.getAsJsonArray("list"), "module_id", classId, null, null);
            }
        } else {
            for (Map.Entry<String, JsonElement> info : app.getAsJsonObject("plan_infos").entrySet()) {
                JsonObject stages = app.getAsJsonObject("plans").getAsJsonObject(info.getKey());
                if (stages == null || !courseId.equals(info.getValue().getAsJsonObject().get("course_id").getAsString())) continue;
                for (Map.Entry<String, JsonElement> stage : stages.entrySet()) {
                    for (JsonElement day : stage.getValue().getAsJsonArray()) {
                        String found = find(day.getAsJsonObject().getAsJsonArray("list"), "mark_id", classId, "task_id", taskId);
                        if (found != null) roomId = found;
                    }
                }
            }
        }
        if (roomId == null || roomId.isEmpty()) return null;
        JsonObject data = new JsonObject();
        data.addProperty("url", server.base() + "api/room/entry?roomId=" + URLEncoder.encode(roomId, StandardCharsets.UTF_8)
                + "&uid=" + URLEncoder.encode(user.get("user_id").getAsString(), StandardCharsets.UTF_8)
                + "&nickname=" + user.get("user_name").getAsString());
        return data;
    }

    /** room_id of the item whose key equals value (and key2 value2, when given). */
    private static String find(JsonArray items, String key, String value, String key2, String value2) {
        for (JsonElement e : items) {
            JsonObject item = e.getAsJsonObject();
            if (value.equals(item.get(key).getAsString()) && (key2 == null || value2.equals(item.get(key2).getAsString()))) {
                return item.get("room_id").getAsString();
            }
        }
        return null;
    }

    private static JsonObject authInfo(String roomId, JsonObject room, String role, String userId, String nickname) throws IOException {
        JsonObject auth = new JsonObject();
        auth.addProperty("userRole", role);
        auth.addProperty("roomVideo", room.get("video").getAsBoolean());
        auth.addProperty("roomId", roomId);
        auth.addProperty("userId", userId);
        auth.addProperty("nickname", nickname);
        JsonObject course = new JsonObject();
        course.addProperty("courseStartTime", String.valueOf(millis(room.get("start").getAsString())));
        course.addProperty("courseEndTime", String.valueOf(millis(room.get("end").getAsString())));
        course.addProperty("courseTitle", base64(room.get("title").getAsString()));
        course.addProperty("merchantName", base64(room.get("merchant").getAsString()));
        JsonObject answer = new JsonObject();
        answer.addProperty("success", "true");
        answer.addProperty("courseType", room.get("courseType").getAsString());
        answer.addProperty("status", room.get("status").getAsInt());
        answer.add("authInfo", auth);
        answer.add("course", course);
        return answer;
    }

    private static long millis(String time) throws IOException {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(time).getTime();
        } catch (ParseException e) {
            throw new IOException(e);
        }
    }

    private static String base64(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }
}
