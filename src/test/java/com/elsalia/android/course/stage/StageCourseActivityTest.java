/*
 * Drives the stage course screen for course 101 through Robolectric and checks what it shows and
 * where its taps lead. Each test starts from open(), which launches the activity through the
 * shared CourseScreens helper and waits until the course name is filled in. tearDown closes what
 * that helper opened. The days helper finds the fragment whose arguments carry the wanted stage
 * and waits until its list holds the expected number of rows. header and classes then reach into
 * one row's tap target and its list of classes. Taps are judged by the intent the activity started
 * last, the latest toast, or the views' visibility and colour.
 */
package com.elsalia.android.course.stage;

import static com.elsalia.android.course.CourseScreens.filled;
import static com.elsalia.android.course.CourseScreens.rows;
import static com.elsalia.android.course.CourseScreens.settle;
import static com.elsalia.android.course.CourseScreens.started;
import static com.elsalia.android.course.CourseScreens.texts;
import static com.elsalia.android.course.CourseScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.elsalia.android.FenziWebViewActivity;
import com.elsalia.android.R;
import com.elsalia.android.TestHost;
import com.elsalia.android.course.CourseScreens;
import com.elsalia.android.duobei.DuobeiBridgeActivity;
import com.elsalia.android.offline.OfflineClassDownloadActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The stage course screen, opened as the home list opens it (product 101 of the stand-in
 * server): progress, the lock panel, one tab a stage, days that unfold and fold, locked days.
 * Its PC and QQ images open the web page screen.
 */
