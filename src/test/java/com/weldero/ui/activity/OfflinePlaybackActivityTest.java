package com.weldero.ui.activity;

import static com.lanberio.widget.OfflinePlaybackPlayerTest.fetchPackage;
import static com.lanberio.widget.OfflinePlaybackPlayerTest.idle;
import static com.lanberio.widget.OfflinePlaybackPlayerTest.near;
import static com.lanberio.widget.OfflinePlaybackPlayerTest.pixel;
import static com.lanberio.widget.OfflinePlaybackPlayerTest.waitForSlide;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elsalia.android.R;
import com.elsalia.android.TestHost;
import com.elsalia.android.duobei.DuobeiManager;
import com.weldero.ui.control.ChatSystemUI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

/** A downloaded class played offline, opened as the app opens it. */
@RunWith(RobolectricTestRunner.class)
public class OfflinePlaybackActivityTest {

    @Test
    public void downloadedClassPlaysOffline() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestHost.setUp(app);
        File folder = fetchPackage("room_playback");

        DuobeiManager.skip2OfflinePlaybackActivity(app, "room_playback");
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(OfflinePlaybackActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<OfflinePlaybackActivity> controller =
                Robolectric.buildActivity(OfflinePlaybackActivity.class, intent).setup();
        OfflinePlaybackActivity activity = controller.get();
        TextView total = activity.findViewById(R.id.tv_total_time);
        TextView current = activity.findViewById(R.id.tv_current_time);
        View slides = activity.findViewById(R.id.pptLayout);
        View play = activity.findViewById(R.id.iv_start);
        ChatSystemUI chat = activity.findViewById(R.id.chat_system_ui);
        TestHost.idleUntil(() -> "00:02:00".contentEquals(total.getText()), 30000);
        waitForSlide(slides, folder, 1);

        // plays: the stroke at 5 s, the chat lines at 2 s and 9 s
        idle(10500); // half a second past: other threads may move the test clock off the 200 ms ticks
        assertEquals("00:00:10", current.getText().toString());
        assertTrue(near(Color.RED, pixel(slides, 0.4f, 0.3f)));
        assertEquals(2, chat.getAllChatSize());

        // pause, then resume: the next slide comes at 20 s and wipes the stroke
        play.performClick();
        idle(5000);
        assertEquals("00:00:10", current.getText().toString());
        play.performClick();
        idle(10000);
        assertEquals("00:00:20", current.getText().toString());
        waitForSlide(slides, folder, 2);
        assertFalse(near(Color.RED, pixel(slides, 0.4f, 0.3f)));

        // speed 1.3x: 10 s later the class is 13 s further
        activity.findViewById(R.id.tv_play_speed).performClick();
        assertEquals("1.3X", ((TextView) activity.findViewById(R.id.tv_play_speed)).getText().toString());
        idle(10000);
        assertEquals("00:00:33", current.getText().toString());

        // a drag of the seek bar to 48 s brings the chat to then; back to 6 s, slide 1 and its stroke
        drag(activity.findViewById(R.id.seek_bar), 200);
        assertEquals("00:00:48", current.getText().toString());
        assertEquals(3, chat.getAllChatSize());
        drag(activity.findViewById(R.id.seek_bar), 25);
        assertEquals("00:00:06", current.getText().toString());
        waitForSlide(slides, folder, 1);
        assertTrue(near(Color.RED, pixel(slides, 0.4f, 0.3f)));

        // leaving the screen and coming back goes on playing: 5 s later the class is 6.5 s further
        controller.pause().stop().restart().resume();
        idle(5000);
        assertEquals("00:00:12", current.getText().toString());

        controller.pause().stop().destroy();
    }

    private static void drag(SeekBar bar, int progress) {
        SeekBar.OnSeekBarChangeListener l = shadowOf(bar).getOnSeekBarChangeListener();
        l.onStartTrackingTouch(bar);
        bar.setProgress(progress);
        l.onProgressChanged(bar, progress, true);
        l.onStopTrackingTouch(bar);
        idle(0);
    }
}
