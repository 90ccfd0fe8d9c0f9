/*
 * Each test signs in a guest, then plays the part of a timetable row tap and follows the screens
 * that start one after another. tapRow starts the bridge screen from a plain Activity and builds
 * the bridge from the intent that Activity recorded. waitStarted then reads each screen's next
 * started intent once it appears. A live class goes from the bridge to the URL entry screen and
 * then to live play, keeping its URL. A class without a room closes the bridge with a toast and
 * starts nothing.
 */
package com.weldero.ui.activity.entrance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.elsalia.android.TestHost;
import com.elsalia.android.duobei.DuobeiBridgeActivity;
import com.elsalia.android.fenzi_core.http.RequestListener;
import com.elsalia.android.http.FenziRequest;
import com.elsalia.android.login.LoginManager;
import com.elsalia.android.login.bean.LoginResponse;
import com.weldero.ui.activity.LivePlayActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A timetable row's class entered through the bridge and the URL entry screen. */
@RunWith(RobolectricTestRunner.class)
public class ClassEntryTest {
    private Application app;

    @Before
    public void signIn() {
        app = RuntimeEnvironment.getApplication();
        TestHost.setUp(app);
        FenziRequest.getInstance().guestLogin(new RequestListener<LoginResponse>() {
            @Override
            public void onResponse(LoginResponse response) {
                LoginManager.login(response);
            }

            @Override
            public void onFailure(Throwable t) {
            }
        });
        // onFailure does nothing, so a failed guest login only shows up here, as this wait running
        // out after 10 s; every test below needs the user signed in.
        TestHost.idleUntil(LoginManager::isLogin, 10000);
    }

    /** Does what a timetable row's tap does (from its course screen), and opens the bridge screen it starts. */
    private DuobeiBridgeActivity tapRow(String courseId, String classId, String taskId) {
        // A bare Activity is enough as the course screen: start() only needs a context whose
        // started intents Robolectric records.
        Activity course = Robolectric.buildActivity(Activity.class).setup().get();
        DuobeiBridgeActivity.start(course, DuobeiBridgeActivity.buildParams(courseId, classId, taskId));
        Intent bridge = shadowOf(course).getNextStartedActivity();
        return Robolectric.buildActivity(DuobeiBridgeActivity.class, bridge).setup().get();
    }

    private static Intent waitStarted(Activity activity) {
        // The wait uses peek so the intent is left in place until get takes it off the queue. The
        // next call on the same activity then sees a later intent, not this one.
        TestHost.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null, 10000);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void liveClassRowOpensTheUrlEntryScreenThenTheLiveClass() {
        DuobeiBridgeActivity bridge = tapRow("102", "1022", "");
        Intent urlEntry = waitStarted(bridge);
        assertEquals(UrlLoadingActivity.class.getName(), urlEntry.getComponent().getClassName());
        assertTrue(bridge.isFinishing());
        String url = urlEntry.getStringExtra("url");

        UrlLoadingActivity loading = Robolectric.buildActivity(UrlLoadingActivity.class, urlEntry).setup().get();
        Intent live = waitStarted(loading);
        assertEquals(LivePlayActivity.class.getName(), live.getComponent().getClassName());
        // The URL the bridge gave the entry screen must reach the live screen unchanged, under the
        // extra key "cose_url".
        assertEquals(url, live.getStringExtra("cose_url"));
        assertEquals("游客同学", live.getStringExtra("nickname"));
        assertTrue(live.getBooleanExtra("video", false));
        assertTrue(loading.isFinishing());
    }

    @Test
    public void classWithoutRoomTellsTheUserAndGoesBack() {
        DuobeiBridgeActivity bridge = tapRow("102", "1023", "");
        // The screen finishes only after the room lookup has answered. Only then can the toast and
        // the lack of any started screen be checked.
        TestHost.idleUntil(bridge::isFinishing, 10000);
        assertEquals("获取上课地址失败", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(bridge).getNextStartedActivity());
    }
}