// A tall screen, so that every day of a stage is laid out at once.
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class StageCourseActivityTest {
    /**
     * Opens the screens of a test and closes them all again in tearDown. JUnit makes a new test
     * object for each test, so every test gets a fresh helper.
     */
    private final CourseScreens screens = new CourseScreens();
    /**
     * Set anew by open() before each test, so no test sees another's screen.
     */
    private StageCourseActivity course;

    @Before
    public void open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StageCourseActivity.class);
        // The id goes in as a String extra under "course_id". Every assertion below expects the
        // plan of course 101.
        intent.putExtra("course_id", "101");
        course = screens.open(intent);
        // The course name is filled only once the server has answered, so each test waits for it
        // before asserting anything. Without this wait the first checks could read an empty
        // screen.
        waitFor(() -> text(course.findViewById(R.id.tv_stage_course_name)).length() > 0);
    }

    @After
    public void tearDown() {
        screens.close();
    }

    private static String text(View view) {
        // Casts without checking, so it suits only views known to be TextViews. A
        // ClassCastException here means the id points at another kind of view.
        return ((TextView) view).getText().toString();
    }

    /** The days of a stage's tab, once the server's plan for it is shown. */
    private RecyclerView days(int stage, int count) {
        // Tabs are pages kept as fragments, so every fragment the activity's manager holds is
        // searched for the one with a matching "stage" argument.
        for (Fragment fragment : course.getSupportFragmentManager().getFragments()) {
            // A page not yet created has no view. A stage whose page has not been built yet is
            // therefore skipped and ends in the AssertionError below.
            if (fragment.getArguments() != null && fragment.getArguments().getInt("stage") == stage && fragment.getView() != null) {
                // filled waits until the list shows count rows. For example, days(2, 2) returns
                // stage 2's list once both of its days are there.
                return filled(fragment.getView().findViewById(R.id.rv_stage), count);
            }
        }
        throw new AssertionError("no page for stage " + stage);
    }

    private static View header(RecyclerView days, int day) {
        // The tap target of a day's row: a click here folds or unfolds that day. getChildAt counts
        // laid-out children, so day is an index among the rows on screen, and the tall screen
        // keeps every row laid out.
        return days.getChildAt(day).findViewById(R.id.rl_stage_class_day_container);
    }

    private static ViewGroup classes(RecyclerView days, int day) {
        // Holds the day's class row and practice row. Its visibility tells whether the day is
        // unfolded. In the days checked here, child 0 is the class and child 1 is its practice.
        return days.getChildAt(day).findViewById(R.id.ll_stage_class_container);
    }

    @Test
    public void showsProgressLockAndEveryStageWithItsDays() {
        assertEquals("高一数学 阶段课", text(course.findViewById(R.id.tv_stage_course_name)));
        // The same name appears both in the header and in the centre of the title bar.
        assertEquals("高一数学 阶段课", text(course.findViewById(R.id.tb_stage_course).findViewById(R.id.tv_title_bar_center)));
        assertEquals("学习进度：第12天 / 共90天", text(course.findViewById(R.id.tv_stage_course_date_process)));
        assertEquals("今日任务：1 / 3", text(course.findViewById(R.id.tv_stage_course_today_process)));
        assertEquals("班级：2", text(course.findViewById(R.id.tv_stage_class_num)));
        // The next stage is locked until its start date.
        assertEquals(View.VISIBLE, course.findViewById(R.id.rl_stage_course_lock).getVisibility());
        assertEquals("下一阶段将于06月01日解锁", text(course.findViewById(R.id.tv_stage_course_start_date)));

        TabLayout tabs = course.findViewById(R.id.tl_stage_course);
        assertEquals(3, tabs.getTabCount());
        assertEquals("第一阶段", tabs.getTabAt(0).getText().toString());
        assertEquals("第三阶段", tabs.getTabAt(2).getText().toString());
        // The current stage (2) is shown first; its current day is unfolded.
        assertEquals(1, tabs.getSelectedTabPosition());
        RecyclerView stage2 = days(2, 2);
        // Each string is one row's texts joined by "|". The first is the unfolded current day with
        // its class and practice; the second is a locked day.
        assertEquals(Arrays.asList("第12天|第2讲 数列入门|时长 01:30|课后练习 二|建议用时 40 分钟", "第13天|未解锁"), rows(stage2));

        // Tapping an open day folds it, and again unfolds it.
        header(stage2, 0).performClick();
        // performClick runs the listener at once, so the visibility changes with no settle in
        // between.
        assertEquals(View.GONE, classes(stage2, 0).getVisibility());
        header(stage2, 0).performClick();
        assertEquals(View.VISIBLE, classes(stage2, 0).getVisibility());

        // A class row goes to the class entry, a practice row only tells.
        classes(stage2, 0).getChildAt(1).performClick();
        // The practice row answers with a toast and opens nothing.
        assertEquals("暂不支持，请在服务号内提交作业", ShadowToast.getTextOfLatestToast());
        classes(stage2, 0).getChildAt(0).performClick();
        // started returns the intent the course screen started last. The class row hands over to
        // the bridge screen, with the ids in one serializable map.
        Intent entry = started(course);
        assertEquals(DuobeiBridgeActivity.class.getName(), entry.getComponent().getClassName());
        Map<String, Object> params = new HashMap<>();
        params.put("course_id", "101");
        params.put("class_id", "6021");
        params.put("task_id", "5021");
        // Maps compare by entries, so all three ids must be Strings equal to these. An Integer
        // 6021 for class_id would not be equal.
        assertEquals(params, entry.getSerializableExtra("params"));

        // Stage 1: both days folded; unfolded, a class with a practice, and a day with a note.
        tabs.getTabAt(0).select();
        // Selecting a tab does not build the page at once. settle lets pending work run, so the
        // stage 1 fragment has a view before days looks it up.
        settle();
        RecyclerView stage1 = days(1, 2);
        // Folded days show only their date: the class texts are missing here and appear once the
        // days are unfolded below.
        assertEquals(Arrays.asList("第1天", "第2天"), rows(stage1));
        header(stage1, 0).performClick();
        header(stage1, 1).performClick();
        // Unfolding changes row heights, so the list is allowed to lay out again before rows reads
        // it.
        settle();
        assertEquals(Arrays.asList("第1天|第1讲 集合与逻辑|时长 01:30|课后练习 一|建议用时 30 分钟", "第2天|休息日：复习本周内容"), rows(stage1));

        tabs.getTabAt(2).select();
        settle();
        assertEquals(Collections.singletonList("第31天|未解锁"), rows(days(3, 1)));

        // The right icon of the title bar leads to offline downloads for this same course id.
        course.findViewById(R.id.iv_title_bar_right).performClick();
        Intent download = started(course);
        assertEquals(OfflineClassDownloadActivity.class.getName(), download.getComponent().getClassName());
        assertEquals("101", download.getStringExtra("course_id"));
    }

    @Test
    public void aLockedDayIsGreyedAndDoesNotUnfold() {
        RecyclerView stage2 = days(2, 2);
        // A second days call reaches the same list, since only one page is for stage 2.
        TextView open = days(2, 2).getChildAt(0).findViewById(R.id.tv_stage_date);
        TextView locked = stage2.getChildAt(1).findViewById(R.id.tv_stage_date);
        // The colour a locked day's date must use; the open day must use any other.
        int grey = course.getResources().getColor(R.color.common_text_gray);
        assertEquals(grey, locked.getCurrentTextColor());
        assertTrue(open.getCurrentTextColor() != grey);
        assertEquals(View.VISIBLE, stage2.getChildAt(1).findViewById(R.id.tv_stage_date_lock).getVisibility());
        assertEquals(View.GONE, stage2.getChildAt(0).findViewById(R.id.tv_stage_date_lock).getVisibility());

        // The tap on a locked day is taken but leaves its classes folded.
        header(stage2, 1).performClick();
        assertEquals(View.GONE, classes(stage2, 1).getVisibility());
        // Its class is there, just not shown.
        assertEquals("第3讲 函数与图像", text(classes(stage2, 1).getChildAt(0).findViewById(R.id.tv_stage_class_name)));
    }

    @Test
    public void thePcAndQqImagesOpenTheWebPageScreen() {
        // The test server's address; the image urls are built on it with the course id.
        String base = TestHost.server().base();

        course.findViewById(R.id.iv_stage_course_pc).performClick();
        Intent pc = started(course);
        assertEquals(FenziWebViewActivity.class.getName(), pc.getComponent().getClassName());
        // The started intent is opened for real, so the web view's loaded url can be read from its
        // shadow.
        FenziWebViewActivity page = screens.open(pc);
        WebView web = page.findViewById(R.id.wv_web_view);
        assertEquals(base + "img/pc_101.png", shadowOf(web).getLastLoadedUrl());

        course.findViewById(R.id.iv_stage_course_qq).performClick();
        // The QQ image's page is not opened; only its url extra is checked.
        assertEquals(base + "img/qq_101.png", started(course).getStringExtra("url"));
    }
}
