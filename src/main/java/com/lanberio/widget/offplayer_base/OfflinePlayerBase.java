package com.lanberio.widget.offplayer_base;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.Base64;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.lanberio.bean.ChatBean;
import com.lanberio.bean.DrawPointBean;
import com.lanberio.callback.ISeekbarDragCallback;
import com.lanberio.callback.OfflinePlaybackMessageCallback;
import com.lanberio.util.CommonUtils;
import com.lanberio.widget.OfflinePlayerView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * Plays a downloaded class: the unzipped package {@code <files>/duobei/<roomId>/} holds
 * <ul>
 * <li>info.json: {"title", "duration" (ms), "encrypted" (bool), "media" (path of the teacher's
 * audio or video in the package, optional), "video" (bool)};</li>
 * <li>events.txt: the class's events in time order, one a line, each
 * {"type", "arguments": [...], "recordTime": ms from the start}; when info.json says
 * "encrypted", each line is the Base64 of the event's UTF-8 JSON encrypted with DES/ECB/PKCS5
 * under the first 8 bytes of the key (intent "appsecret");</li>
 * <li>ppt/&lt;uuid&gt;/slide-&lt;n&gt;.jpg: the slides of each deck, numbered from 1;</li>
 * <li>the teacher media.</li>
 * </ul>
 * The player's own clock (paused, sped up, moved by a seek) dispatches each event when its time
 * comes; the teacher media follows it in an ExoPlayer. Everything the screen sees goes through
 * {@link #handleEvent} to {@link #handleMessageOnUIThread} on the main thread.
 */
public abstract class OfflinePlayerBase {

    private static final long TICK_MS = 200;
    static final String MISSING = "课程资源丢失了，重新下载试一试";

    protected final Context context;
    protected String roomId;
    protected OfflinePlaybackMessageCallback cb;
    protected String des_key;
    protected OfflinePlayerPresenter playbackPresenter;
    /** the clock: ms from the start of the class */
    protected long baseTime;
    /** the package is read and its events parsed */
    protected boolean allisOk;
    protected PlayInfoBean playInfoBean = new PlayInfoBean();
    protected float speed = 1.0f;
    protected List<String> logList = new ArrayList<>();
    protected boolean shouldSeek;
    /** time of the last event that reset the board (deck, slide or clean) */
    protected long LAST_SCREENT_TIME;

    ISeekbarDragCallback seekbarDragCallback;

    private final Handler handler;
    private File folder;
    private boolean encrypted;
    private String media;
    private boolean loading;
    private boolean destroyed;
    private boolean playing;
    private List<JSONObject> events = new ArrayList<>();
    private int next;
    private long lastTick;
    /** chat lines gathered while a seek replays the events; null otherwise */
    private List<ChatBean> seekChats;
    private SimpleExoPlayer exoPlayer;
    private PlayerView videoContainer;

    private final Runnable clock = new Runnable() {
        @Override
        public void run() {
            advance();
            if (baseTime >= playInfoBean.getDuration()) {
                courseFinish();
            } else {
                handler.postDelayed(this, TICK_MS);
            }
        }
    };

    public OfflinePlayerBase(Context context, OfflinePlayerView view) {
        this.context = context;
        this.playbackPresenter = new OfflinePlayerPresenter(view, this);
        this.handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // the package read finishes on its own thread, maybe after a destroy
                if (!destroyed) {
                    handleMessageOnUIThread(msg);
                }
            }
        };
    }

    public abstract void handleMessageOnUIThread(Message msg);

    protected abstract void dispatchEvent(JSONObject event) throws JSONException;

    protected void handleEvent(Object obj, int what) {
        handler.obtainMessage(what, obj).sendToTarget();
    }

    /** The time a drag on the seek bar points at: shown as text, the bar is left to the finger. */
    void dragPreview(long time) {
        Message msg = handler.obtainMessage(257, time);
        msg.arg2 = 1;
        msg.sendToTarget();
    }

    public void setVideoVideoContainer(PlayerView container) {
        videoContainer = container;
        if (container != null && exoPlayer != null) {
            container.setPlayer(exoPlayer);
        }
    }

    public void setSeekbarDragCallback(ISeekbarDragCallback callback) {
        seekbarDragCallback = callback;
    }

    public void play() {
        playing = true;
        if (!allisOk) {
            load();
            return;
        }
        if (baseTime >= playInfoBean.getDuration()) {
            seekTo(0);
        }
        lastTick = SystemClock.uptimeMillis();
        handler.removeCallbacks(clock);
        handler.post(clock);
        if (exoPlayer != null) {
            exoPlayer.setPlayWhenReady(true);
        }
    }

    public void pause() {
        if (playing && allisOk) {
            advance();
        }
        playing = false;
        handler.removeCallbacks(clock);
        if (exoPlayer != null) {
            exoPlayer.setPlayWhenReady(false);
        }
    }

    public void setPlaybackSpeed(float speed) {
        if (playing && allisOk) {
            advance();
        }
        this.speed = speed;
        if (exoPlayer != null) {
            exoPlayer.setPlaybackParameters(new PlaybackParameters(speed));
        }
    }

    /** The clock reached the end: it stops there, and a later play starts again from 0. */
    protected void courseFinish() {
        playing = false;
        handler.removeCallbacks(clock);
        if (exoPlayer != null) {
            exoPlayer.setPlayWhenReady(false);
        }
        handleEvent(null, 263);
    }

    public void destroy() {
        playing = false;
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
        if (videoContainer != null) {
            videoContainer.setPlayer(null);
        }
        if (exoPlayer != null) {
            exoPlayer.release();
            exoPlayer = null;
        }
    }

    /**
     * Moves the clock to time and rebuilds the board as it stands then: the deck, the slide and the
     * scroll last set before it, then the strokes drawn since the board was last reset (deck,
     * slide or clean); the chat up to it comes as one list. Playing goes on from there.
     */
    protected void seekTo(long time) {
        if (!allisOk) {
            return;
        }
        time = Math.max(0, Math.min(time, playInfoBean.getDuration()));
        shouldSeek = true;
        handleEvent(null, 261);
        int end = 0;
        int deck = -1;
        int slide = -1;
        int scroll = -1;
        int reset = -1;
        while (end < events.size() && events.get(end).optLong("recordTime") <= time) {
            String type = events.get(end).optString("type");
            if (type.equals("presentationChanged")) {
                deck = slide = reset = end;
                scroll = -1;
            } else if (type.equals("presentationSlideChanged")) {
                slide = reset = end;
                scroll = -1;
            } else if (type.equals("presentationDrawClean")) {
                reset = end;
            } else if (type.equals("presentationSlideScroll")) {
                scroll = end;
            }
            end++;
        }
        seekChats = new ArrayList<>();
        try {
            if (deck >= 0 && deck < reset) dispatch(deck);
            if (slide > deck && slide < reset) dispatch(slide);
            if (scroll >= 0 && scroll < reset) dispatch(scroll);
            for (int i = Math.max(reset, 0); i < end; i++) {
                if (!isChat(i)) dispatch(i);
            }
            for (int i = 0; i < end; i++) {
                if (isChat(i)) dispatch(i);
            }
        } finally {
            List<ChatBean> chats = seekChats;
            seekChats = null;
            if (cb != null) {
                cb.handleContentList(chats, true);
            }
        }
        next = end;
        baseTime = time;
        lastTick = SystemClock.uptimeMillis();
        if (exoPlayer != null) {
            exoPlayer.seekTo(time);
        }
        handleEvent(time, 257);
        handleEvent(null, 262);
    }

    private boolean isChat(int index) {
        return events.get(index).optString("type").equals("clientPublicChat");
    }

    private void dispatch(int index) {
        try {
            dispatchEvent(events.get(index));
        } catch (JSONException e) {
            logList.add("bad event " + events.get(index) + ": " + e);
        }
    }

    /** Runs the clock up to now and dispatches the events whose time has come. */
    private void advance() {
        long now = SystemClock.uptimeMillis();
        baseTime = Math.min(baseTime + (long) ((now - lastTick) * speed), playInfoBean.getDuration());
        lastTick = now;
        while (next < events.size() && events.get(next).optLong("recordTime") <= baseTime) {
            dispatch(next++);
        }
        handleEvent(baseTime, 257);
    }

    /** The slide image of the deck shown now. */
    protected String getPPTPath(int page) {
        return new File(folder, "ppt/" + playInfoBean.getPPTBean().getUuid() + "/slide-" + page + ".jpg").getPath();
    }

    /** A chat line of the events: {"uid", "userName", "role", "message", "time"}. */
    protected void sendChatMessage(String json) {
        ChatBean chat;
        try {
            JSONObject o = new JSONObject(json);
            chat = new ChatBean(o.optString("userName"), o.optInt("role"), o.optString("message"),
                    o.optLong("time"), false);
            chat.setUid(o.optString("uid"));
        } catch (JSONException e) {
            logList.add("bad chat " + json);
            return;
        }
        if (seekChats != null) {
            seekChats.add(chat);
        } else if (cb != null) {
            cb.handleContent(chat);
        }
    }

    /** A stroke's arguments: [[x0, y0, x1, y1, ...], "0xRRGGBB"], places as fractions of the slide. */
    protected ArrayList<DrawPointBean> getDrawPointList(JSONArray args) {
        Stroke stroke = new Stroke(Color.parseColor("#" + args.optString(1, "0xFF0000").replace("0x", "")));
        stroke.addAll(CommonUtils.getDrawPoints(args));
        return stroke;
    }

    /** The points of a stroke, with its colour. */
    static class Stroke extends ArrayList<DrawPointBean> {
        final int color;

        Stroke(int color) {
            this.color = color;
        }
    }

    private void load() {
        if (loading) {
            return;
        }
        loading = true;
        handleEvent(null, 261);
        final File dir = new File(context.getFilesDir(), "duobei/" + roomId);
        new Thread("offline-package-" + roomId) {
            @Override
            public void run() {
                try {
                    JSONObject info = new JSONObject(read(new File(dir, "info.json")));
                    String lines = read(new File(dir, "events.txt"));
                    folder = dir;
                    encrypted = info.optBoolean("encrypted");
                    media = info.optString("media", null);
                    playInfoBean.setTitle(info.optString("title"));
                    playInfoBean.setDuration(info.getLong("duration"));
                    handleEvent(lines, 275);
                } catch (Exception e) {
                    failed();
                }
            }
        }.start();
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /** The package is missing or unreadable: the player shows its error instead of playing. */
    private void failed() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                loading = false;
                if (cb != null && !destroyed) {
                    cb.statusCode(277);
                }
            }
        });
        handleEvent(new Exception(MISSING), 277);
    }

    /** The package's events, as read from events.txt: parses them and gets ready to play. */
    protected void onParseEventOk(String lines) throws Exception {
        List<JSONObject> parsed = new ArrayList<>();
        try {
            if (playInfoBean.getDuration() <= 0) {
                throw new JSONException("no duration");
            }
            Cipher cipher = null;
            if (encrypted) {
                cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
                cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES")
                        .generateSecret(new DESKeySpec(des_key.getBytes(StandardCharsets.UTF_8))));
            }
            for (String line : lines.split("\n")) {
                line = line.trim();
                if (line.isEmpty()) continue;
                if (cipher != null) {
                    line = new String(cipher.doFinal(Base64.decode(line, Base64.DEFAULT)), StandardCharsets.UTF_8);
                }
                parsed.add(new JSONObject(line));
            }
        } catch (Exception e) {
            // damaged, or not for this key: the player reports it; the load is over
            loading = false;
            if (cb != null) {
                cb.statusCode(275);
            }
            throw e;
        }
        events = parsed;
        next = 0;
        baseTime = 0;
        allisOk = true;
        loading = false;
        if (cb != null) {
            cb.initPPT(CommonUtils.long2TimeString(playInfoBean.getDuration()), playInfoBean.getTitle(), folder.getPath());
        }
        prepareMedia();
        lastTick = SystemClock.uptimeMillis();
        advance();
        handleEvent(null, 276);
        if (playing) {
            play();
        }
    }

    private void prepareMedia() {
        if (media == null || !new File(folder, media).isFile()) {
            return;
        }
        exoPlayer = new SimpleExoPlayer.Builder(context).build();
        exoPlayer.setMediaItem(MediaItem.fromUri(Uri.fromFile(new File(folder, media))));
        exoPlayer.setPlaybackParameters(new PlaybackParameters(speed));
        exoPlayer.prepare();
        if (videoContainer != null) {
            videoContainer.setPlayer(exoPlayer);
        }
    }
}
