package com.elsalia.android.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.elsalia.android.R;
import com.elsalia.android.course.CourseScreens;
import com.elsalia.android.duobei.DuobeiManager;
import com.elsalia.android.fenzi_core.DownloadManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The screens of one offline test: a signed-in guest (CourseScreens), the package address read
 * anew, mobile data not yet accepted; the alerts the screens show.
 */
final class OfflineScreens {
    private final CourseScreens screens = new CourseScreens();

    OfflineScreens() {
        DuobeiManager.refresh();
        DownloadManager.getInstance().setUseMobile(false);
    }

    /** Starts the screen of the intent, as the app's startActivity would. */
    <T extends Activity> T open(Intent intent) {
        return screens.open(intent);
    }

    <T extends Activity> ActivityController<T> controller(Intent intent) {
        return screens.controller(intent);
    }

    /** Starts downloading the classes at these rows of a course's download screen (mobile data accepted). */
    ActivityController<OfflineClassDownloadActivity> startDownload(String courseId, int... rows) {
        ActivityController<OfflineClassDownloadActivity> screen = controller(new Intent(RuntimeEnvironment.getApplication(), OfflineClassDownloadActivity.class)
                .putExtra("course_id", courseId));
        RecyclerView list = CourseScreens.filled(screen.get().findViewById(R.id.rv_offline_class_download), rows.length);
        for (int row : rows) list.getChildAt(row).performClick();
        DownloadManager.getInstance().setUseMobile(true);
        screen.get().findViewById(R.id.btn_offline_class_download).performClick();
        DownloadManager.getInstance().setUseMobile(false);
        return screen;
    }

    /** Downloads the first classes of a course through its download screen, to the end. */
    void download(String courseId, int classes) {
        int[] rows = new int[classes];
        for (int i = 0; i < classes; i++) rows[i] = i;
        RecyclerView list = startDownload(courseId, rows).get().findViewById(R.id.rv_offline_class_download);
        CourseScreens.waitFor(() -> CourseScreens.rows(list).stream().filter(row -> row.endsWith("已下载")).count() == classes);
    }

    /** A room's unzipped folder. */
    static File folder(String room) {
        return new File(DuobeiManager.getDownloadPathUnzip(DuobeiManager.getDownloadUrl(room), room));
    }

    /** Lets the downloads run a while (real time) with the main looper going. */
    static void runFor(long ms) {
        long end = System.currentTimeMillis() + ms;
        CourseScreens.waitFor(() -> System.currentTimeMillis() > end);
    }

    /** The alert showing now: checks its message and taps a button. */
    static void answerAlert(String message, int button) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("no alert", dialog instanceof AlertDialog && dialog.isShowing());
        assertEquals(message, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        ((AlertDialog) dialog).getButton(button).performClick();
        CourseScreens.settle();
    }

    static void acceptAlert(String message) {
        answerAlert(message, DialogInterface.BUTTON_POSITIVE);
    }

    /** Whether the timetable rows at these positions show their "downloaded" label. */
    static List<Boolean> downloadedLabels(RecyclerView timetable, int... rows) {
        List<Boolean> labels = new ArrayList<>();
        for (int row : rows) {
            View label = timetable.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.tv_stage_class_download);
            labels.add(label.getVisibility() == View.VISIBLE);
        }
        return labels;
    }

    void close() {
        screens.close();
    }
}
