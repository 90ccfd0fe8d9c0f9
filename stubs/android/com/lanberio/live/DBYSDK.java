/* Stand-in for the class platform's native engine (not the real one); what it does and its formats: the class comment. */
package com.lanberio.live;

import com.lanberio.callback.DBCallback;
import com.lanberio.util.Constants;
import com.lanberio.util.JsonUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the class platform's native engine (no native library exists here): plain Java with
 * the members the players call. All callbacks come on the engine's own thread, one at a time.
 * <p>
 * Live: a start finds the room and the user (auth info JSON; an entry URL, which answers the auth
 * info; an invite code, through the auth server of the setting "room_auth_url"; or user and room),
 * fetches the room's script from the engine server (setting "class_engine": GET room/&lt;roomId&gt;)
 * and returns 0, or 302 when there is no such room, -1 when the server cannot be reached. Then it
 * sends the room: policy (with the announcement), teacher online, clients online, online count,
 * the teacher's voice and video, and the script's events on their times. A chat line sent comes
 * back through showMessage, a raised hand gets the script's answer, an answer to a vote counts in
 * its results and, as the last one the teacher waits for, ends the vote a second later. The setting "engine_kickoff" (ms after joining, empty: never) kicks the user off.
 * <p>
 * The room script: {"roomId", "teacher": uid, "users": {uid: {"name", "role"}}, "online": n,
 * "policy": {key: value}, "raiseHand": "mic" (the teacher opens the microphone for 3 s) | "down"
 * (puts the hand down), "events": [event, ...]}.
 * <p>
 * Playback: the playback.dat it is handed is JSON lines: a header {"roomId", "begin" (ms since
 * 1970), "duration" (ms), "teacher", "users"} (as in the script), then one event a line in time
 * order. It plays them on
 * its own clock (pause, seek, speed), reporting the total time, the position (each 500 ms) and
 * the end.
 * <p>
 * An event: {"t": ms from the start, "e": kind, ...}. Kinds: "ppt" {url (a deck's base URL),
 * count, page}, "slide" {page}, "line" {color "0xRRGGBB", points [x0, y0, x1, y1, ...] as
 * fractions of the slide}, "text" {text, x, y, color, size}, "clean", "scroll" {y, on a 640 wide
 * slide}, "chat" {uid, text}, "video" {on}: the teacher's camera, "online" {count}, "policy" {...},
 * "vote" {qt: 1 true or false, 2..6 that many options; stats: {"1": n, ...} the others' answers;
 * end: ms until the teacher ends it (unless the own answer ends it before); close: ms from its end
 * until its results are closed}.
 * <p>
 * Media: voice PCM 16 kHz mono 16 bit; live video RGB565 frames, playback video I420 frames.
 */
public class DBYSDK {
    private static final DBYSDK INSTANCE = new DBYSDK();
    /** The strokes on the slide shown now. */
    public static final List<HashMap<String, String>> tempLineInfo = Collections.synchronizedList(new ArrayList<HashMap<String, String>>());
    private static final int W = 160, H = 120, TICK = 100;

    private volatile DBCallback cb;
    private volatile Session session;
    private String playbackPath;

    public static DBYSDK getInstance() {
        return INSTANCE;
    }

    public void setCallback(DBCallback cb) {
        this.cb = cb;
    }

    public void setVersion(String app, String sdk) {
    }

    public void setPlayType(boolean live) {
    }

    public void setUsingUdp(boolean udp) {
    }

    public void setJoinRoomType(String urlOrCode) {
    }

    public void initPartnerIdAndAppKey(String pid, String appKey) {
    }

    public void switchToDev(int devId) {
    }

    // ---- live

    public int startDBYByAuthInfo(String authInfo, int timeout) {
        try {
            JSONObject auth = new JSONObject(authInfo).getJSONObject("authInfo");
            return startDBY(auth.optString("userId"), auth.optString("nickname"), auth.optString("roomId"), auth.optInt("userRole", 2), timeout);
        } catch (JSONException e) {
            return 302;
        }
    }

    public int startDBYURL(String url, int timeout) {
        try {
            return startDBYByAuthInfo(get(url, timeout), timeout);
        } catch (IOException e) {
            return -1;
        }
    }

    public int startDBYCode(String code, String nickname, int timeout) {
        return startDBYURL(Constants.setting("room_auth_url") + "?code=" + enc(code) + "&nickname=" + enc(nickname), timeout);
    }

    public int startDBY(String uid, String nickname, String roomId, int role, int timeout) {
        stop();
        JSONObject script;
        try {
            script = new JSONObject(get(Constants.setting("class_engine") + "room/" + enc(roomId), timeout));
        } catch (IOException e) {
            return e instanceof java.io.FileNotFoundException ? 302 : -1;
        } catch (JSONException e) {
            return 302;
        }
        Session s = new Session(script, uid, nickname, role, true);
        session = s;
        s.startLive();
        return 0;
    }

    public int stopDBY() {
        stop();
        return 0;
    }

    public void pauseApi() {
        Session s = session;
        if (s != null) s.paused = true;
    }

    public void recoveryApi() {
        Session s = session;
        if (s != null) s.paused = false;
    }

    /** 0 sent, -1 not in a class. */
    public int sendTextMsg(final String text) {
        final Session s = session;
        if (s == null || !s.live) return -1;
        s.run(0, new Runnable() {
            @Override
            public void run() {
                s.chat(s.uid, text, System.currentTimeMillis());
            }
        });
        return 0;
    }

    /** 1 counted, 0 no vote running. */
    public int sendanswerbroadcast(int option) {
        final Session s = session;
        final JSONObject vote = s == null ? null : s.vote;
        if (vote == null) return 0;
        s.myAnswer = option;
        s.run(1000, new Runnable() {
            @Override
            public void run() {
                s.endVote(vote);
            }
        });
        return 1;
    }

    /** 1 raised; the teacher answers a second later. */
    public int raiseHand() {
        final Session s = session;
        if (s == null || !s.live) return 0;
        final String answer = s.script.optString("raiseHand");
        s.run(1000, new Runnable() {
            @Override
            public void run() {
                DBCallback c = cb;
                if (c == null) return;
                if ("mic".equals(answer)) {
                    c.initRecordPcm();
                    s.run(3000, new Runnable() {
                        @Override
                        public void run() {
                            if (cb != null) cb.destroyRecordPcm();
                        }
                    });
                } else if ("down".equals(answer)) {
                    c.clientDownHand(s.uid);
                }
            }
        });
        return 1;
    }

    public void sendMicReq(boolean on) {
    }

    public void sendCamReq(boolean on) {
    }

    /** Whether the teacher's video is wanted (audio only when not). */
    public void sendReceivedVideoReq(final boolean on) {
        final Session s = session;
        if (s == null) return;
        s.run(0, new Runnable() {
            @Override
            public void run() {
                s.wantVideo = on;
                s.video(s.teacherVideo);
            }
        });
    }

    public void sendMsgByJson(String method, String json) {
    }

    public void publicDrawLineMsg(float[] points, int length) {
    }

    public void recordVideoData(byte[] nv21, int length, int width, int height, int rotation) {
    }

    public void recordAudioData(byte[] pcm, int length) {
    }

    public Object getUserInfoByUid(String uid, int infoType) {
        HashMap<String, String> info = new HashMap<>();
        Session s = session;
        JSONObject user = s == null ? null : s.users.optJSONObject(uid);
        if (user != null) {
            info.put("role", user.optString("role"));
            info.put("username", user.optString("name"));
        }
        return info;
    }

    /** 1 teacher, 2 student, 4 assistant. */
    public int getRoleByUid(String uid, boolean isLive) {
        Session s = session;
        JSONObject user = s == null ? null : s.users.optJSONObject(uid);
        return user == null ? 2 : user.optInt("role", 2);
    }

    public String getApiUid() {
        return getUid();
    }

    public String getRoomId() {
        Session s = session;
        return s == null ? null : s.script.optString("roomId");
    }

    public String getUid() {
        Session s = session;
        return s == null ? null : s.uid;
    }

    // ---- playback

    public void setOnlinePlaylocalPath(String path) {
        playbackPath = path;
    }

    public int startDBYPBURL(String url, String path, int a, int startPos, int playMod, int timeout) {
        return startPlayback(startPos);
    }

    public int startDBYPB(String uid, String nick, String roomId, String path, int a, int startPos, int playMod, int role, int timeout) {
        return startPlayback(startPos);
    }

    public int startDBYPBBYCode(String code, String nick, String path, int a, int startPos, int playMod, int role, int timeout) {
        return startPlayback(startPos);
    }

    public int startDBYPBAuthInfo(String path, int a, int startPos, int playMod, String authInfo, int timeout) {
        return startPlayback(startPos);
    }

    /** Plays the file of setOnlinePlaylocalPath from startPos (ms): 0, or -1 for a missing or bad file. */
    private int startPlayback(int startPos) {
        stop();
        JSONObject script;
        try {
            String[] lines = new String(Files.readAllBytes(new File(playbackPath).toPath()), StandardCharsets.UTF_8).split("\n");
            script = new JSONObject(lines[0]);
            JSONArray events = new JSONArray();
            for (int i = 1; i < lines.length; i++) {
                if (!lines[i].trim().isEmpty()) events.put(new JSONObject(lines[i]));
            }
            script.put("events", events);
        } catch (IOException | JSONException | RuntimeException e) {
            return -1;
        }
        Session s = new Session(script, null, null, 2, false);
        session = s;
        s.startPlayback(startPos);
        return 0;
    }

    public int pausePBApi() {
        Session s = session;
        if (s == null) return -1;
        s.paused = true;
        return 0;
    }

    public int recoveryPBApi() {
        Session s = session;
        if (s == null) return -1;
        s.paused = false;
        return 0;
    }

    public void setPlaySpeed(float speed) {
        Session s = session;
        if (s != null) s.speed = speed;
    }

    /** Goes to pos (ms): 0, or -1 when nothing plays. */
    public int seekTo(final int pos) {
        final Session s = session;
        if (s == null || s.live) return -1;
        s.run(0, new Runnable() {
            @Override
            public void run() {
                s.seek(pos);
            }
        });
        return 0;
    }

    public void stopDBYPB() {
        stop();
    }

    public long getBeginTime() {
        Session s = session;
        return s == null ? 0 : s.script.optLong("begin");
    }

    public long getEndTime() {
        Session s = session;
        return s == null ? 0 : s.script.optLong("begin") + s.script.optLong("duration");
    }

    // ---- the engine

    private synchronized void stop() {
        Session s = session;
        session = null;
        if (s != null) s.thread.shutdownNow();
        tempLineInfo.clear();
    }

    private static String enc(String s) {
        try {
            return URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String get(String url, int timeout) throws IOException {
        // An entry URL carries the nickname as it is (non-ASCII too): percent-encode it as a device's client does.
        HttpURLConnection c = (HttpURLConnection) new URL(java.net.URI.create(url).toASCIIString()).openConnection();
        c.setConnectTimeout(timeout);
        c.setReadTimeout(timeout);
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            return out.toString("UTF-8");
        } finally {
            c.disconnect();
        }
    }

    /** One class joined or one playback: its script, its thread and what it shows now. */
    private class Session {
        final JSONObject script, users;
        final JSONArray events;
        final String uid, teacher;
        final boolean live;
        final ScheduledExecutorService thread = Executors.newSingleThreadScheduledExecutor();
        volatile boolean paused;
        volatile float speed = 1f;
        boolean wantVideo = true, teacherVideo = false;
        int videoHandle = -1, audioHandle = -1, frames, next;
        long pos;
        volatile JSONObject vote;
        volatile int myAnswer = -1;

        Session(JSONObject script, String uid, String nickname, int role, boolean live) {
            this.script = script;
            this.live = live;
            JSONObject u = script.optJSONObject("users");
            users = u == null ? new JSONObject() : u;
            events = script.optJSONArray("events") == null ? new JSONArray() : script.optJSONArray("events");
            teacher = script.optString("teacher");
            this.uid = uid;
            try {
                if (uid != null) users.put(uid, new JSONObject().put("name", nickname).put("role", role));
            } catch (JSONException ignored) {
            }
        }

        /** Runs r on the engine thread after delay ms, while this is the engine's session. */
        void run(long delay, final Runnable r) {
            try {
                thread.schedule(new Runnable() {
                    @Override
                    public void run() {
                        if (session == Session.this) r.run();
                    }
                }, delay, TimeUnit.MILLISECONDS);
            } catch (RuntimeException stopped) {
            }
        }

        void startLive() {
            run(0, new Runnable() {
                @Override
                public void run() {
                    DBCallback c = cb;
                    if (c == null) return;
                    c.initRoomActivityPolicy(map(script.optJSONObject("policy")));
                    c.teacherStatus(true, teacher);
                    for (Iterator<String> it = users.keys(); it.hasNext(); ) {
                        String id = it.next();
                        c.clientOnline(id, users.optJSONObject(id).optString("name"), users.optJSONObject(id).optInt("role"));
                    }
                    c.onlineUsers(script.optInt("online", users.length()));
                    audioHandle = c.initAudioPcm(teacher);
                }
            });
            for (int i = 0; i < events.length(); i++) {
                final JSONObject e = events.optJSONObject(i);
                run(e.optLong("t"), new Runnable() {
                    @Override
                    public void run() {
                        event(e);
                    }
                });
            }
            String kickoff = Constants.setting("engine_kickoff");
            if (!kickoff.isEmpty()) {
                run(Long.parseLong(kickoff), new Runnable() {
                    @Override
                    public void run() {
                        DBCallback c = cb;
                        stop();
                        if (c != null) c.clientkickOff();
                    }
                });
            }
            tick();
        }

        void startPlayback(final long startPos) {
            run(0, new Runnable() {
                @Override
                public void run() {
                    DBCallback c = cb;
                    if (c == null) return;
                    c.startTimestampCallBack(script.optLong("begin"));
                    c.totalTimeCallBack(script.optLong("duration"));
                    audioHandle = c.initAudioPcm(teacher);
                    seek(startPos);
                }
            });
            tick();
        }

        /** Each 100 ms: the media, and in a playback the clock, its events, position and end. */
        void tick() {
            try {
                thread.scheduleAtFixedRate(new Runnable() {
                    @Override
                    public void run() {
                        if (session != Session.this || paused) return;
                        DBCallback c = cb;
                        if (c == null) return;
                        if (!live) {
                            long duration = script.optLong("duration");
                            long was = pos;
                            pos = Math.min(duration, pos + (long) (TICK * speed));
                            play();
                            if (pos / 500 != was / 500) c.durationCallBack(pos);
                            if (pos >= duration) {
                                paused = true;
                                c.playEndCallBack();
                                return;
                            }
                        }
                        media(c);
                    }
                }, TICK, TICK, TimeUnit.MILLISECONDS);
            } catch (RuntimeException stopped) {
            }
        }

        /** The teacher's voice (a soft tone) and, when shown, video frames. */
        void media(DBCallback c) {
            frames++;
            byte[] pcm = new byte[1600 * 2 * TICK / 100];
            for (int i = 0; i < pcm.length / 2; i++) {
                short v = (short) (800 * Math.sin(2 * Math.PI * 440 * i / 16000.0));
                pcm[2 * i] = (byte) v;
                pcm[2 * i + 1] = (byte) (v >> 8);
            }
            if (audioHandle >= 0) c.pushPcmData(audioHandle, pcm, pcm.length);
            if (videoHandle < 0 || frames % 2 != 0) return;
            int bar = frames * 4 % W;
            if (live) {
                ByteBuffer rgb = ByteBuffer.allocateDirect(W * H * 2).order(java.nio.ByteOrder.LITTLE_ENDIAN);
                for (int i = 0; i < W * H; i++) rgb.putShort((short) (Math.abs(i % W - bar) < 8 ? 0xFFFF : 0x2A7F));
                rgb.rewind();
                c.pushVideoDatabuffer(videoHandle, rgb, W * H * 2, W, H);
            } else {
                ByteBuffer y = ByteBuffer.allocateDirect(W * H), u = ByteBuffer.allocateDirect(W * H / 4), v = ByteBuffer.allocateDirect(W * H / 4);
                for (int i = 0; i < W * H; i++) y.put((byte) (Math.abs(i % W - bar) < 8 ? 235 : 60 + i / W));
                for (int i = 0; i < W * H / 4; i++) {
                    u.put((byte) 160);
                    v.put((byte) 110);
                }
                y.rewind();
                u.rewind();
                v.rewind();
                c.pushVideoDatabuffer(videoHandle, y, u, v, W, W, H);
            }
        }

        /** Playback: the events whose time has come. */
        void play() {
            while (next < events.length() && events.optJSONObject(next).optLong("t") <= pos) {
                event(events.optJSONObject(next++));
            }
        }

        /**
         * Playback: goes to p. The slide, its strokes and the camera of that time are sent again,
         * and the chat before it in one batch.
         */
        void seek(long p) {
            DBCallback c = cb;
            if (c == null) return;
            pos = Math.max(0, Math.min(p, script.optLong("duration")));
            int ppt = -1, slide = -1, drawn = -1;
            boolean camera = false;
            ArrayList<HashMap<String, byte[]>> chat = new ArrayList<>();
            for (next = 0; next < events.length() && events.optJSONObject(next).optLong("t") <= pos; next++) {
                JSONObject e = events.optJSONObject(next);
                String kind = e.optString("e");
                if (kind.equals("ppt")) ppt = next;
                if (kind.equals("slide")) slide = next;
                if (kind.equals("ppt") || kind.equals("slide") || kind.equals("clean")) drawn = next;
                if (kind.equals("video")) camera = e.optBoolean("on");
                if (kind.equals("chat")) chat.add(chatLine(e.optString("uid"), e.optString("text"), script.optLong("begin") + e.optLong("t")));
            }
            tempLineInfo.clear();
            if (ppt >= 0) event(events.optJSONObject(ppt));
            if (slide > ppt) event(events.optJSONObject(slide));
            for (int i = drawn + 1; i < next; i++) {
                String kind = events.optJSONObject(i).optString("e");
                if (kind.equals("line") || kind.equals("text") || kind.equals("scroll")) event(events.optJSONObject(i));
            }
            video(camera);
            if (!chat.isEmpty()) c.showMessage(chat);
            c.durationCallBack(pos);
        }

        void video(boolean on) {
            DBCallback c = cb;
            if (c == null) return;
            teacherVideo = on;
            if (on && wantVideo && videoHandle < 0) {
                videoHandle = c.initVideoPlay(teacher);
            } else if (!(on && wantVideo) && videoHandle >= 0) {
                c.destroyVideoPlayer(videoHandle);
                videoHandle = -1;
            }
        }

        void chat(String from, String text, long time) {
            ArrayList<HashMap<String, byte[]>> lines = new ArrayList<>();
            lines.add(chatLine(from, text, time));
            if (cb != null) cb.showMessage(lines);
        }

        HashMap<String, byte[]> chatLine(String from, String text, long time) {
            JSONObject user = users.optJSONObject(from);
            HashMap<String, byte[]> line = new HashMap<>();
            line.put("uid", bytes(from));
            line.put("username", bytes(user == null ? from : user.optString("name")));
            line.put("role", bytes(user == null ? "2" : user.optString("role", "2")));
            line.put("message", bytes(text));
            line.put("time", bytes(String.valueOf(time)));
            return line;
        }

        void event(final JSONObject e) {
            DBCallback c = cb;
            if (c == null) return;
            switch (e.optString("e")) {
                case "ppt":
                    tempLineInfo.clear();
                    c.initPPT(e.optString("url"), e.optInt("count"), e.optInt("page", 1));
                    break;
                case "slide":
                    tempLineInfo.clear();
                    c.pptSlideChange(e.optInt("page"));
                    break;
                case "line":
                    HashMap<String, String> line = new HashMap<>();
                    line.put("LINECOLOR", e.optString("color", "0xFF0000"));
                    JSONArray xy = e.optJSONArray("points");
                    for (int i = 0; xy != null && i + 1 < xy.length(); i += 2) {
                        line.put(String.valueOf(i / 2), xy.optDouble(i) + "," + xy.optDouble(i + 1));
                    }
                    tempLineInfo.add(line);
                    c.drawLine(line);
                    break;
                case "text":
                    c.drawText(JsonUtils.getDrawTextBean(new JSONArray().put(e)));
                    break;
                case "clean":
                    tempLineInfo.clear();
                    c.presentationClean();
                    break;
                case "scroll":
                    c.presentationSlideScroll(e.optDouble("y"));
                    break;
                case "chat":
                    chat(e.optString("uid"), e.optString("text"), live ? System.currentTimeMillis() : script.optLong("begin") + e.optLong("t"));
                    break;
                case "video":
                    video(e.optBoolean("on"));
                    break;
                case "online":
                    c.onlineUsers(e.optInt("count"));
                    break;
                case "policy":
                    c.initRoomActivityPolicy(map(e.optJSONObject("policy")));
                    break;
                case "vote":
                    vote = e;
                    myAnswer = -1;
                    broadcast(c, "voteStart", e);
                    run(e.optLong("end"), new Runnable() {
                        @Override
                        public void run() {
                            endVote(e);
                        }
                    });
                    break;
            }
        }

        /** Ends the vote v unless it has ended: its results with the own answer, and later its close. */
        void endVote(final JSONObject v) {
            DBCallback c = cb;
            if (vote != v || c == null) return;
            vote = null;
            broadcast(c, "voteEnd", v);
            broadcast(c, "voteResult", results(v.optJSONObject("stats")));
            run(v.optLong("close"), new Runnable() {
                @Override
                public void run() {
                    DBCallback c = cb;
                    if (c != null) broadcast(c, "voteClose", v);
                }
            });
        }

        /** The others' answers and the own one. */
        JSONObject results(JSONObject others) {
            JSONObject stats = new JSONObject();
            try {
                for (Iterator<String> it = others == null ? Collections.<String>emptyIterator() : others.keys(); it.hasNext(); ) {
                    String option = it.next();
                    stats.put(option, others.optInt(option));
                }
                if (myAnswer > 0) stats.put(String.valueOf(myAnswer), stats.optInt(String.valueOf(myAnswer)) + 1);
                return new JSONObject().put("stats", stats);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static void broadcast(DBCallback c, String type, JSONObject json) {
        HashMap<String, String> info = new HashMap<>();
        info.put("t", type);
        info.put("json", json.toString());
        c.clientBroadcast(info);
    }

    private static HashMap<String, String> map(JSONObject o) {
        HashMap<String, String> m = new HashMap<>();
        for (Iterator<String> it = o == null ? Collections.<String>emptyIterator() : o.keys(); it.hasNext(); ) {
            String k = it.next();
            m.put(k, o.optString(k));
        }
        return m;
    }

    private static byte[] bytes(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }
}
