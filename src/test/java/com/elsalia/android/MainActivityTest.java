/*
 * Launches the app through LaunchApp.launch and checks the activities it opened: MainActivity
 * first, with two tabs, then LoginActivity over it because nobody is signed in.
 */
package com.elsalia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.widget.TextView;

import com.elsalia.android.dev.LaunchApp;
import com.elsalia.android.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The start opens the main screen with its two tabs, and the login screen over it. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsBothTabsAndLoginWhenNobodyIsSignedIn() {
        List<Activity> screens = LaunchApp.launch();

        assertTrue(screens.get(0) instanceof MainActivity);
        TabLayout tabs = screens.get(0).findViewById(R.id.tl_main);
        assertEquals(2, tabs.getTabCount());
        // Tab titles are read from the tv_tab view inside each tab's custom view, not from the
        // tab's own text.
        assertEquals("首页", ((TextView) tabs.getTabAt(0).getCustomView().findViewById(R.id.tv_tab)).getText().toString());
        assertEquals("我的", ((TextView) tabs.getTabAt(1).getCustomView().findViewById(R.id.tv_tab)).getText().toString());
        // Exactly two screens: main and the login screen, and nothing else.
        assertEquals(2, screens.size());
        assertTrue(screens.get(1) instanceof LoginActivity);
    }
}
