/*
 * These tests drive the invite-code screen with codes the test server answers in different ways.
 * enter builds a fresh screen for each code, fills both fields and taps Enter after moving the
 * main looper past the tap guard. Each test then waits for one outcome: a started intent for live
 * or playback, the error line, a toast, or the not-begun state panel. Views are looked up by
 * resource name through ResourcesUtils.getId rather than by R fields.
 */
package com.weldero.ui.activity.entrance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elsalia.android.TestHost;
import com.weldero.ui.activity.LivePlayActivity;
import com.weldero.ui.activity.OnlinePlaybackActivity;
import com.weldero.utils.ResourcesUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The invite-code entry screen and its routing by the room's answer. */
@RunWith(RobolectricTestRunner.class)
public class InputInviteCodeActivityTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        TestHost.setUp(app);
    }

    private View view(InputInviteCodeActivity activity, String name) {
        return activity.findViewById(ResourcesUtils.getId(app, name));
    }

    /** Types the code and nickname and taps Enter (past the button's 1.5 s tap guard). */
    private InputInviteCodeActivity enter(String code, String nickname) {
        InputInviteCodeActivity activity = Robolectric.buildActivity(InputInviteCodeActivity.class).setup().get();
        ((EditText) view(activity, "et_invite_code")).setText(code);
        ((EditText) view(activity, "et_nickname")).setText(nickname);
        // Moving the clock by 2 s puts the tap half a second past the 1.5 s guard, so small timing
        // drift cannot make the click be ignored.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        view(activity, "tv_enter").performClick();
        return activity;
    }

    private Intent waitStarted(InputInviteCodeActivity activity) {
        TestHost.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null, 10000);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void rightCodeOfLiveRoomOpensTheLiveClass() throws Exception {
        // The code is padded with spaces and still reaches room_live, so leading and trailing
        // blanks must not change the lookup.
        InputInviteCodeActivity activity = enter(" LIVE01 ", "小明");
        Intent next = waitStarted(activity);
        assertEquals(LivePlayActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("小明", next.getStringExtra("nickname"));
        assertTrue(next.getBooleanExtra("video", false));
        // The authInfo extra is a JSON string that wraps a nested "authInfo" object, and the room
        // id sits inside that object.
        JSONObject authInfo = new JSONObject(next.getStringExtra("authInfo"));
        assertEquals("room_live", authInfo.getJSONObject("authInfo").getString("roomId"));
    }

    @Test
    public void wrongCodeShowsTheErrorLineAndEmptyFieldsAreRefused() {
        InputInviteCodeActivity wrong = enter("NOPE99", "小明");
        View errorLine = view(wrong, "ll_error_code");
        TestHost.idleUntil(() -> errorLine.getVisibility() == View.VISIBLE, 10000);
        assertEquals("邀请码有误", ((TextView) view(wrong, "tv_error_msg")).getText().toString());
        assertNull(shadowOf(wrong).getNextStartedActivity());

        // Two spaces count as an empty code. The progress bar staying GONE shows that no request
        // was started.
        InputInviteCodeActivity noCode = enter("  ", "小明");
        assertEquals("邀请码不能为空", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, view(noCode, "progess_bar").getVisibility());
        InputInviteCodeActivity noName = enter("LIVE01", "");
        assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
        // One more second on the main looper lets any delayed start be recorded before the two
        // null checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(shadowOf(noCode).getNextStartedActivity());
        assertNull(shadowOf(noName).getNextStartedActivity());
    }

    @Test
    public void teacherCodeAndOneToOneRoomAreRefused() {
        InputInviteCodeActivity teacher = enter("TEACH01", "王老师");
        // The teacher case shows its refusal only as a toast, so the wait polls the latest toast
        // text instead of a view.
        TestHost.idleUntil(() -> "暂时不支持移动端直播老师上视频".equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertNull(shadowOf(teacher).getNextStartedActivity());

        InputInviteCodeActivity oneToOne = enter("ONE01", "小明");
        View errorLine = view(oneToOne, "ll_error_code");
        TestHost.idleUntil(() -> errorLine.getVisibility() == View.VISIBLE, 10000);
        assertEquals("该版本不支持1v1教室", ((TextView) view(oneToOne, "tv_error_msg")).getText().toString());
        assertNull(shadowOf(oneToOne).getNextStartedActivity());
    }

    @Test
    public void playbackCodeOpensPlaybackOfItsRoomAndNotBegunCodeShowsThePanel() {
        Intent next = waitStarted(enter("BACK01", "小明"));
        assertEquals(OnlinePlaybackActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("room_playback", next.getStringExtra("roomId"));
        // Here authInfo is checked only as raw text that contains the quoted room id, not parsed
        // as JSON.
        assertTrue(next.getStringExtra("authInfo").contains("\"room_playback\""));

        InputInviteCodeActivity notBegun = enter("WAIT01", "小明");
        View statePanel = view(notBegun, "rl_state_ui");
        TestHost.idleUntil(() -> statePanel.getVisibility() == View.VISIBLE, 10000);
        // Once the state panel shows, the input form must be hidden, so the two never show at the
        // same time.
        assertEquals(View.GONE, view(notBegun, "rl_inputui").getVisibility());
        assertEquals("直播还未开始，请安排好您的时间", ((TextView) view(notBegun, "tv_state_info")).getText().toString());
        assertEquals("第3讲 函数与图像", ((TextView) view(notBegun, "tv_room_name")).getText().toString());
    }
}
