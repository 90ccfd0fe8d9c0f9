/*
 * Drives the offline centre's unfinished-downloads screen against a PackageGate, which can freeze
 * each package answer halfway, so a download is sure to be mid-way when the screen is checked.
 * Each test holds the gate, starts downloads of course 102 through OfflineScreens, opens the
 * unfinished list from the centre's title bar and acts on its rows. It then releases the gate and
 * checks the download state, the files under the app's duobei folder and the Range headers the
 * gate logged.
 */
package com.elsalia.android.offline;

import static com.elsalia.android.course.CourseScreens.filled;
import static com.elsalia.android.course.CourseScreens.rows;
import static com.elsalia.android.course.CourseScreens.started;
import static com.elsalia.android.course.CourseScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.elsalia.android.R;
import com.elsalia.android.duobei.DuobeiManager;
import com.elsalia.android.fenzi_core.DownloadManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;

/**
 * The offline centre's unfinished downloads: progress, pause and resume from where it
 * stopped, delete one and all.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineUncompletedTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final OfflineScreens screens = new OfflineScreens();
    /**
     * Built after screens, so the gate's write of the package address and its
     * DuobeiManager.refresh() come after the refresh in OfflineScreens, and the app downloads
     * through the gate.
     */
    private final PackageGate gate = new PackageGate(app);

    /**
     * Declares IOException because the PackageGate field initializer can throw it.
     */
    public OfflineUncompletedTest() throws IOException {
    }

    @After
    public void tearDown() {
        // Closing the gate releases any answer still held, so the server threads waiting on it
        // end.
        gate.close();
        screens.close();
    }

    /** The centre's "unfinished" screen, from its title bar. */
    private RecyclerView unfinished(int rows) {
        // Taps the centre's title-bar right button and opens the activity that tap started; rows
        // is the count passed to CourseScreens.filled, one per download or 1 for the empty-state
        // row.
        OfflineCenterActivity centre = screens.open(new Intent(app, OfflineCenterActivity.class));
        centre.findViewById(R.id.tv_title_bar_right).performClick();
        return filled(screens.<OfflineUncompletedActivity>open(started(centre)).findViewById(R.id.rv_offline_uncompleted), rows);
    }

    /**
     * The resource id the status image's drawable was created from, read through its Robolectric
     * shadow, so tests can compare it with R.drawable ids.
     */
    private static int icon(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.iv_item_offline_uncompleted_status)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void aPausedDownloadStopsAndResumedGoesOnFromWhereItStoppedToTheEnd() {
        // Held before starting, so the only package answer stops at half its body and progress
        // cannot reach 100.
        gate.hold();
        screens.startDownload("102", 0);
        RecyclerView list = unfinished(1);
        View row = list.getChildAt(0);
        ProgressBar progress = row.findViewById(R.id.pb_item_offline_uncompleted);
        // At least 40 but below 100 pins the download mid-way; while it runs, the status icon is
        // the pause drawable.
        waitFor(() -> progress.getProgress() >= 40);
        assertTrue(progress.getProgress() < 100);
        assertEquals(R.drawable.offline_download_pause, icon(row));

        row.findViewById(R.id.iv_item_offline_uncompleted_status).performClick();
        assertEquals(R.drawable.offline_download_ing, icon(row));
        // After the release, the held server thread sends the rest; 500 ms of real time gives a
        // paused download the chance to finish anyway, so the checks below show it stayed paused,
        // unzipped nothing and kept its row.
        gate.release();
        OfflineScreens.runFor(500);
        String url = DuobeiManager.getDownloadUrl("room_playback"), path = DuobeiManager.getDownloadPath("room_playback");
        assertTrue(DownloadManager.isPause(url, path));
        assertFalse(OfflineScreens.folder("room_playback").exists());
        assertEquals(1, rows(list).size());

        row.findViewById(R.id.iv_item_offline_uncompleted_status).performClick();
        // The second tap resumes; the list ends with only its empty-state row once the download
        // completes.
        waitFor(() -> rows(list).equals(Collections.singletonList("暂无未完成的下载")));
        assertTrue(new File(OfflineScreens.folder("room_playback"), "events.txt").isFile());
        // The first request carried no Range header and the resume asked for bytes=N- with N above
        // 0, so the download went on from the bytes already saved.
        assertEquals("", gate.ranges.get(0));
        assertTrue(gate.ranges.get(1), gate.ranges.get(1).matches("bytes=[1-9]\\d*-"));
        assertFalse(DownloadManager.isDownloading(url, path));
    }

    @Test
    public void deletingAPausedRowAfterAnotherDownloadCompletedUnderItsAlertDeletesThatRow() {
        gate.hold();
        screens.startDownload("102", 0, 1);
        RecyclerView list = unfinished(2);
        View paused = list.getChildAt(1);
        // Pausing row 1 and long-clicking it opens the delete alert; releasing lets row 0 finish
        // while the alert shows, so the paused row moves up to position 0 before the alert is
        // accepted.
        paused.findViewById(R.id.iv_item_offline_uncompleted_status).performClick();
        paused.performLongClick();
        gate.release();
        waitFor(() -> rows(list).size() == 1);

        OfflineScreens.acceptAlert("确定删除该课程吗？");
        assertEquals(Collections.singletonList("暂无未完成的下载"), rows(list));
    }

    @Test
    public void unfinishedDownloadsDeletedOneThenAllStopAndLeaveNothingBehind() {
        gate.hold();
        screens.startDownload("102", 0, 1);
        RecyclerView list = unfinished(2);
        // Waits until room_review has written part of its temp file, so the deletions below must
        // also remove partial data.
        waitFor(() -> new File(DuobeiManager.getDownloadPath("room_review") + ".temp").length() > 0);

        list.getChildAt(0).performLongClick();
        OfflineScreens.acceptAlert("确定删除该课程吗？");
        assertEquals(1, rows(list).size());

        list.getRootView().findViewById(R.id.iv_title_bar_right).performClick();
        OfflineScreens.acceptAlert("确定删除全部课程吗？");
        assertTrue(((android.app.Activity) list.getContext()).isFinishing());
        // Released only after both deletions, then 500 ms of real time lets any download that was
        // not stopped finish before the checks that neither runs and the duobei folder is empty.
        gate.release();
        OfflineScreens.runFor(500);
        for (String room : Arrays.asList("room_playback", "room_review")) {
            assertFalse(DownloadManager.isDownloading(DuobeiManager.getDownloadUrl(room), DuobeiManager.getDownloadPath(room)));
        }
        assertEquals(0, new File(app.getFilesDir(), "duobei").list().length);
        assertEquals(Collections.singletonList("暂无未完成的下载"), rows(unfinished(1)));
    }
}
