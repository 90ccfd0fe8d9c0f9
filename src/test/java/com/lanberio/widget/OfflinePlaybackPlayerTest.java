package com.lanberio.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;

import org.robolectric.RuntimeEnvironment;

import com.elsalia.android.TestHost;
import com.elsalia.android.duobei.DuobeiManager;
import com.lanberio.bean.ChatBean;
import com.lanberio.callback.OfflinePlaybackMessageCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The rules offline playback rests on, on the recording of room_playback (stubs/data/rooms.json):
 * the board a seek rebuilds, the clock under speed and pause, and the errors of a missing or
 * damaged package.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflinePlaybackPlayerTest {
    static final String ROOM = "room_playback";
    private static final String KEY = "elsalia-offline-2019";

    private Context app;
    private OfflinePlayerView view;
    private OfflinePlaybackPlayer player;
    private final Recorder cb = new Recorder();
    private SeekBar seekBar;

    /** Fetches the room's package as the download does (DuobeiManager's URL and path) and unzips it. */
    public static File fetchPackage(String roomId) throws Exception {
        String url = DuobeiManager.getDownloadUrl(roomId);
        File archive = new File(DuobeiManager.getDownloadPath(roomId));
        archive.getParentFile().mkdirs();
        try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(archive)) {
            in.transferTo(out);
        }
        assertTrue(DuobeiManager.unZip(url, archive.getPath()));
        return new File(DuobeiManager.getDownloadPathUnzip(url, roomId));
    }

    /** The colour of a slide of the package, as the player should show it. */
    public static int slideColour(File folder, int page) {
        try {
            byte[] jpg = Files.readAllBytes(new File(folder, "ppt/sets/slide-" + page + ".jpg").toPath());
            return BitmapFactory.decodeByteArray(jpg, 0, jpg.length).getPixel(5, 5);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The pixel of a player view at a place given as fractions of its size. */
    public static int pixel(View view, float fx, float fy) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel((int) (fx * view.getWidth()), (int) (fy * view.getHeight()));
    }

    public static boolean near(int a, int b) {
        return Math.abs(Color.red(a) - Color.red(b)) < 12 && Math.abs(Color.green(a) - Color.green(b)) < 12
                && Math.abs(Color.blue(a) - Color.blue(b)) < 12;
    }

    /** Waits until the slide area shows the page (slide images load off the main thread). */
    public static void waitForSlide(View view, File folder, int page) {
        int colour = slideColour(folder, page);
        TestHost.idleUntil(() -> near(pixel(view, 0.05f, 0.9f), colour), 30000);
    }

    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        TestHost.setUp(app);
    }

    @After
    public void tearDown() {
        if (player != null) player.destroy();
    }

    /** A player on a new slide area (a destroyed player takes its view with it). */
    private void start(String key) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new OfflinePlayerView(activity);
        activity.setContentView(view);
        seekBar = new SeekBar(activity);
        player = new OfflinePlaybackPlayer(app, view);
        player.init(key);
        player.setCallback(ROOM, cb);
        player.setSeekBar(seekBar);
        player.play();
        TestHost.idleUntil(() -> cb.total != null || !cb.errors.isEmpty(), 30000);
    }

    /** A drag of the seek bar to the time (a multiple of 240 ms, one step of 500), as the user does it. */
    private void drag(long ms) {
        SeekBar.OnSeekBarChangeListener l = shadowOf(seekBar).getOnSeekBarChangeListener();
        l.onStartTrackingTouch(seekBar);
        seekBar.setProgress((int) (ms * 500 / 120000));
        l.onProgressChanged(seekBar, seekBar.getProgress(), true);
        l.onStopTrackingTouch(seekBar);
        idle(0);
    }

    @Test
    public void seekRebuildsTheBoardAsItStoodThen() throws Exception {
        File folder = fetchPackage(ROOM);
        start(KEY);
        player.pause();

        // 12 s: slide 1 with the red stroke drawn at 5 s; the two chat lines so far, as one list
        drag(12000);
        assertEquals("00:00:12", cb.time);
        waitForSlide(view, folder, 1);
        assertTrue(near(Color.RED, pixel(view, 0.4f, 0.3f)));
        assertEquals(2, cb.seekChats.size());
        assertEquals("老师，空集是什么", cb.seekChats.get(1).getMessage());

        // 30 s: slide 2 (from 20 s), whose change wiped the stroke of slide 1
        drag(30000);
        waitForSlide(view, folder, 2);
        assertFalse(near(Color.RED, pixel(view, 0.4f, 0.3f)));
        assertEquals(2, cb.seekChats.size());

        // back to 6 s: the deck's first slide again, then its stroke over it
        drag(6000);
        waitForSlide(view, folder, 1);
        assertTrue(near(Color.RED, pixel(view, 0.4f, 0.3f)));
        assertEquals(1, cb.seekChats.size());
        assertEquals(500 * 6000 / 120000, seekBar.getProgress());
    }

    @Test
    public void speedAndPauseMoveTheClockAndTheEventsWithIt() throws Exception {
        File folder = fetchPackage(ROOM);
        start(KEY);
        assertEquals("00:02:00", cb.total);
        waitForSlide(view, folder, 1);

        idle(5500); // half a second past: other threads may move the test clock off the 200 ms ticks
        assertEquals("00:00:05", cb.time);
        player.setPlaybackSpeed(2.0f);
        idle(5000);
        assertEquals("00:00:15", cb.time);
        player.pause();
        idle(10000);
        assertEquals("00:00:15", cb.time);
        assertEquals(2, cb.chats.size());

        player.play();
        idle(3000); // 6 s of class at 2x: the slide change at 20 s has come
        assertEquals("00:00:21", cb.time);
        waitForSlide(view, folder, 2);

        // at the end the class stops there and shows its first slide
        drag(115200);
        idle(3000);
        assertTrue(cb.finished);
        assertEquals("00:02:00", cb.time);
        waitForSlide(view, folder, 1);
        assertTrue(cb.errors.isEmpty());
    }

    @Test
    public void aMissingOrDamagedPackageShowsItsErrorInsteadOfPlaying() throws Exception {
        // never downloaded
        start(KEY);
        assertEquals("[课程资源丢失了，重新下载试一试]", cb.errors.toString());
        assertEquals(null, cb.total);
        player.destroy();

        // events that the key does not open
        fetchPackage(ROOM);
        cb.errors.clear();
        start("not-the-key");
        assertEquals("[资源文件丢失了，重新下载试一试]", cb.errors.toString());
        idle(10000);
        assertEquals(null, cb.time);
        assertTrue(cb.chats.isEmpty());
        player.destroy();

        // a slide file removed: its error when it is due; the class plays on
        File folder = new File(DuobeiManager.getDownloadPathUnzip(DuobeiManager.getDownloadUrl(ROOM), ROOM));
        assertTrue(new File(folder, "ppt/sets/slide-2.jpg").delete());
        cb.errors.clear();
        start(KEY);
        idle(21500);
        assertEquals("[课程资源丢失了，重新下载试一试]", cb.errors.toString());
        assertEquals("00:00:21", cb.time);
        player.destroy();
        player = null;

        // a damaged archive does not unzip: the class stays not downloaded
        DuobeiManager.delete(ROOM);
        String url = DuobeiManager.getDownloadUrl(ROOM);
        File archive = new File(DuobeiManager.getDownloadPath(ROOM));
        byte[] whole;
        try (InputStream in = new URL(url).openStream()) {
            whole = in.readAllBytes();
        }
        try (OutputStream out = new FileOutputStream(archive)) {
            out.write(whole, 0, whole.length / 2);
        }
        assertFalse(DuobeiManager.unZip(url, archive.getPath()));
        assertFalse(DuobeiManager.isResourceExist(ROOM));
        assertFalse(archive.exists());
    }

    static class Recorder implements OfflinePlaybackMessageCallback {
        String total;
        String time;
        boolean finished;
        final List<String> errors = new ArrayList<>();
        final List<ChatBean> chats = new ArrayList<>();
        List<ChatBean> seekChats;

        @Override public void loadStart() {}
        @Override public void loadFinish() {}
        @Override public void exit() {}
        @Override public void statusCode(int statusCode) {}
        @Override public void currentTime(String time, int seek) { this.time = time; }
        @Override public void initPPT(String times, String title, String url) { total = times; }
        @Override public void handleContentList(List<ChatBean> list) { chats.addAll(list); }
        @Override public void handleContentList(List<ChatBean> list, boolean isSeeking) { seekChats = list; }
        @Override public void handleContent(ChatBean chat) { chats.add(chat); }
        @Override public void handleErrorMessage(Exception e) { errors.add(e.getMessage()); }
        @Override public void playFinish() { finished = true; }
    }
}
