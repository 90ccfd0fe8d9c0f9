/*
 * Checks LivePlayer's rules for chat, online count, votes, hand raising, kick-off, voice, view
 * reuse and work done after release, in a room served by TestHost. Each test joins as the app's
 * entrance does: it fetches auth info over HTTP for invite code LIVE01, hands it to a new
 * LivePlayer with one Recorder as every callback, starts, and waits for the connection and the
 * room's announcement. Recorder turns callbacks into strings that waitFor polls; some tests then
 * feed room messages straight into the player's client* and engine entry points. setUp clears the
 * static RoomPolicyConfig.configMap so no policy carries over between tests.
 */
package com.lanberio.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.elsalia.android.TestHost;
import com.lanberio.bean.ChatBean;
import com.lanberio.callback.LiveMessageCallback;
import com.lanberio.callback.MicRequestCallback;
import com.lanberio.callback.RaiseHandCallback;
import com.lanberio.callback.VideoCallback;
import com.lanberio.live.DBYSDK;
import com.lanberio.opengles.GLFrameSurface;
import com.lanberio.util.RoomPolicyConfig;
import com.lanberio.widget.LivePlayerView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/** The live player's rules with the stand-in engine in the room "room_live" of the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class LivePlayerTest {
    private Context context;
    private LivePlayer player;
    private final Recorder rec = new Recorder();

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        TestHost.setUp(context);
        RoomPolicyConfig.configMap.clear();
    }

    @After
    public void tearDown() {
        // Cleared here as well, so a test that fails before its own reset does not leave the
        // engine kicking later tests off.
        setting("engine_kickoff", "");
        // Tests that release the player themselves set it to null, so it is not released twice.
        if (player != null) player.release();
        DBYSDK.getInstance().stopDBY();
    }

    /** Joins with the auth info the auth server gives for the invite code LIVE01, as the entrance does. */
    private void join() throws Exception {
        String auth;
        try (InputStream in = new URL(TestHost.server().base() + "api/room/authinfo?code=LIVE01&nickname=%E5%B0%8F%E6%98%8E").openStream()) {
            auth = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // A fresh player with its own view on each join; the kick-off test restarts this same
        // player.
        player = new LivePlayer(context, new LivePlayerView(context));
        player.setPlayInfo(auth, "小明");
        player.setLiveMessageCallback(rec);
        player.setRaiseHandCallback(rec);
        player.setMicRequestCallback(rec);
        player.start();
        // Tests act only after both the connection and the announcement have been reported.
        waitFor("connected");
        waitFor("announce 今晚讲数列的通项公式，请准备好纸笔");
    }

    private void waitFor(String event) {
        // Gives each awaited event up to 10000 ms while TestHost runs the app.
        TestHost.idleUntil(() -> rec.events.contains(event), 10000);
    }

    private void setting(String key, String value) {
        context.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    @Test
    public void chatLinesKeepTheRoomsRules() throws Exception {
        join();
        // The first line is sent (0); a second line sent straight after, and an empty one, are
        // refused with -1, and status 300003 follows.
        assertEquals(0, player.sendMessage("老师好，我是小明"));
        assertEquals(-1, player.sendMessage("太快了"));
        assertEquals(-1, player.sendMessage(""));
        waitFor("status 300003");
        waitFor("own 小明: 老师好，我是小明");
        waitFor("room 小明: 老师好，我是小明");
        // the own line shown at once and its copy from the room are one line in the chat list
        assertTrue(rec.room.contains(rec.own.get(0)));
        // Sleeping 1100 ms gets past the interval that refused the second line, so the -2 comes
        // only from the length: 257 characters.
        Thread.sleep(1100);
        assertEquals(-2, player.sendMessage(new String(new char[257]).replace('\0', '字')));

        // Each refusal reports its own status: denyPublicChat gives 300005, and a muted client,
        // with the policy lifted, gives 300006.
        HashMap<String, String> policy = new HashMap<>();
        policy.put("denyPublicChat", "true");
        player.initRoomActivityPolicy(policy);
        assertEquals(-1, player.sendMessage("全员禁言时"));
        waitFor("status 300005");
        policy.put("denyPublicChat", "false");
        player.initRoomActivityPolicy(policy);
        player.clientCanChat(false);
        assertEquals(-1, player.sendMessage("被禁言时"));
        waitFor("status 300006");
        // Lets the player run 300 ms more, then checks that no refused line ever appeared in any
        // event.
        TestHost.idleUntil(() -> true, 300);
        assertFalse(rec.events.toString().contains("太快了"));
        assertFalse(rec.events.toString().contains("禁言时"));
    }

    @Test
    public void onlineCountIsShownOnChangeAndHiddenByPolicy() throws Exception {
        join();
        // After the room's count of 36, feeding 36 again leads to 37 being reported, while 36 is
        // reported only once in all.
        waitFor("online 36");
        player.onlineUsers(36);
        waitFor("online 37");
        assertEquals(1, Collections.frequency(rec.events, "online 36"));
        HashMap<String, String> policy = new HashMap<>();
        policy.put("denyOnlineNumber", "true");
        // Under denyOnlineNumber a later count of 50 is never reported.
        player.initRoomActivityPolicy(policy);
        player.onlineUsers(50);
        TestHost.idleUntil(() -> true, 300);
        assertFalse(rec.events.contains("online 50"));
    }

    @Test
    public void voteResultsCountTheOwnAnswerAndStartAfreshEachVote() throws Exception {
        join();
        waitFor("voteStart 4");
        // The own answer 2 is counted in the first result the room sends after the vote ends.
        player.vote(2);
        waitFor("voteEnd");
        waitFor("voteInfo {\"1\":5,\"2\":21,\"3\":3,\"4\":2}");
        // a later result with only the changed options keeps the others
        player.clientBroadcast(broadcast("voteResult", "{\"stats\":{\"3\":4}}"));
        waitFor("voteInfo {\"1\":5,\"2\":21,\"3\":4,\"4\":2}");
        // A new vote starts afresh: its first result holds only option 1, with no counts left from
        // the vote before.
        player.clientBroadcast(broadcast("voteStart", "{\"qt\":1}"));
        waitFor("voteStart 30");
        player.clientBroadcast(broadcast("voteResult", "{\"stats\":{\"1\":1}}"));
        waitFor("voteInfo {\"1\":1}");
    }

    /**
     * Builds a room broadcast as clientBroadcast takes it: its type under "t" and its payload
     * under "json".
     */
    private static HashMap<String, String> broadcast(String type, String json) {
        HashMap<String, String> info = new HashMap<>();
        info.put("t", type);
        info.put("json", json);
        return info;
    }

    @Test
    public void raisedHandIsAnsweredUnlessTheRoomDeniesIt() throws Exception {
        join();
        // Raising a hand is answered and the microphone is granted.
        player.raiseHand();
        waitFor("handSuccess");
        waitFor("startSendMic");
        // a down-hand after the microphone was granted is not passed on
        player.clientDownHand(DBYSDK.getInstance().getUid());
        waitFor("closeMic");
        assertFalse(rec.events.contains("downHand"));

        HashMap<String, String> policy = new HashMap<>();
        policy.put("denyRaiseHand", "true");
        // Under denyRaiseHand a raised hand is answered with banHand.
        player.initRoomActivityPolicy(policy);
        player.raiseHand();
        waitFor("banHand");
    }

    @Test
    public void kickedOffUserCanEnterAgain() throws Exception {
        // Set before joining, so the engine kicks this user off after connecting.
        setting("engine_kickoff", "500");
        join();
        waitFor("kickoff");
        setting("engine_kickoff", "");
        // Events are cleared so the waits below match the new connection, not the first one.
        rec.events.clear();
        player.start();
        waitFor("connected");
        waitFor("announce 今晚讲数列的通项公式，请准备好纸笔");
    }

    @Test
    public void theTeachersVoiceIsPlayedAgainWhenTheEngineMakesANewPlayer() throws Exception {
        join();
        // Synchronized because audio writes are reported off the test thread; the listener is
        // removed in finally because ShadowAudioTrack holds it statically.
        List<byte[]> played = Collections.synchronizedList(new ArrayList<byte[]>());
        ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, format) -> played.add(data);
        ShadowAudioTrack.addAudioDataListener(listener);
        try {
            // as on a reconnect: the engine ends its voice player and asks for a new one
            player.destroyPcmPlayer(0);
            player.initAudioPcm("t_wang");
            // Cleared after the new player is made, so at least 3 writes must arrive within 5000
            // ms.
            played.clear();
            TestHost.idleUntil(() -> played.size() >= 3, 5000);
        } finally {
            ShadowAudioTrack.removeAudioDataListener(listener);
        }
    }

    @Test
    public void aSlideAreaTakenOutAndPutBackStillWorks() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LivePlayerView view = new LivePlayerView(activity);
        // The view is added, taken out and put back before the player is built on it, then taken
        // out once more; the test passes if none of this throws.
        activity.setContentView(view);
        ((ViewGroup) view.getParent()).removeView(view);
        activity.setContentView(view);
        player = new LivePlayer(context, view);
        ((ViewGroup) view.getParent()).removeView(view);
        player.release();
        // Released here, so null keeps tearDown from releasing again.
        player = null;
    }

    @Test
    public void aStopStillQueuedWhenThePlayerIsReleasedStopsTheClass() throws Exception {
        join();
        // Of the live loopers whose thread is named javacallcpp, the reduce keeps the last one
        // found.
        Looper worker = ShadowLooper.getAllLoopers().stream()
                .filter(l -> "javacallcpp".equals(l.getThread().getName()) && l.getThread().isAlive())
                .reduce((a, b) -> b).get();
        CountDownLatch busy = new CountDownLatch(1);
        // the player's worker is still on an earlier call, so the stop waits in its queue
        new Handler(worker).post(() -> {
            try {
                busy.await();
            } catch (InterruptedException ignored) {
            }
        });
        // Stop and release queue behind the blocking task; counting down lets them run, and the
        // class has stopped once the SDK's room id turns null within 5000 ms.
        player.stopApi();
        player.release();
        busy.countDown();
        player = null;
        TestHost.idleUntil(() -> DBYSDK.getInstance().getRoomId() == null, 5000);
    }

    @Test
    public void aVideoTheEngineStartsAfterReleaseIsLeftAlone() throws Exception {
        join();
        // The class is stopped and the player is given a hidden GL surface and a video callback
        // before release, so the late initVideoPlay has all of these to act on; the test passes if
        // nothing throws.
        player.stopApi();
        waitFor("status 300011");
        GLFrameSurface surface = new GLFrameSurface(context);
        player.setStudentFrameSurface(surface);
        player.setUseGLSurfaceView(true);
        surface.setVisibility(View.GONE);
        player.setVideoCallback(rec);
        player.release();
        // a callback already on its way from the engine's thread
        player.initVideoPlay("u_late");
        player = null;
    }

    /** Records what the player tells its screen, as "name args". */
    static class Recorder implements LiveMessageCallback, RaiseHandCallback, MicRequestCallback, VideoCallback {
        /**
         * Synchronized because callbacks can come from engine threads while waitFor reads on the
         * test thread.
         */
        final List<String> events = Collections.synchronizedList(new ArrayList<String>());
        final List<ChatBean> own = new ArrayList<>(), room = new ArrayList<>();

        private void add(String e) {
            events.add(e);
        }

        @Override public void loading() { add("loading"); }
        @Override public void networkNotConnected() { add("networkNotConnected"); }
        @Override public void onlineUserCount(int count) { add("online " + count); }
        @Override public void voteStart(int type) { add("voteStart " + type); }
        @Override public void voteEnd() { add("voteEnd"); }
        @Override public void voteClose() { add("voteClose"); }
        @Override public void voteInfo(JSONObject info) { add("voteInfo " + info); }
        @Override public void teacherOnline() { add("teacherOnline"); }
        @Override public void handleAnnounceMessage(String message) { add("announce " + message); }
        /**
         * own gets the line shown at once after a send; the room's batches go to room, and the
         * chat test compares the two.
         */
        @Override public void handleContent(ChatBean bean) {
            own.add(bean);
            add("own " + bean.getUsername() + ": " + bean.getMessage());
        }
        @Override public void handleContent(ArrayList<ChatBean> beans) {
            for (ChatBean b : beans) {
                room.add(b);
                add("room " + b.getUsername() + ": " + b.getMessage());
            }
        }
        @Override public void kickoff() { add("kickoff"); }
        @Override public void pptMessage(int page, int count) { add("ppt " + page + "/" + count); }
        @Override public void connectFail(String message) { add("connectFail " + message); }
        @Override public void connected() { add("connected"); }
        @Override public void handleClearChat() { add("clearChat"); }
        /**
         * Only the code is recorded, so waits match "status N" whatever the message.
         */
        @Override public void statusCode(int code, String message) { add("status " + code); }
        @Override public void handSuccess() { add("handSuccess"); }
        @Override public void handFail() { add("handFail"); }
        @Override public void banHand() { add("banHand"); }
        @Override public void downHand() { add("downHand"); }
        @Override public void requestCamera() { add("requestCamera"); }
        @Override public void startSendMic() { add("startSendMic"); }
        @Override public void closeMic() { add("closeMic"); }
        @Override public void showvideo(int role) { add("showvideo " + role); }
        @Override public void hidenVideo(int role) { add("hidenVideo " + role); }
    }
}
