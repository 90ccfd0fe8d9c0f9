/*
 * Drives the URL entry activity under Robolectric against the test host's server, one stub room at
 * a time, and checks what it shows or starts once loading ends. Each test builds a URL with
 * entryUrl and starts the activity with open. It then waits with waitLoaded, or for a started
 * activity, and reads views by resource name, toasts, dialogs and started intents. setUp runs
 * before every test, so each one starts from a TestHost set up for this application.
 */
package com.weldero.ui.activity.entrance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.elsalia.android.TestHost;
import com.weldero.ui.activity.OnlinePlaybackActivity;
import com.weldero.utils.ResourcesUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Routing of the URL entry screen by the room's answer (rooms of stubs/data/rooms.json). */
@RunWith(RobolectricTestRunner.class)
public class UrlLoadingActivityTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        TestHost.setUp(app);
    }

    /**
     * The entry URL fixes uid u1 and nickname Tom; the playback test expects Tom back as an extra.
     */
    private String entryUrl(String roomId) {
        return TestHost.server().base() + "api/room/entry?roomId=" + roomId + "&uid=u1&nickname=Tom";
    }

    /**
     * setup() takes the activity through create, start and resume, so any loading begun there is
     * under way when this returns.
     */
    private UrlLoadingActivity open(String url) {
        Intent intent = new Intent(app, UrlLoadingActivity.class).putExtra("url", url);
        return Robolectric.buildActivity(UrlLoadingActivity.class, intent).setup().get();
    }

    /**
     * Views are found by resource name through ResourcesUtils.
     */
    private View view(UrlLoadingActivity activity, String name) {
        return activity.findViewById(ResourcesUtils.getId(app, name));
    }

    /**
     * Loading counts as done once the progress bar is gone; idleUntil is given up to 10000 ms for
     * that.
     */
    private void waitLoaded(UrlLoadingActivity activity) {
        TestHost.idleUntil(() -> view(activity, "progress_bar").getVisibility() == View.GONE, 10000);
    }

    @Test
    public void roomsThatCantBeEnteredShowTheirPanelWithTheClassInfo() {
        // Each case is the room id, the expected state text and the expected room name. The room
        // id doubles as the assertion message, so a failure names the room.
        String[][] cases = {
                {"room_not_begun", "直播还未开始，请安排好您的时间", "第3讲 函数与图像"},
                {"room_nobody", "Oops，小伙伴们都缺席了", "答疑课 四月"},
                {"room_failed", "活动转换失败！", "答疑课 三月"}};
        for (String[] c : cases) {
            UrlLoadingActivity activity = open(entryUrl(c[0]));
            waitLoaded(activity);
            assertEquals(c[0], View.VISIBLE, view(activity, "login_ui").getVisibility());
            assertEquals(c[0], View.VISIBLE, view(activity, "rl_state_ui").getVisibility());
            assertEquals(c[0], View.GONE, view(activity, "rl_inputui").getVisibility());
            assertEquals(c[1], ((TextView) view(activity, "tv_state_info")).getText().toString());
            assertEquals(c[2], ((TextView) view(activity, "tv_room_name")).getText().toString());
            assertEquals("Elsalia 学院", ((TextView) view(activity, "tv_orginize")).getText().toString());
            // The live time must read as a four-digit year, two-digit month and day,
            // hours:minutes, then a tilde and anything after it.
            assertTrue(((TextView) view(activity, "tv_livetime")).getText().toString().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d~.+"));
            // getNextStartedActivity takes the queued intent; null means the room stayed on this
            // screen.
            assertNull(shadowOf(activity).getNextStartedActivity());
            assertFalse(activity.isFinishing());
        }
    }

    @Test
    public void playbackRoomOpensOnlinePlaybackWithRoomAndNickname() {
        String url = entryUrl("room_playback");
        UrlLoadingActivity activity = open(url);
        // This waits on a started activity instead of the progress bar. It uses peek so the intent
        // stays queued for getNextStartedActivity below.
        TestHost.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null, 10000);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(OnlinePlaybackActivity.class.getName(), next.getComponent().getClassName());
        // The full entry URL is passed on as cose_url, with roomId and nickname taken from its
        // query.
        assertEquals(url, next.getStringExtra("cose_url"));
        assertEquals("room_playback", next.getStringExtra("roomId"));
        assertEquals("Tom", next.getStringExtra("nickname"));
        assertTrue(next.getBooleanExtra("video", false));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void convertingRoomToastsAndOneToOneRoomShowsItsDialog() {
        UrlLoadingActivity converting = open(entryUrl("room_converting"));
        waitLoaded(converting);
        // A converting room only toasts, and the state panel stays hidden.
        assertEquals("活动回放转换中，请稍后查看", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, view(converting, "login_ui").getVisibility());
        assertNull(shadowOf(converting).getNextStartedActivity());

        UrlLoadingActivity oneToOne = open(entryUrl("room_1v1"));
        waitLoaded(oneToOne);
        // The 1v1 room's message is read from the latest dialog's tv_text view.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("该版本不支持1v1教室",
                ((TextView) dialog.findViewById(ResourcesUtils.getId(app, "tv_text"))).getText().toString());
        assertNull(shadowOf(oneToOne).getNextStartedActivity());
    }

    @Test
    public void malformedOrUnknownUrlToasts() {
        // A URL without scheme and host is refused during open, so there is no wait: the toast is
        // already there and the progress bar hidden.
        UrlLoadingActivity malformed = open("room_live?nickname=Tom");
        assertEquals("请监测url是否正确输入", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, view(malformed, "progress_bar").getVisibility());

        UrlLoadingActivity unknown = open(entryUrl("no_such_room"));
        // An unknown room shows only after the server answers, hence the wait before reading its
        // toast.
        waitLoaded(unknown);
        assertEquals("url 输入错误", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(unknown).getNextStartedActivity());
    }
}
