/*
 * Tests sign-in end to end against the local server. A guest sign-in fills home and the user
 * centre, and its session survives a new MainActivity. Sign-out through the settings is followed
 * by a WeChat sign-in as another user. Two failed WeChat attempts keep the login screen open with
 * no session, and data that allows no guests hides the guest button. The WeChat answer is set
 * through the wechat_profile entry of the "settings" preferences before each click. Each test gets
 * its own AppScreens and closes it afterwards.
 */
package com.elsalia.android;

import static com.elsalia.android.AppScreens.rows;
import static com.elsalia.android.AppScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.elsalia.android.login.LoginActivity;
import com.elsalia.android.login.LoginManager;
import com.elsalia.android.usercenter.SettingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;

/** Sign in as a guest or with WeChat; the session is kept; home and user centre reload. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    private AppScreens screens;

    @Before
    public void setUp() {
        // Fresh per test, so screens opened by one test are closed before the next one starts.
        screens = new AppScreens();
    }

    @After
    public void tearDown() {
        screens.close();
    }

    @Test
    public void guestThenWeChatSignInReloadHomeAndUserCentreAndKeepTheSession() {
        MainActivity main = screens.start();
        screens.signInAsGuest(main);

        RecyclerView home = main.findViewById(R.id.rv_homepage);
        TextView name = main.findViewById(R.id.tv_user_center_name);
        // Home loads after the sign-in finishes, so the test waits for both rows before comparing
        // them.
        waitFor(() -> rows(home).size() == 2);
        assertEquals(Arrays.asList("高一数学 阶段课|上课时间：2024-04-20 至 2024-07-20|李老师|周老师",
                "写作入门 公共课|上课时间：2024-04-25 至 2024-05-30|陈老师"), rows(home));
        assertEquals("游客同学", name.getText().toString());

        // the session is kept: the app started again opens no login screen and shows the same list
        MainActivity again = screens.start();
        // The second main screen starts no activity: the kept session means no login screen is
        // shown.
        assertNull(shadowOf(again).getNextStartedActivity());
        RecyclerView homeAgain = again.findViewById(R.id.rv_homepage);
        waitFor(() -> rows(homeAgain).size() == 2);

        // signed out in the settings, the next user signs in with WeChat (the SDK's stand-in answers
        // with the profile of the setting, open id wx-openid-1, which the data gives to user 10002)
        main.findViewById(R.id.uciv_setting).performClick();
        // Each step opens the screen the previous click started: settings from main, then login
        // from settings after the logout.
        SettingActivity settings = screens.next(main);
        settings.findViewById(R.id.tv_setting_logout).performClick();
        LoginActivity login = screens.next(settings);
        login.findViewById(R.id.tv_login_wx).performClick();
        waitFor(login::isFinishing);

        // LoginManager holds the new user's id once the login screen finishes. The same main
        // screen's list and name then change without being started again.
        assertEquals("10002", LoginManager.getUserId());
        waitFor(() -> rows(home).equals(Collections.singletonList("英语阅读精讲|上课时间：2024-05-01 至 2024-06-01|Anna|Ben")));
        assertEquals("微信同学", name.getText().toString());
        assertEquals("ID：10002", ((TextView) main.findViewById(R.id.tv_user_center_id)).getText().toString());
    }

    @Test
    public void failedSignInKeepsTheLoginScreenAndNoSession() {
        MainActivity main = screens.start();
        LoginActivity login = screens.next(main);
        // Both failure cases change this one preferences entry between clicks on the same login
        // screen.
        android.content.SharedPreferences settings = RuntimeEnvironment.getApplication()
                .getSharedPreferences("settings", Context.MODE_PRIVATE);

        // the server refuses a WeChat profile without an open id
        settings.edit().putString("wechat_profile", "{\"name\":\"无名\",\"openid\":\"\",\"uid\":\"u\",\"iconurl\":\"\"}").commit();
        login.findViewById(R.id.tv_login_wx).performClick();
        // A failure gives nothing to wait for, so the looper runs for a fixed 500 ms and the
        // screen must still be open afterwards.
        TestHost.idleFor(500);
        assertFalse(login.isFinishing());

        // the sign-in SDK fails
        settings.edit().putString("wechat_profile", "").commit();
        login.findViewById(R.id.tv_login_wx).performClick();
        TestHost.idleFor(500);
        assertFalse(login.isFinishing());
        // After both failures LoginManager still reports nobody signed in.
        assertFalse(LoginManager.isLogin());
    }

    @Test
    public void whereTheServerAllowsNoGuestsTheGuestButtonStaysHidden() throws Exception {
        // the server's data with guests not allowed
        Path data = Files.createTempDirectory("stub-data");
        // Every file in stubs/data is copied into a temp directory as UTF-8 text.
        try (DirectoryStream<Path> files = Files.newDirectoryStream(Paths.get("stubs/data"))) {
            for (Path file : files) {
                String json = new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
                // The replacement is plain text, so it only changes values written exactly as
                // "is_support": 1 with one space.
                Files.write(data.resolve(file.getFileName()), json.replace("\"is_support\": 1", "\"is_support\": 0").getBytes(StandardCharsets.UTF_8));
            }
        }
        // The copied directory is passed in through the stub.data property; the finally block
        // clears it so later tests read the usual data.
        System.setProperty("stub.data", data.toString());
        try {
            // Built directly with Robolectric rather than through AppScreens, so this test also
            // pauses, stops and destroys it itself.
            ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
            View guest = login.get().findViewById(R.id.tv_login_guest);
            // Forcing the button visible first means GONE at the end can only come from the server
            // check made on resume.
            guest.setVisibility(View.VISIBLE);
            login.pause().resume(); // asks the server again
            // A fixed second of looper time for the server's answer to arrive and hide the button.
            TestHost.idleFor(1000);
            assertEquals(View.GONE, guest.getVisibility());
            login.pause().stop().destroy();
        } finally {
            System.clearProperty("stub.data");
        }
    }
}
