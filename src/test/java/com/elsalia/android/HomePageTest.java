/*
 * Checks that MainActivity's home list first shows only the empty row, shows the two bought
 * courses after a guest sign-in, and loads into a new adapter when the user pulls it down. Two
 * more cases must end on the empty row: a stored session whose token the server rejects, and a
 * WeChat sign-in by a user with no purchases. Each test gets its own AppScreens and closes it
 * afterwards. waitFor polls until the server's answers reach the main thread. pullDown and
 * refreshListener drive the refresh gesture by hand because no frames are drawn.
 */
package com.elsalia.android;

import static com.elsalia.android.AppScreens.rows;
import static com.elsalia.android.AppScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.widget.TextView;

import com.elsalia.android.http.FenziRequest;
import com.elsalia.android.login.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;

/** Home shows the courses bought, with their tags; pull to refresh; the empty view. */
@RunWith(RobolectricTestRunner.class)
public class HomePageTest {
    /**
     * The only row the list shows when there are no courses; tests compare rows(...) against a
     * one-element list holding it.
     */
    private static final String EMPTY = "暂无课程";
    private AppScreens screens;

    @Before
    public void setUp() {
        // A fresh AppScreens for every test, so screens opened by one test never reach the next;
        // tearDown closes it.
        screens = new AppScreens();
    }

    @After
    public void tearDown() {
        screens.close();
    }

    @Test
    public void homeShowsTheBoughtCoursesAndRefreshesOnPull() {
        MainActivity main = screens.start();
        RecyclerView home = main.findViewById(R.id.rv_homepage);
        // Waiting for the empty row first means the two-row state checked below comes from the
        // sign-in and not from an earlier load.
        waitFor(() -> rows(home).equals(Collections.singletonList(EMPTY)));
        screens.signInAsGuest(main);

        waitFor(() -> rows(home).size() == 2);
        assertEquals(Arrays.asList("高一数学 阶段课|上课时间：2024-04-20 至 2024-07-20|李老师|周老师",
                "写作入门 公共课|上课时间：2024-04-25 至 2024-05-30|陈老师"), rows(home));

        // The adapter is kept so a reload can be detected by identity: the refresh must install a
        // new adapter, not refill this one.
        RecyclerView.Adapter before = home.getAdapter();
        SwipeRefreshLayout refresh = main.findViewById(R.id.srl_homepage);
        // The gesture ends 600 px below its touch-down point (y 10 to 610), which is enough to
        // start the spinner.
        pullDown(refresh);
        assertTrue(refresh.isRefreshing());
        // on a device the spinner's animation then ends and hands the pull to the listener; no frames
        // are drawn here, so the test hands it on
        refreshListener(refresh).onRefresh();
        // Both conditions are needed: a new adapter alone could arrive while the spinner still
        // runs, and waitFor fails if neither comes.
        waitFor(() -> home.getAdapter() != before && !refresh.isRefreshing());
        assertEquals(2, rows(home).size());
        assertNotSame(before, home.getAdapter());
    }

    @Test
    public void aWrongTokenGivesTheEmptyView() {
        // a stored session whose token the server never issued
        RuntimeEnvironment.getApplication().getSharedPreferences("fenzi_login", Context.MODE_PRIVATE).edit()
                .putString("user_id", "10001").putString("user_token", "not-a-token").commit();
        // The preferences are committed before refresh() and before the screen starts, so the app
        // starts with this session already in place.
        FenziRequest.getInstance().refresh();

        MainActivity main = screens.start();
        // No started activity means no login screen was opened: a stored session counts as signed
        // in even when the server rejects its token.
        assertNull(shadowOf(main).getNextStartedActivity());
        RecyclerView home = main.findViewById(R.id.rv_homepage);
        SwipeRefreshLayout refresh = main.findViewById(R.id.srl_homepage);
        // A child count of one waits for the empty row to be laid out, not only for the adapter to
        // be set.
        waitFor(() -> home.getAdapter() != null && home.getChildCount() == 1);
        assertEquals(Collections.singletonList(EMPTY), rows(home));
        assertEquals(false, refresh.isRefreshing());
    }

    @Test
    public void aUserWhoBoughtNothingSeesTheEmptyView() {
        // a WeChat profile the data doesn't know: the server makes a new user, who has bought nothing
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
                .putString("wechat_profile", "{\"name\":\"新同学\",\"openid\":\"wx-openid-new\",\"uid\":\"u9\",\"iconurl\":\"\"}").commit();
        MainActivity main = screens.start();
        RecyclerView home = main.findViewById(R.id.rv_homepage);
        waitFor(() -> home.getAdapter() != null);
        // The signed-out adapter is kept so the test can wait for the one installed after the
        // WeChat sign-in.
        RecyclerView.Adapter signedOut = home.getAdapter();
        // With no session, starting main opens the login screen over it, and next(main) returns
        // that screen.
        LoginActivity login = screens.next(main);
        login.findViewById(R.id.tv_login_wx).performClick();
        waitFor(login::isFinishing);

        // Rows are read only after the adapter changed, so the empty row belongs to the new user
        // and not to the signed-out state.
        waitFor(() -> home.getAdapter() != signedOut);
        assertEquals(Collections.singletonList(EMPTY), rows(home));
        assertEquals("新同学", ((TextView) main.findViewById(R.id.tv_user_center_name)).getText().toString());
    }

    /**
     * Reads SwipeRefreshLayout's private mListener field, the listener the app registered, so the
     * test can call onRefresh itself; if the field cannot be read, the error is rethrown as
     * IllegalStateException.
     */
    private static SwipeRefreshLayout.OnRefreshListener refreshListener(SwipeRefreshLayout view) {
        try {
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            return (SwipeRefreshLayout.OnRefreshListener) listener.get(view);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A finger pulling the list down by 300 px. */
    private static void pullDown(SwipeRefreshLayout view) {
        // One gesture at the horizontal centre, with every event sharing down time t: down at
        // y=10, then ten moves 10 ms and 60 px apart (i=1 gives y=70 at t+10, i=10 gives y=610 at
        // t+100), then up at y=610 at t+120.
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, 10 + i * 60, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, 610, 0));
    }
}
