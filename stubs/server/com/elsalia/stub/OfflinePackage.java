/* Part of the stand-in server for the course backend and the class platform's web side (not the real servers); see StubServer. */
package com.elsalia.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * Stand-in for the class platform's offline package server (not the real one):
 * {@code media/offline/<roomId>.zip} is the room's recording (its "playback" object in
 * stubs/data/rooms.json, the one online playback replays) as the package the offline player reads
 * (format at the top of com.lanberio.widget.offplayer_base.OfflinePlayerBase):
 * info.json; events.txt, each event line encrypted with the key of stubs/data/offline.json;
 * the slides of each deck (the same images as the slide route); the teacher's audio, made here
 * (silence as long as the class, 8 kHz 8-bit mono WAV, which zips to almost nothing).
 */
class OfflinePackage {

    static void serve(StubServer server, StubServer.Request request) throws IOException {
        String name = request.path.substring("/media/offline/".length());
        JsonObject room = name.endsWith(".zip")
                ? server.data(RoomRoutes.ROOMS).getAsJsonObject(name.substring(0, name.length() - 4)) : null;
        if (room == null || !room.has("playback")) {
            request.notFound();
            return;
        }
        String key = server.data("offline.json").get("appsecret").getAsString();
        request.send(200, "application/zip", build(room, key));
    }

    static byte[] build(JsonObject room, String key) throws IOException {
        JsonObject playback = room.getAsJsonObject("playback");
        JsonObject users = playback.getAsJsonObject("users");
        long duration = playback.get("duration").getAsLong();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            JsonObject info = new JsonObject();
            info.addProperty("title", room.get("title").getAsString());
            info.addProperty("duration", duration);
            info.addProperty("encrypted", true);
            info.addProperty("media", "media/teacher.wav");
            info.addProperty("video", false);
            put(zip, "info.json", info.toString().getBytes(StandardCharsets.UTF_8));

            StringBuilder lines = new StringBuilder();
            String deck = null;
            Set<String> decks = new HashSet<>();
            for (JsonElement element : playback.getAsJsonArray("events")) {
                JsonObject e = element.getAsJsonObject();
                JsonObject event = event(e, deck, users);
                if (e.has("deck")) {
                    deck = e.get("deck").getAsString();
                    if (decks.add(deck)) {
                        for (int page = 1; page <= e.get("count").getAsInt(); page++) {
                            put(zip, "ppt/" + deck + "/slide-" + page + ".jpg", MediaRoutes.slide(deck, page));
                        }
                    }
                }
                if (event != null) {
                    lines.append(encrypt(event.toString(), key)).append('\n');
                }
            }
            put(zip, "events.txt", lines.toString().getBytes(StandardCharsets.UTF_8));
            put(zip, "media/teacher.wav", silence(duration));
        }
        return bytes.toByteArray();
    }

    /** A script event as the player's event {type, arguments, recordTime}; null if it has none. */
    private static JsonObject event(JsonObject e, String deck, JsonObject users) {
        JsonArray args = new JsonArray();
        String type;
        switch (e.get("e").getAsString()) {
            case "ppt": {
                type = "presentationChanged";
                JsonObject ppt = new JsonObject();
                ppt.addProperty("uuid", e.get("deck").getAsString());
                ppt.addProperty("currentSlidePageNumber", e.get("page").getAsInt());
                args.add(ppt);
                break;
            }
            case "slide":
                type = "presentationSlideChanged";
                args.add(deck);
                args.add(e.get("page").getAsInt());
                break;
            case "line": {
                type = "presentationDrawLine";
                args.add(e.getAsJsonArray("points"));
                args.add(e.get("color").getAsString());
                break;
            }
            case "text": {
                type = "presentationDrawText";
                JsonObject text = e.deepCopy();
                text.remove("t");
                text.remove("e");
                args.add(text);
                break;
            }
            case "clean":
                type = "presentationDrawClean";
                break;
            case "chat": {
                type = "clientPublicChat";
                String uid = e.get("uid").getAsString();
                JsonObject user = users.getAsJsonObject(uid);
                JsonObject chat = new JsonObject();
                chat.addProperty("uid", uid);
                chat.addProperty("userName", user.get("name").getAsString());
                chat.addProperty("role", user.get("role").getAsInt());
                chat.addProperty("message", e.get("text").getAsString());
                chat.addProperty("time", e.get("t").getAsLong());
                args.add(chat);
                break;
            }
            default:
                return null;
        }
        JsonObject event = new JsonObject();
        event.addProperty("type", type);
        event.add("arguments", args);
        event.addProperty("recordTime", e.get("t").getAsLong());
        return event;
    }

    private static String encrypt(String line, String key) throws IOException {
        try {
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES")
                    .generateSecret(new DESKeySpec(key.getBytes(StandardCharsets.UTF_8))));
            return Base64.getEncoder().encodeToString(cipher.doFinal(line.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    private static byte[] silence(long ms) {
        int rate = 8000;
        int samples = (int) (ms * rate / 1000);
        ByteArrayOutputStream wav = new ByteArrayOutputStream(44 + samples);
        wav.writeBytes("RIFF".getBytes(StandardCharsets.US_ASCII));
        le(wav, 36 + samples, 4);
        wav.writeBytes("WAVEfmt ".getBytes(StandardCharsets.US_ASCII));
        le(wav, 16, 4); // fmt chunk size
        le(wav, 1, 2); // PCM
        le(wav, 1, 2); // mono
        le(wav, rate, 4);
        le(wav, rate, 4); // bytes a second
        le(wav, 1, 2); // block align
        le(wav, 8, 2); // bits a sample
        wav.writeBytes("data".getBytes(StandardCharsets.US_ASCII));
        le(wav, samples, 4);
        for (int i = 0; i < samples; i++) wav.write(128); // 8-bit silence
        return wav.toByteArray();
    }

    private static void le(ByteArrayOutputStream out, int value, int bytes) {
        for (int i = 0; i < bytes; i++) out.write(value >>> (8 * i));
    }

    private static void put(ZipOutputStream zip, String name, byte[] data) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(data);
        zip.closeEntry();
    }
}
