/*
 * Follows a download from a course's timetable through to finished files. The timetable's
 * downloaded labels start false, and the download screen's button is enabled only once classes are
 * chosen. gate.hold() and gate.release() bracket the moment both rows read 下载中 after the
 * mobile-data alert. The test then waits for 已下载, checks each room's unzipped events file and that
 * its archive is gone, and, once the download screen finishes, that the timetable labels have
 * turned true.
 */
package com.elsalia.android.offline;

import static com.elsalia.android.course.CourseScreens.filled;
import static com.elsalia.android.course.CourseScreens.rows;
import static com.elsalia.android.course.CourseScreens.settle;
import static com.elsalia.android.course.CourseScreens.started;
import static com.elsalia.android.course.CourseScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.elsalia.android.R;
import com.elsalia.android.course.CourseScreens;
import com.elsalia.android.course.common.CommonCourseActivity;
import com.elsalia.android.duobei.DuobeiManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

/**
 * From a course's download icon, choose classes, accept the mobile-data alert, and the
 * classes download, unzip and show as downloaded on the download screen and the timetable.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class OfflineDownloadTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final OfflineScreens screens = new OfflineScreens();
    /**
     * Built in a field initialiser that can throw IOException, which is why the constructor
     * declares it.
     */
    private final PackageGate gate = new PackageGate(app);

    public OfflineDownloadTest() throws IOException {
    }

    @After
    public void tearDown() {
        // Runs after every test, failed ones too, so the gate is always closed.
        gate.close();
        screens.close();
    }

    @Test
    public void twoClassesOfACourseDownloadUnzipAndShowAsDownloadedOnItsTimetable() {
        CommonCourseActivity course = screens.open(new Intent(app, CommonCourseActivity.class).putExtra("product_id", "102"));
        // Five rows must be laid out before the labels of rows 0 and 4 are read.
        RecyclerView timetable = filled(course, R.id.rv_course_list, 5);
        assertEquals(Arrays.asList(false, false), OfflineScreens.downloadedLabels(timetable, 0, 4));

        course.findViewById(R.id.iv_title_bar_right).performClick();
        OfflineClassDownloadActivity download = screens.open(started(course));
        RecyclerView classes = filled(download.findViewById(R.id.rv_offline_class_download), 2);
        // The third, empty string is a row with no text, shown after the two class rows.
        assertEquals(Arrays.asList("第1讲 集合与逻辑|主讲：陈老师|", "第4讲 数列求和|主讲：陈老师|", ""), rows(classes));
        View button = download.findViewById(R.id.btn_offline_class_download);
        // Disabled until at least one class is chosen.
        assertFalse(button.isEnabled());

        classes.getChildAt(0).performClick();
        classes.getChildAt(1).performClick();
        assertTrue(button.isEnabled());
        gate.hold();
        button.performClick();
        // Robolectric's default active network is a mobile one, so the alert appears, and
        // accepting it starts the jobs.
        OfflineScreens.acceptAlert("当前不是Wi-Fi网络，下载将使用移动数据，是否继续？");
        // The button is disabled again while the jobs run.
        assertFalse(button.isEnabled());
        assertEquals(Arrays.asList("第1讲 集合与逻辑|主讲：陈老师|下载中", "第4讲 数列求和|主讲：陈老师|下载中", ""), rows(classes));

        gate.release();
        waitFor(() -> rows(classes).get(0).endsWith("已下载") && rows(classes).get(1).endsWith("已下载"));
        for (String room : new String[]{"room_playback", "room_review"}) {
            // The unzipped folder's path comes from both the room's url and its id, the archive's
            // path from the room alone. Once unzipped, the archive is gone.
            File folder = new File(DuobeiManager.getDownloadPathUnzip(DuobeiManager.getDownloadUrl(room), room));
            assertTrue(new File(folder, "events.txt").isFile());
            assertFalse(new File(DuobeiManager.getDownloadPath(room)).exists());
        }

        download.finish();
        // Finishing the download screen and settling lets the timetable beneath it refresh its
        // labels.
        settle();
        assertEquals(Arrays.asList(true, true), OfflineScreens.downloadedLabels(timetable, 0, 4));
    }
}
