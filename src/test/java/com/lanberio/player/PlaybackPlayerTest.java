package com.lanberio.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.SeekBar;

import com.elsalia.android.TestHost;
import com.lanberio.bean.ChatBean;
import com.lanberio.callback.PlaybackMessageCallback;
import com.lanberio.live.DBYSDK;
import com.lanberio.widget.PlaybackPlayerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The online playback player with the stand-in engine and the recording of "room_playback". */
@RunWith(RobolectricTestRunner.class)
public class PlaybackPlayerTest {
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    private PlaybackPlayer player;

    @After
    public void tearDown() {
        if (player != null) player.release();
        DBYSDK.getInstance().stopDBYPB();
    }

    private void waitFor(String event) {
        TestHost.idleUntil(() -> events.contains(event), 10000);
    }

    @Test
    public void seekShowsTheSlideAndChatOfThatTime() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        TestHost.setUp(context);
        String auth;
        try (InputStream in = new URL(TestHost.server().base() + "api/room/authinfo?code=BACK01&nickname=xm").openStream()) {
            auth = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        PlaybackPlayerView view = new PlaybackPlayerView(context, null) {
            @Override
            public void refreshPPT(String url, int page) {
                super.refreshPPT(url, page);
                events.add("slide " + url.substring(url.lastIndexOf('/') + 1) + "-" + page);
            }
        };
        player = new PlaybackPlayer(context, view);
        player.initPlayInfoByAuthInfo(auth, "room_playback", 5000, new Recorder());
        SeekBar seekBar = new SeekBar(context);
        player.setSeekBar(seekBar);
        player.startPlayback();
        waitFor("connected");
        waitFor("total 00:02:00");
        waitFor("slide sets-1");

        // the user drags the bar to a quarter: 30 s
        player.onStartTrackingTouch(seekBar);
        seekBar.setProgress(125);
        player.onStopTrackingTouch(seekBar);
        waitFor("slide sets-2");
        waitFor("chat 王老师: 这一讲我们学习集合|李同学: 老师，空集是什么");
        waitFor("time 00:00:30");
        assertEquals(125, seekBar.getProgress());

        player.pause();
        waitFor("playing false");
        player.recovery();
        waitFor("playing true");
        assertEquals(2.0f, player.setSpeedPlay(3f), 0f);
        assertTrue(player.playing);
    }

    private class Recorder implements PlaybackMessageCallback {
        @Override public void loadStart() { events.add("loadStart"); }
        @Override public void networkNotConnected() { events.add("networkNotConnected"); }
        @Override public void getTotalTime(String totalTime) { events.add("total " + totalTime); }
        @Override public void currentTime(String currentTime) { events.add("time " + currentTime); }
        @Override public void playPuase(boolean playing) { events.add("playing " + playing); }
        @Override public void playFinish() { events.add("finish"); }
        @Override public void handleContent(ChatBean bean) { events.add("chat " + bean.getMessage()); }
        @Override public void handleContent(ArrayList<ChatBean> beans) {
            StringBuilder sb = new StringBuilder("chat ");
            for (ChatBean b : beans) sb.append(sb.length() > 5 ? "|" : "").append(b.getUsername()).append(": ").append(b.getMessage());
            events.add(sb.toString());
        }
        @Override public void kickoff() { events.add("kickoff"); }
        @Override public void pptMessage(int page, int count) { events.add("ppt " + page + "/" + count); }
        @Override public void connectFail(String message) { events.add("connectFail " + message); }
        @Override public void connected() { events.add("connected"); }
        @Override public void handleClearChat() { events.add("clearChat"); }
        @Override public void statusCode(int code, String message) { events.add("status " + code); }
    }
}
