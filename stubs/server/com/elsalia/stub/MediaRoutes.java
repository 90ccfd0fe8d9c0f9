/* Part of the stand-in server for the course backend and the class platform's web side (not the real servers); see StubServer. */
package com.elsalia.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Stand-in for the class platform's media and engine servers (not the real ones), from the rooms
 * of stubs/data/rooms.json (see RoomRoutes): a room's "live" object is its live class script, its
 * "playback" object its recording (the formats are told at the top of the stand-in engine,
 * stubs/android/com/lanberio/live/DBYSDK.java). An event {"e": "ppt", "deck": name} gets the
 * deck's base URL here.
 * <ul>
 * <li>{@code engine/room/<roomId>}: the live script, with the room id.</li>
 * <li>{@code media/slides/<deck>/slide-<n>.jpg}: a slide, one plain colour a page.</li>
 * <li>{@code media/playback/<roomId>/playback.dat} and, as a second route,
 * {@code media/mirror/playback/<roomId>/playback.dat}: the recording as JSON lines (a header,
 * then one event a line), with an ETag.</li>
 * <li>{@code media/offline/<roomId>.zip}: the recording as an offline package (OfflinePackage).</li>
 * </ul>
 */
class MediaRoutes {
    private static final Pattern SLIDE = Pattern.compile("/media/slides/([^/]+)/slide-(\\d+)\\.jpg");
    private static final Pattern PLAYBACK = Pattern.compile(".*/playback/+([^/]+)/playback\\.dat");

    static void register(StubServer server) {
        server.route("/engine/room/", request -> {
            String roomId = request.path.substring("/engine/room/".length());
            JsonObject live = part(server, roomId, "live");
            if (live == null) {
                request.notFound();
                return;
            }
            live.addProperty("roomId", roomId);
            request.json(live);
        });
        server.route("/media/slides/", request -> {
            Matcher m = SLIDE.matcher(request.path);
            if (!m.matches()) {
                request.notFound();
                return;
            }
            request.send(200, "image/jpeg", slide(m.group(1), Integer.parseInt(m.group(2))));
        });
        StubServer.Handler playback = request -> {
            Matcher m = PLAYBACK.matcher(request.path);
            JsonObject recording = m.matches() ? part(server, m.group(1), "playback") : null;
            if (recording == null) {
                request.notFound();
                return;
            }
            StringBuilder dat = new StringBuilder();
            JsonElement events = recording.remove("events");
            recording.addProperty("roomId", m.group(1));
            dat.append(recording).append('\n');
            for (JsonElement event : events.getAsJsonArray()) dat.append(event).append('\n');
            byte[] body = dat.toString().getBytes(StandardCharsets.UTF_8);
            request.exchange.getResponseHeaders().set("ETag", "\"" + Integer.toHexString(dat.toString().hashCode()) + "\"");
            request.send(200, "application/octet-stream", body);
        };
        server.route("/media/playback/", playback);
        server.route("/media/mirror/playback/", playback);
        server.route("/media/offline/", request -> OfflinePackage.serve(server, request));
    }

    /** A slide of a deck: one plain colour a page (also in the offline package, OfflinePackage). */
    static byte[] slide(String deck, int page) throws IOException {
        BufferedImage slide = new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((deck.hashCode() % 7 + page * 0.13f) % 1f, 0.5f, 0.9f);
        for (int y = 0; y < 480; y++) {
            for (int x = 0; x < 640; x++) slide.setRGB(x, y, rgb);
        }
        ByteArrayOutputStream jpg = new ByteArrayOutputStream();
        ImageIO.write(slide, "jpg", jpg);
        return jpg.toByteArray();
    }

    /** A room's live script or recording, with each deck's base URL; null when there is none. */
    private static JsonObject part(StubServer server, String roomId, String name) throws IOException {
        JsonObject room = server.data(RoomRoutes.ROOMS).getAsJsonObject(roomId);
        if (room == null || !room.has(name)) return null;
        JsonObject part = room.getAsJsonObject(name);
        for (JsonElement event : part.getAsJsonArray("events")) {
            JsonObject e = event.getAsJsonObject();
            if (e.has("deck")) e.addProperty("url", server.base() + "media/slides/" + e.get("deck").getAsString());
        }
        return part;
    }
}
