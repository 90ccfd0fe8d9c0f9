/*
 * Checks the offline rules one at a time against OfflineClassManager, DownloadManager and
 * OfflineCenterManager, with OfflineScreens opening screens and starting downloads. The status
 * test builds each state by hand and reads the status after each, showing which state wins: an
 * archive file, then a paused job, then an unzipped folder. The alert test answers the mobile-data
 * alert no, then yes, then shows it is not asked again while mobile use is allowed or when Wi-Fi
 * is active. The last two tests let downloads outlive their screen and run one against a class
 * with no package.
 */
package com.elsalia.android.offline;

import static com.elsalia.android.course.CourseScreens.filled;
import static com.elsalia.android.course.CourseScreens.rows;
import static com.elsalia.android.course.CourseScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.elsalia.android.EventBusEvents;
import com.elsalia.android.R;
import com.elsalia.android.duobei.DuobeiManager;
import com.elsalia.android.fenzi_core.DownloadManager;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

/**
 * The rules the offline jobs rest on: the order of a class's offline states, the mobile-data
 * alert, downloads outliving their screen, a failed download.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineRulesTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final OfflineScreens screens = new OfflineScreens();

    @After
    public void tearDown() {
        screens.close();
    }

    @Test
    public void statusIsCompleteWhenUnzippedElseProgressWhileDownloadingElseUnzipWhenTheArchiveIsThere() throws IOException {
        String room = "room_review";
        String url = DuobeiManager.getDownloadUrl(room), path = DuobeiManager.getDownloadPath(room);
        // A room with no file, no job and no folder gives the default status.
        assertEquals(OfflineClassManager.STATUS_DEFAULT, OfflineClassManager.getStatus(room));
        new File(path).getParentFile().mkdirs();
        // An archive on its own counts as waiting to unzip.
        assertTrue(new File(path).createNewFile());
        assertEquals(OfflineClassManager.STATUS_DOWNLOAD_UNZIP, OfflineClassManager.getStatus(room));
        // Pausing right away leaves the job registered. A registered job outranks the archive, so
        // the status is progress although the file is still there.
        DownloadManager.getInstance().download(url, path, null);
        DownloadManager.pause(url, path);
        assertEquals(OfflineClassManager.STATUS_DOWNLOAD_PROGRESS, OfflineClassManager.getStatus(room));
        // The unzipped folder outranks the registered job, and the status stays complete after the
        // job is removed.
        assertTrue(OfflineScreens.folder(room).mkdirs());
        assertEquals(OfflineClassManager.STATUS_DOWNLOAD_COMPLETE, OfflineClassManager.getStatus(room));
        DownloadManager.remove(url, path);
        assertEquals(OfflineClassManager.STATUS_DOWNLOAD_COMPLETE, OfflineClassManager.getStatus(room));
        // An empty room id gives the default status.
        assertEquals(OfflineClassManager.STATUS_DEFAULT, OfflineClassManager.getStatus(""));
    }

    @Test
    public void onMobileDataTheAlertAsksOnceAndOnWifiNotAtAll() {
        // Course 102's download screen, opened directly rather than from the course.
        OfflineClassDownloadActivity screen = screens.open(new Intent(app, OfflineClassDownloadActivity.class).putExtra("course_id", "102"));
        RecyclerView classes = filled(screen.findViewById(R.id.rv_offline_class_download), 2);
        View button = screen.findViewById(R.id.btn_offline_class_download);
        String alert = "当前不是Wi-Fi网络，下载将使用移动数据，是否继续？";

        classes.getChildAt(0).performClick();
        button.performClick();
        // Answering no starts nothing and leaves mobile use off.
        OfflineScreens.answerAlert(alert, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(DownloadManager.isDownloading(DuobeiManager.getDownloadUrl("room_playback"), DuobeiManager.getDownloadPath("room_playback")));
        assertFalse(DownloadManager.getInstance().isUseMobile());

        button.performClick();
        OfflineScreens.acceptAlert(alert);
        // Answering yes turns mobile use on in the shared DownloadManager instance, which outlives
        // the screen.
        assertTrue(DownloadManager.getInstance().isUseMobile());
        waitFor(() -> rows(classes).get(0).endsWith("已下载"));

        // Clears the recorded dialogs, so a null latest dialog below shows that no alert was
        // raised for the second class.
        ShadowDialog.reset();
        classes.getChildAt(1).performClick();
        button.performClick();
        assertEquals(null, ShadowDialog.getLatestDialog());
        waitFor(() -> rows(classes).get(1).endsWith("已下载"));

        // Mobile use is off again, but Wi-Fi is now the active network, so the alert must still
        // stay away.
        DownloadManager.getInstance().setUseMobile(false);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Deleting the second class lets it be downloaded again, this time on Wi-Fi.
        OfflineCenterManager.delete("room_review");
        OfflineClassDownloadActivity again = screens.open(new Intent(app, OfflineClassDownloadActivity.class).putExtra("course_id", "102"));
        filled(again.findViewById(R.id.rv_offline_class_download), 2).getChildAt(1).performClick();
        again.findViewById(R.id.btn_offline_class_download).performClick();
        assertEquals(null, ShadowDialog.getLatestDialog());
        // On Wi-Fi the job is registered at once, with no answer needed.
        assertTrue(DownloadManager.isDownloading(DuobeiManager.getDownloadUrl("room_review"), DuobeiManager.getDownloadPath("room_review")));
        waitFor(() -> OfflineScreens.folder("room_review").exists());
    }

    @Test
    public void downloadsGoOnWhenTheirScreenClosesAndStillEndUnzippedAndListed() throws IOException {
        // A local gate, closed in finally, so only this test holds anything back.
        PackageGate gate = new PackageGate(app);
        try {
            gate.hold();
            ActivityController<OfflineClassDownloadActivity> screen = screens.startDownload("102", 0, 1);
            // The screen is fully destroyed while the jobs are held, so they can finish only after
            // it is gone.
            screen.pause().stop().destroy();
            gate.release();
            // Both folders must exist and the centre must list the course once, not once per
            // class.
            waitFor(() -> OfflineScreens.folder("room_playback").exists() && OfflineScreens.folder("room_review").exists()
                    && OfflineCenterManager.getOfflineList().size() == 1);
            // A sticky event stays on the default bus after it is posted, so it can be read after
            // the fact.
            assertNotNull(EventBus.getDefault().getStickyEvent(EventBusEvents.Offline.DownloadSuccessEvent.class));
            // Both rooms end up under the single course entry, playback first and review second.
            assertEquals(Arrays.asList("room_playback", "room_review"), Arrays.asList(
                    OfflineCenterManager.getOfflineList().get(0).class_list.get(0).room_id,
                    OfflineCenterManager.getOfflineList().get(0).class_list.get(1).room_id));
        } finally {
            gate.close();
        }
    }

    @Test
    public void aClassWithoutAPackageFailsAndWaitsPausedWithNothingWritten() {
        // Course 101's class in row 1 has room_live, the class the test expects to fail.
        ActivityController<OfflineClassDownloadActivity> screen = screens.startDownload("101", 1);
        String url = DuobeiManager.getDownloadUrl("room_live"), path = DuobeiManager.getDownloadPath("room_live");
        // A failed job is not removed: it ends paused but still counts as downloading, no archive
        // is written, and the class stays in progress.
        waitFor(() -> DownloadManager.isPause(url, path));
        assertTrue(DownloadManager.isDownloading(url, path));
        assertFalse(new File(path).exists());
        assertEquals(OfflineClassManager.STATUS_DOWNLOAD_PROGRESS, OfflineClassManager.getStatus("room_live"));
        // Removing the job by hand must leave the duobei folder empty. list() would be null rather
        // than empty if the folder were missing.
        DownloadManager.remove(url, path);
        assertEquals(0, new File(app.getFilesDir(), "duobei").list().length);
        screen.get().finish();
    }
}
