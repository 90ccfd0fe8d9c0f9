/*
 * Opens courses from the guest's home list and checks the permission flow around them. A tap asks
 * for READ_PHONE_STATE and WRITE_EXTERNAL_STORAGE, and the test answers by calling
 * onRequestPermissionsResult itself. When both are granted, the course opens on
 * StageCourseActivity or CommonCourseActivity with its id in an extra. When both are refused, an
 * AlertDialog offers the app's details settings page. CourseScreens signs the guest in when the
 * test object is built, and tearDown closes it.
 */
package com.elsalia.android.course;

import static com.elsalia.android.course.CourseScreens.filled;
import static com.elsalia.android.course.CourseScreens.started;
import static com.elsalia.android.course.CourseScreens.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.elsalia.android.MainActivity;
import com.elsalia.android.R;
import com.elsalia.android.course.common.CommonCourseActivity;
import com.elsalia.android.course.stage.StageCourseActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * Opening a bought course from the home list. The permissions are asked first; granted, the
 * classification picks the screen; refused, an alert offers the app's settings page.
 */
@RunWith(RobolectricTestRunner.class)
public class OpenCourseTest {
    /**
     * The order matters: the request is compared with assertArrayEquals, element by element.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * JUnit builds a new test object for each test, so each test signs in again with its own
     * screens.
     */
    private final CourseScreens screens = new CourseScreens();

    @After
    public void tearDown() {
        screens.close();
    }

    /** The home list of the signed-in guest: 101 (stage course), then 102 (common course). */
    private RecyclerView home(MainActivity main) {
        // Waits until the two rows are laid out, so getChildAt(0) and getChildAt(1) exist.
        return filled(main.findViewById(R.id.rv_homepage), 2);
    }

    /** Taps a row: the system is asked for the permissions, and its answer given back. */
    private void tapAndAnswer(MainActivity main, int row, int result) {
        home(main).getChildAt(row).performClick();
        // Robolectric records the permission request as a started activity with this action.
        // Reading it here also takes it off the queue, so the next started() sees the course
        // screen.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", started(main).getAction());
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertArrayEquals(PERMISSIONS, request.requestedPermissions);
        // Both permissions get the same result: granted opens the course, denied shows the alert.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{result, result});
    }

    @Test
    public void tappingABoughtCourseAsksThePermissionsThenOpensItsScreenWithTheServersData() {
        MainActivity main = screens.open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        tapAndAnswer(main, 0, PackageManager.PERMISSION_GRANTED);

        Intent intent = started(main);
        assertEquals(StageCourseActivity.class.getName(), intent.getComponent().getClassName());
        // The course name comes from the server, so it is waited for rather than read at once.
        StageCourseActivity stage = screens.open(intent);
        TextView name = stage.findViewById(R.id.tv_stage_course_name);
        waitFor(() -> name.getText().length() > 0);
        assertEquals("高一数学 阶段课", name.getText().toString());
    }

    @Test
    public void classificationOneOpensTheStageScreenAndAnyOtherTheCommonScreen() {
        // Granted on the application beforehand, so taps go straight to the course screens without
        // a request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        MainActivity main = screens.open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));

        home(main).getChildAt(0).performClick();
        Intent stage = started(main);
        assertEquals(StageCourseActivity.class.getName(), stage.getComponent().getClassName());
        // The stage screen gets the id as course_id and the common screen as product_id.
        assertEquals("101", stage.getStringExtra("course_id"));

        home(main).getChildAt(1).performClick();
        Intent common = started(main);
        assertEquals(CommonCourseActivity.class.getName(), common.getComponent().getClassName());
        assertEquals("102", common.getStringExtra("product_id"));
        // Granted already: nothing was asked.
        assertEquals(null, shadowOf(main).getLastRequestedPermission());
        assertEquals(null, shadowOf(main).getNextStartedActivity());

        // A tap while the changed list waits for its layout has no position: it opens nothing.
        RecyclerView list = home(main);
        // notifyDataSetChanged leaves the children waiting for layout, so the click below happens
        // before any looper run can lay them out again.
        list.getAdapter().notifyDataSetChanged();
        list.getChildAt(0).performClick();
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void refusingShowsTheAlertWhoseButtonOpensTheAppsSettingsPage() {
        MainActivity main = screens.open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        tapAndAnswer(main, 1, PackageManager.PERMISSION_DENIED);

        // The most recent dialog shown is the alert from the denied answer.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AlertDialog && dialog.isShowing());
        TextView message = dialog.findViewById(android.R.id.message);
        // Each denied permission is listed on its own line under the message.
        assertEquals("课程需要以下权限，请在设置中开启：\n读取手机状态\n读写存储空间", message.getText().toString());
        // No course screen opened.
        assertEquals(null, shadowOf(main).getNextStartedActivity());

        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the looper for 100 ms so that the button's click is handled and the settings intent
        // is recorded.
        CourseScreens.settle();
        Intent settings = started(main);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The data points the settings page at the app's own package.
        assertEquals(Uri.fromParts("package", "com.elsalia.android", null), settings.getData());
    }
}
