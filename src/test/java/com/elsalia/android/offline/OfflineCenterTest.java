/*
 * Walks the offline centre end to end in Robolectric. screens.download("102", 2) prepares what the
 * centre then lists: one course with two classes whose folders exist. The user centre page of
 * MainActivity opens the centre, which opens the course and its classes. One class is played, one
 * is deleted with a long press and its alert accepted, then all are deleted from the title bar,
 * with the rows and folders checked after each step. Finally the centre is paused and resumed to
 * bring its list up to date.
 */
package com.elsalia.android.offline;

import static com.elsalia.android.course.CourseScreens.filled;
import static com.elsalia.android.course.CourseScreens.rows;
import static com.elsalia.android.course.CourseScreens.settle;
import static com.elsalia.android.course.CourseScreens.started;
import static com.elsalia.android.course.CourseScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.elsalia.android.MainActivity;
import com.elsalia.android.R;
import com.weldero.ui.activity.OfflinePlaybackActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

/**
 * The offline centre, from the user centre's offline row: a downloaded course, its classes
 * played, deleted one with a long press, then all; the centre and the files end empty.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineCenterTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Closed in tearDown, so no screen carries over to the next test.
     */
    private final OfflineScreens screens = new OfflineScreens();

    @After
    public void tearDown() {
        screens.close();
    }

    /** Presses the row as long as a long press lasts, then lets go. */
    private static void longPress(View row) {
        // The up event reuses this start time, so both events belong to one gesture.
        long down = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // The long press fires from a delayed message on the main looper. Waiting the tap timeout,
        // the long-press timeout and 100 ms more covers that delay with room to spare before the
        // finger lifts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + ViewConfiguration.getTapTimeout() + 100));
        row.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        // Lets whatever the long press posted run before the checks that follow.
        settle();
    }

    @Test
    public void downloadedClassesArePlayedAndDeletedOneThenAllLeavingTheCentreEmpty() {
        screens.download("102", 2);

        MainActivity main = screens.open(new Intent(app, MainActivity.class));
        ((ViewPager) main.findViewById(R.id.vp_main)).setCurrentItem(1);
        settle();
        main.findViewById(R.id.uciv_offline).performClick();
        // A controller rather than the activity, so the centre can be paused and resumed at the
        // end.
        ActivityController<OfflineCenterActivity> centreScreen = screens.controller(started(main));
        RecyclerView centre = filled(centreScreen.get().findViewById(R.id.rv_offline_center), 1);
        assertEquals(Collections.singletonList("写作入门 公共课|开课时间：2024.04.25 - 2024.05.30|陈老师"), rows(centre));

        centre.getChildAt(0).performClick();
        OfflineCompleteActivity course = screens.open(started(centreScreen.get()));
        RecyclerView classes = filled(course.findViewById(R.id.rv_offline_complete), 2);
        assertEquals(Arrays.asList("第1讲 集合与逻辑", "第4讲 数列求和"),
                Arrays.asList(rows(classes).get(0).split("\\|")[0], rows(classes).get(1).split("\\|")[0]));
        assertTrue(rows(classes).get(0).contains("01:30 主讲：陈老师"));

        classes.getChildAt(1).performClick();
        Intent play = started(course);
        assertEquals(OfflinePlaybackActivity.class.getName(), play.getComponent().getClassName());
        // The second class plays from its own room id.
        assertEquals("room_review", play.getStringExtra("roomId"));

        longPress(classes.getChildAt(0));
        assertNull("a long press plays nothing", shadowOf(course).getNextStartedActivity());
        OfflineScreens.acceptAlert("确定删除该课程吗？");
        assertEquals(1, rows(classes).size());
        assertTrue(rows(classes).get(0).startsWith("第4讲 数列求和"));
        // Deleting one class removes only its own folder.
        assertFalse(OfflineScreens.folder("room_playback").exists());
        assertTrue(OfflineScreens.folder("room_review").exists());

        course.findViewById(R.id.iv_title_bar_right).performClick();
        OfflineScreens.acceptAlert("确定删除全部课程吗？");
        assertTrue(course.isFinishing());
        assertFalse(OfflineScreens.folder("room_review").exists());
        // With its last class gone the course screen finishes. list() returns null if the folder
        // itself is gone, so this also requires the duobei folder to remain, empty.
        assertEquals(0, new File(app.getFilesDir(), "duobei").list().length);

        // Pausing and resuming is what the test relies on to bring the centre's list up to date.
        centreScreen.pause().resume();
        waitFor(() -> rows(centre).equals(Collections.singletonList("暂无离线课程")));
    }
}
