/*
 * Drives a PlaybackPlayer on a two-minute recording through its seek bar listener and its line
 * switching, and checks what it reports through a recording callback. Each test builds the player
 * in setUp with an entry URL on the test host's server. It then starts playback with startPlayback
 * or changePlaybackURL and pumps the looper with TestHost.idleUntil until the callback's connect
 * count, clock string or failure message reaches the expected value. Tests clear or snapshot the
 * Recorder's state before the step they check, and tearDown releases whichever player is left in
 * the field.
 */
package com.lanberio.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.widget.SeekBar;

import com.elsalia.android.TestHost;
import com.lanberio.bean.ChatBean;
import com.lanberio.callback.PlaybackMessageCallback;
import com.lanberio.widget.PlaybackPlayerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The online playback player's rules on the recording of room_playback (2 min) with the stand-in
 * engine: a drag holds the clock and the drop seeks there, a line switch starts or goes on from
 * the position, the end, and a recording that cannot be fetched or started.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackPlayerRulesTest {
    /**
     * Reassigned by the failure test, so tearDown releases the last player built rather than the
     * one from setUp.
     */
    private PlaybackPlayer player;
    private SeekBar bar;
    /**
     * JUnit 4 makes a new instance for each test method, so every test starts with zero counts and
     * an empty list.
     */
    private final Recorder cb = new Recorder();

    @Before
    public void setUp() {
        Context app = RuntimeEnvironment.getApplication();
        // Must run before the entry URL is built, since that URL takes its base from
        // TestHost.server().
        TestHost.setUp(app);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        bar = new SeekBar(activity);
        player = new PlaybackPlayer(app, new PlaybackPlayerView(activity, null));
        player.initPlayInfo(TestHost.server().base() + "api/room/entry?roomId=room_playback&uid=u_bo&nickname=Bo",
                "room_playback", 0, 30000, cb);
        player.setSeekBar(bar);
    }

    @After
    public void tearDown() {
        player.release();
    }

    private void start() {
        player.startPlayback();
        // The condition asks for exactly one connect and a total of 00:02:00, and waits up to
        // 15000 ms for both.
        TestHost.idleUntil(() -> cb.connected == 1 && "00:02:00".equals(cb.total), 15000);
    }

    private void waitForSecond(int s) {
        // Passes once the last reported clock has reached or gone past s.
        TestHost.idleUntil(() -> cb.seconds() >= s, 15000);
    }

    private void drag(int progress, boolean drop) {
        // Plays a user drag in order: touch down, new progress flagged as from the user, and touch
        // up only when drop is set. The asserts tie 250 to 00:01:00 and 500 to 00:02:00, so one
        // step is 120000 / 500 = 240 ms.
        SeekBar.OnSeekBarChangeListener l = shadowOf(bar).getOnSeekBarChangeListener();
        l.onStartTrackingTouch(bar);
        bar.setProgress(progress);
        l.onProgressChanged(bar, progress, true);
        if (drop) l.onStopTrackingTouch(bar);
        // Gives the player 300 ms of looper time to act on the drag before the caller checks.
        TestHost.idleFor(300);
    }

    @Test
    public void aDragHoldsTheClockAndTheDropSeeksThere() {
        start();
        // Lets the clock move first, so the drag lands on a running playback.
        waitForSecond(1);
        drag(250, false);
        assertEquals("00:01:00", cb.time);
        TestHost.idleFor(1500); // the class plays on, but neither the time nor the bar follow it
        assertEquals("00:01:00", cb.time);
        assertEquals(250, bar.getProgress());
        // The drop is sent on its own after the hold, so the seek comes only from it.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        waitForSecond(61);
        // From 60 s, reaching 61 within the wait and staying under 64 shows that playback went on
        // from the drop.
        assertTrue(cb.seconds() < 64);
        // Asked for 0.5, the player answers 1.0; a delta of 0 makes the float check exact.
        assertEquals(1.0f, player.setSpeedPlay(0.5f), 0);
    }

    @Test
    public void aLineSwitchStartsOrGoesOnFromThePosition() {
        assertEquals(2, player.getCanChangeUrlCounts());
        // not started yet: the switch starts the playback, from the second line
        player.changePlaybackURL(1);
        // Only the connect is awaited here, not the total as in start().
        TestHost.idleUntil(() -> cb.connected == 1, 15000);
        drag(250, true);
        waitForSecond(61);

        // playing: it stops, fetches the recording from the first line and goes on from there
        cb.times.clear();
        player.changePlaybackURL(0);
        TestHost.idleUntil(() -> cb.connected >= 3, 15000); // the seek's and the restart's
        // Zero-padded HH:MM:SS strings sort like times, so compareTo checks that no report fell
        // below 60 s; the list is the failure message.
        assertTrue(cb.times.toString(), cb.times.stream().allMatch(t -> t.compareTo("00:01:00") >= 0));
        int at = cb.seconds();
        // The clock must still advance two seconds after the switch.
        waitForSecond(at + 2);
    }

    @Test
    public void theEndFinishesAndTheNextStartBeginsAtZero() {
        start();
        drag(500, true); // a drop at the very end
        TestHost.idleUntil(() -> cb.finished, 10000);
        assertEquals("00:02:00", cb.time);
        // At the end the clock stays at the full length while the bar goes back to 0.
        assertEquals(0, bar.getProgress());

        // Snapshot taken so that the restart counts as exactly one more connect.
        int connects = cb.connected;
        cb.times.clear();
        player.startPlayback();
        TestHost.idleUntil(() -> cb.connected == connects + 1, 15000);
        waitForSecond(1);
        // Every report stays under 00:00:05, so the new start began at zero rather than at the
        // end.
        assertTrue(cb.times.toString(), cb.times.stream().allMatch(t -> t.compareTo("00:00:05") < 0));
    }

    @Test
    public void aRecordingThatCannotBeStartedOrFetchedIsAFailure() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // the kept copy of the recording is damaged, and the start goes by auth info
        start();
        // start() ran first so the kept copy exists; the player is released before that file is
        // overwritten.
        player.release();
        Files.write(new File(app.getExternalCacheDir(), "playback/room_playback/playback.dat").toPath(),
                "damaged".getBytes(StandardCharsets.UTF_8));
        Recorder auth = new Recorder();
        player = new PlaybackPlayer(app, new PlaybackPlayerView(activity, null));
        player.initPlayInfoByAuthInfo("{\"authInfo\":{\"roomId\":\"room_playback\"}}", "room_playback", 30000, auth);
        player.startPlayback();
        TestHost.idleUntil(() -> auth.failed != null, 15000);
        // The failure arrives through connectFail with no connect before it.
        assertEquals(0, auth.connected);

        // the route has no recording of this room
        player.release();
        Recorder none = new Recorder();
        player = new PlaybackPlayer(app, new PlaybackPlayerView(activity, null));
        player.initPlayInfo(TestHost.server().base() + "api/room/entry?roomId=room_none&uid=u_bo&nickname=Bo",
                "room_none", 0, 30000, none);
        player.startPlayback();
        TestHost.idleUntil(() -> none.failed != null, 15000);
    }

    /**
     * Plain fields set by the callbacks and read by the wait conditions. time starts at 00:00:00
     * so seconds() works before the first report, and total stays null until getTotalTime.
     */
    static class Recorder implements PlaybackMessageCallback {
        int connected;
        boolean finished;
        String failed;
        String total, time = "00:00:00";
        final List<String> times = new ArrayList<>();

        int seconds() {
            // For example, 00:01:01 gives 0*3600 + 1*60 + 1 = 61. A string with fewer than three
            // parts throws.
            String[] t = time.split(":");
            return Integer.parseInt(t[0]) * 3600 + Integer.parseInt(t[1]) * 60 + Integer.parseInt(t[2]);
        }

        @Override public void loadStart() {}
        @Override public void networkNotConnected() {}
        @Override public void getTotalTime(String totalTime) { total = totalTime; }
        /**
         * Keeps the latest clock and appends each report in order for the checks over all reports.
         */
        @Override public void currentTime(String currentTime) { time = currentTime; times.add(currentTime); }
        @Override public void playPuase(boolean playing) {}
        @Override public void playFinish() { finished = true; }
        @Override public void handleContent(ChatBean bean) {}
        @Override public void kickoff() {}
        @Override public void handleContent(ArrayList<ChatBean> beans) {}
        @Override public void pptMessage(int page, int count) {}
        @Override public void connectFail(String message) { failed = message; }
        @Override public void connected() { connected++; }
        @Override public void handleClearChat() {}
        @Override public void statusCode(int code, String message) {}
    }
}
