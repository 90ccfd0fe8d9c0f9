package com.weldero.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elsalia.android.R;
import com.elsalia.android.TestHost;
import com.weldero.ui.activity.entrance.UrlLoadingActivity;
import com.weldero.ui.control.ChatSystemUI;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The playback of room_playback (stubs/data/rooms.json: 2 min; slide 2 at 20 s; chat at 2, 9, 40
 * and 90 s) opened from the class entry screen, played on the stand-in engine's clock.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlinePlaybackActivityTest {
    private static final String[] CHAT = {"老师 t 王老师: 这一讲我们学习集合", "李同学: 老师，空集是什么", "老师 t 王老师: 看第二页的例题"};
    private ActivityController<OnlinePlaybackActivity> controller;
    private OnlinePlaybackActivity activity;
    private TextView current;

    @After
    public void tearDown() {
        if (controller != null) controller.pause().stop().destroy();
    }

    @Test
    public void playbackPlaysPausesSeeksSpeedsUpSwitchesLineAndFinishes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestHost.setUp(app);
        // the class entry screen, given the room's entry URL, opens the playback
        String entry = TestHost.server().base() + "api/room/entry?roomId=room_playback&uid=u_ann&nickname=Ann";
        UrlLoadingActivity entrance = Robolectric.buildActivity(UrlLoadingActivity.class,
                new Intent(app, UrlLoadingActivity.class).putExtra("url", entry)).setup().get();
        TestHost.idleUntil(entrance::isFinishing, 10000);
        Intent intent = shadowOf(entrance).getNextStartedActivity();
        assertEquals(OnlinePlaybackActivity.class.getName(), intent.getComponent().getClassName());
        controller = Robolectric.buildActivity(OnlinePlaybackActivity.class, intent).setup();
        activity = controller.get();
        current = activity.findViewById(R.id.tv_current_time);
        TextView total = activity.findViewById(R.id.tv_total_time);
        TextView speed = activity.findViewById(R.id.tv_play_speed);
        View play = activity.findViewById(R.id.iv_start);
        SeekBar bar = activity.findViewById(R.id.seek_bar);
        View slides = activity.findViewById(R.id.pptLayout);
        ChatSystemUI chat = activity.findViewById(R.id.chat_system_ui);
        TestHost.idleUntil(() -> "00:02:00".contentEquals(total.getText()) && seconds() > 0, 20000);

        // pause where the clock is: the slide and chat of that time; the clock stands still
        play.performClick();
        idle(300);
        int at = seconds();
        assertTrue("the class ran too far before the screen came up: " + at, at < 40);
        waitForSlide(slides, at < 20 ? 1 : 2);
        assertEquals(lines(at), chatLines(chat));
        idle(1500);
        assertEquals(at, seconds());

        // back to 16 s, then play: one class second a second, slide 2 at 20 s; at 2.0x twice as fast
        drag(bar, 67);
        assertEquals("00:00:16", current.getText().toString());
        waitForSlide(slides, 1);
        play.performClick();
        long oneX = wallBetween(17, 20) / 3;
        waitForSlide(slides, 2);
        speed.performClick();
        speed.performClick();
        speed.performClick();
        assertEquals("2.0X", speed.getText().toString());
        long twoX = wallBetween(21, 27) / 6;
        assertTrue("1x: " + oneX + " ms, 2x: " + twoX + " ms a class second", oneX > 1.6 * twoX && oneX < 2.5 * twoX);
        assertTrue("1x: " + oneX + " ms a class second", oneX > 700 && oneX < 1400);
        assertEquals(lines(27), chatLines(chat));

        // a drag to 48 s (while paused): slide 2 and the chat up to then
        play.performClick();
        drag(bar, 200);
        assertEquals("00:00:48", current.getText().toString());
        waitForSlide(slides, 2);
        assertEquals(lines(48), chatLines(chat));

        // the second line goes on playing from there, at 1.0x; a line that does not exist is refused
        play.performClick();
        activity.findViewById(R.id.iv_settings).performClick();
        GridView routes = activity.findViewById(R.id.gv_rountes);
        assertEquals(2, routes.getAdapter().getCount());
        routes.performItemClick(null, 1, 1);
        assertEquals("在线回放已经切换 : 2", ShadowToast.getTextOfLatestToast());
        assertEquals("1.0X", speed.getText().toString());
        wallBetween(49, 51);
        activity.changeRoute(2);
        assertEquals("可以切换的线路错误！", ShadowToast.getTextOfLatestToast());
        wallBetween(52, 53);

        // to the end: the bar goes back to the start; a tap on play then plays from the start
        drag(bar, 488);
        TestHost.idleUntil(() -> bar.getProgress() == 0 && "00:02:00".contentEquals(current.getText()), 10000);
        assertEquals(lines(120), chatLines(chat));
        play.performClick();
        TestHost.idleUntil(() -> seconds() < 5 && bar.getProgress() < 20, 10000);

        // kicked off while playing, the re-enter button starts the playback again
        View load = activity.findViewById(R.id.progress_bar);
        TestHost.idleUntil(() -> load.getVisibility() == View.GONE, 10000);
        activity.kickoff();
        Dialog kicked = ShadowDialog.getLatestDialog();
        kicked.findViewById(R.id.tv_enter_roomagain).performClick();
        assertFalse(kicked.isShowing());
        assertEquals(View.VISIBLE, load.getVisibility());
    }

    /** The chat lines the class had by then. */
    private static List<String> lines(int second) {
        int[] times = {2, 9, 40};
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < times.length; i++) if (times[i] <= second) lines.add(CHAT[i]);
        if (second >= 90) lines.add("老师 t 王老师: 下课前做一下练习");
        return lines;
    }

    /** The lines of the chat list, as its rows show them ("name: text"). */
    private static List<String> chatLines(ChatSystemUI chat) {
        RecyclerView list = chat.findViewById(R.id.rv_chat_view);
        RecyclerView.Adapter adapter = list.getAdapter();
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(row, i);
            lines.add(((TextView) row.itemView.findViewById(R.id.info)).getText().toString());
        }
        return lines;
    }

    private int seconds() {
        String[] t = current.getText().toString().split(":");
        return Integer.parseInt(t[0]) * 3600 + Integer.parseInt(t[1]) * 60 + Integer.parseInt(t[2]);
    }

    /** The wall time (ms) the shown class time takes from one second to another. */
    private long wallBetween(int from, int to) {
        TestHost.idleUntil(() -> seconds() >= from, 15000);
        long start = System.currentTimeMillis();
        TestHost.idleUntil(() -> seconds() >= to, 15000);
        return System.currentTimeMillis() - start;
    }

    /** A drag of the seek bar (0..500 over the 2 minutes) as the user does it. */
    private static void drag(SeekBar bar, int progress) {
        SeekBar.OnSeekBarChangeListener l = shadowOf(bar).getOnSeekBarChangeListener();
        l.onStartTrackingTouch(bar);
        bar.setProgress(progress);
        l.onProgressChanged(bar, progress, true);
        l.onStopTrackingTouch(bar);
        idle(500);
    }

    private static void idle(long ms) {
        TestHost.idleFor(ms);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** Waits until the slide area shows the page of the deck "sets" (slides load off the main thread). */
    private static void waitForSlide(View slides, int page) throws Exception {
        int colour;
        try (InputStream in = new URL(TestHost.server().base() + "media/slides/sets/slide-" + page + ".jpg").openStream()) {
            colour = BitmapFactory.decodeStream(in).getPixel(5, 5);
        }
        TestHost.idleUntil(() -> near(pixel(slides, 0.05f, 0.9f), colour), 10000);
    }

    private static int pixel(View view, float fx, float fy) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel((int) (fx * view.getWidth()), (int) (fy * view.getHeight()));
    }

    private static boolean near(int a, int b) {
        return Math.abs(Color.red(a) - Color.red(b)) < 12 && Math.abs(Color.green(a) - Color.green(b)) < 12
                && Math.abs(Color.blue(a) - Color.blue(b)) < 12;
    }
}
