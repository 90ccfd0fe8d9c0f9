/*
 * Opens CommonCourseActivity with product_id 102, as the home list does, and waits for the name
 * from the server. Then checks the header, the three tabs with the timetable selected, the
 * timetable rows and what tapping them starts, the download button, the intro image and the FAQ. A
 * second case first creates the unzipped folder a finished download leaves for the first class's
 * room. It checks that row's label and that it opens offline playback. The tall qualifiers let all
 * four timetable rows be laid out at once.
 */
package com.elsalia.android.course.common;

import static com.elsalia.android.course.CourseScreens.filled;
import static com.elsalia.android.course.CourseScreens.rows;
import static com.elsalia.android.course.CourseScreens.started;
import static com.elsalia.android.course.CourseScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.elsalia.android.R;
import com.elsalia.android.course.CourseScreens;
import com.elsalia.android.duobei.DuobeiBridgeActivity;
import com.elsalia.android.duobei.DuobeiManager;
import com.elsalia.android.offline.OfflineClassDownloadActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * The common course screen, opened as the home list opens it (product 102 of the stand-in
 * server): header, name and dates; the intro image, the timetable (shown first) and the FAQ.
 */
// A tall screen, so that the whole timetable is laid out at once.
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class CommonCourseActivityTest {
    /**
     * A new test object per test, so each test signs the guest in again.
     */
    private final CourseScreens screens = new CourseScreens();

    @After
    public void tearDown() {
        screens.close();
    }

    /**
     * Builds the intent itself rather than tapping home. It waits for the name so that the course
     * data is in before any check.
     */
    private CommonCourseActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommonCourseActivity.class);
        intent.putExtra("product_id", "102");
        CommonCourseActivity course = screens.open(intent);
        TextView name = course.findViewById(R.id.tv_common_course_name);
        waitFor(() -> name.getText().length() > 0);
        return course;
    }

    /**
     * Casts the view found under root; a view that is not a TextView throws ClassCastException.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheHeaderAndTheThreeTabsOpeningOnTheTimetable() {
        CommonCourseActivity course = open();

        assertEquals("写作入门 公共课", text(course.getWindow().getDecorView(), R.id.tv_common_course_name));
        // The same name must appear both in the body and in the title bar's centre.
        assertEquals("写作入门 公共课", text(course.findViewById(R.id.tb_common_course), R.id.tv_title_bar_center));
        // "yyyy-MM-dd HH:mm:ss" from the server, shown as dates.
        assertEquals("开课时间：2024年04月25日 - 2024年05月30日", text(course.getWindow().getDecorView(), R.id.tv_common_course_date));

        TabLayout tabs = course.findViewById(R.id.tl_common_course);
        assertEquals(3, tabs.getTabCount());
        assertEquals(Arrays.asList("课程介绍", "课程表", "常见问题"), Arrays.asList(
                tabs.getTabAt(0).getText().toString(), tabs.getTabAt(1).getText().toString(), tabs.getTabAt(2).getText().toString()));
        // The selected tab and the pager's current page are both checked, so the tab and the page
        // shown agree.
        assertEquals(1, tabs.getSelectedTabPosition());
        assertEquals(1, ((ViewPager) course.findViewById(R.id.vp_common_course)).getCurrentItem());

        // Timetable: a class in minutes, a class with its text, a practice with its time range, a
        // class without teacher.
        RecyclerView timetable = filled(course, R.id.rv_course_list, 4);
        // Only the first four rows are compared; the list may hold more.
        assertEquals(Arrays.asList(
                "第1讲 集合与逻辑|时长 01:30 主讲：陈老师",
                "第2讲 数列入门|直播中 主讲：陈老师",
                "课后练习 一|2024年05月03日 08:00~05月04日 22:00",
                "第3讲 函数与图像|09月01日 19:00 开课"), rows(timetable).subList(0, 4));

        // Row 2, the practice, only shows a toast and starts no screen.
        timetable.getChildAt(2).performClick();
        assertEquals("暂不支持，请在服务号内提交作业", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(course).getNextStartedActivity());

        timetable.getChildAt(0).performClick();
        Intent entry = started(course);
        assertEquals(DuobeiBridgeActivity.class.getName(), entry.getComponent().getClassName());
        // task_id is expected as an empty string. Map equals compares entries, so any map type in
        // the extra passes.
        Map<String, Object> params = new HashMap<>();
        params.put("course_id", "102");
        params.put("class_id", "1021");
        params.put("task_id", "");
        assertEquals(params, entry.getSerializableExtra("params"));

        // The title bar's right icon opens the download screen for this course.
        course.findViewById(R.id.iv_title_bar_right).performClick();
        Intent download = started(course);
        assertEquals(OfflineClassDownloadActivity.class.getName(), download.getComponent().getClassName());
        assertEquals("102", download.getStringExtra("course_id"));

        // The intro image, downloaded by Glide and handed to the zoomable view.
        SubsamplingScaleImageView intro = course.findViewById(R.id.iv_course_introduce);
        // Waits until the zoomable view has an image set.
        waitFor(intro::hasImage);

        RecyclerView faq = filled(course, R.id.rv_course_qa, 2);
        assertEquals(Arrays.asList("1.错过直播怎么办？|直播结束后可以看回放。", "2.可以下载课程吗？|在课程页右上角选择要下载的课。"), rows(faq));
    }

    @Test
    public void aDownloadedClassShowsItsLabelAndPlaysOffline() {
        // The unzipped package of the first class's room is what a finished download leaves.
        String room = "room_playback";
        // The folder path is built from the room's download URL and room name. mkdirs returns true
        // only when it creates the folder, so the folder must not already exist.
        assertTrue(new File(DuobeiManager.getDownloadPathUnzip(DuobeiManager.getDownloadUrl(room), room)).mkdirs());
        CommonCourseActivity course = open();

        RecyclerView timetable = filled(course, R.id.rv_course_list, 4);
        // Only the row whose folder exists gets the label; the second row is unchanged.
        assertEquals("第1讲 集合与逻辑|时长 01:30 主讲：陈老师|已下载", rows(timetable).get(0));
        assertEquals("第2讲 数列入门|直播中 主讲：陈老师", rows(timetable).get(1));

        timetable.getChildAt(0).performClick();
        Intent playback = started(course);
        assertEquals("com.weldero.ui.activity.OfflinePlaybackActivity", playback.getComponent().getClassName());
        // The playback screen gets the same room name that the folder was built from.
        assertEquals(room, playback.getStringExtra("roomId"));
    }
}
