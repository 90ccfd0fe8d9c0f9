/*
 * Checks the live class screen's rules by entering rooms through LivePlayActivityTest's helpers
 * and acting on the screen's views and dialogs as a user would. Chat sends go through the input
 * dialog and are checked against the chat list and the latest toast. Votes are answered or
 * skipped, and their results are read back row by row. Layout, orientation and network changes are
 * driven by clicks, configuration calls and a broadcast. Each test ends by leaving, or through the
 * kicked-off dialog's exit, and waits until the activity is finishing.
 */
package com.weldero.ui.activity;

import static com.weldero.ui.activity.LivePlayActivityTest.chatLines;
import static com.weldero.ui.activity.LivePlayActivityTest.enter;
import static com.weldero.ui.activity.LivePlayActivityTest.send;
import static com.weldero.ui.activity.LivePlayActivityTest.shown;
import static com.weldero.ui.activity.LivePlayActivityTest.shownWith;
import static com.weldero.ui.activity.LivePlayActivityTest.view;
import static com.weldero.ui.activity.LivePlayActivityTest.waitAbout;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elsalia.android.TestHost;
import com.weldero.ui.control.MessageDialog;
import com.weldero.ui.control.question_answer.ChooseAnswerDialog;
import com.weldero.ui.control.question_answer.ChooseAnswerResultDialog;
import com.weldero.ui.control.question_answer.JudgetAnswerDialog;
import com.weldero.ui.control.question_answer.JudgetAnswerResultDialog;
import com.weldero.utils.ResourcesUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * The rules the live class screen rests on, in the rooms room_quiz (a true-or-false vote, then a
 * choice of three), room_muted (everyone muted) and room_live of stubs/data/rooms.json.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveRulesTest {
    private Application app;
    /**
     * Replaced on each enter; view() and leave() act on the current one.
     */
    private LivePlayActivity activity;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        TestHost.setUp(app);
        // The audio and camera permissions are granted before any room is entered.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
    }

    private <T extends View> T view(String name) {
        // Looks up a view by resource name in the current window, and fails the test if it is
        // absent.
        return LivePlayActivityTest.view(activity.getWindow().getDecorView(), name);
    }

    private void waitFor(java.util.function.BooleanSupplier condition) {
        TestHost.idleUntil(condition, 15000);
    }

    private String text(Dialog dialog, String name) {
        // Resolves the id against the application rather than the dialog's context.
        return ((TextView) dialog.findViewById(ResourcesUtils.getId(app, name))).getText().toString();
    }

    /** Each option's button and share in a results dialog, as "label share". */
    private String results(Dialog dialog) {
        // Each row becomes its button text, an asterisk when that button is selected, a space and
        // its share, with rows joined by commas.
        LinearLayout rows = dialog.findViewById(ResourcesUtils.getId(app, "ll_results"));
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView button = LivePlayActivityTest.view(rows.getChildAt(i), "choose_btn");
            TextView share = LivePlayActivityTest.view(rows.getChildAt(i), "progress_bar");
            s.append(i > 0 ? ", " : "").append(button.getText()).append(button.isSelected() ? "*" : "").append(' ').append(share.getText());
        }
        return s.toString();
    }

    private void leave() {
        // Back is sent to the activity, and then the test waits until the activity is finishing.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        waitFor(() -> activity.isFinishing());
    }

    @Test
    public void chatLinesKeepTheLimitsTheRateAndTheMute() {
        activity = enter(app, "room_quiz", false, "");
        View chat = view("chat_system_ui");
        View input = view("chat_input_ui");
        // Nothing is typed until the connect toast has shown.
        waitFor(() -> ShadowToast.showedToast("连接成功"));

        // an empty line and one over 128 bytes (65 Chinese characters) stay in the dialog
        MessageDialog dialog = send(input, "");
        assertTrue(dialog.isShowing());
        assertEquals("输入的内容不能为空!", ShadowToast.getTextOfLatestToast());
        // 65 copies of one character, which the counter below shows as 130 against 128, two units
        // each.
        String tooLong = new String(new char[65]).replace('\0', '字');
        send(input, tooLong);
        assertTrue(dialog.isShowing());
        assertEquals("已经超出最大字数限制了呦", ShadowToast.getTextOfLatestToast());
        // The refused line keeps the dialog open with its text still in the input.
        assertEquals(tooLong, ((EditText) dialog.findViewById(ResourcesUtils.getId(app, "inputMsg"))).getText().toString());
        assertEquals("130/128", text(dialog, "tv_content_limits"));
        dialog.findViewById(ResourcesUtils.getId(app, "cancel")).performClick();

        // a line sent within a second of the last one is not sent
        send(input, "第一句");
        // Sent right after the first, within the one-second rate, so it never shows.
        send(input, "第二句");
        waitFor(() -> chatLines(chat).contains("Tom: 第一句"));
        // Past the rate window, so the third line goes through.
        waitAbout(1100);
        send(input, "第三句");
        waitFor(() -> chatLines(chat).contains("Tom: 第三句"));
        // Only two lines: the first and the third.
        assertEquals(2, chatLines(chat).size());

        // the bar's send icon sends what is typed in the bar
        waitAbout(1100);
        ((EditText) LivePlayActivityTest.view(input, "ed_chat_content")).setText("第四句");
        LivePlayActivityTest.view(input, "iv_send_chat").performClick();
        waitFor(() -> chatLines(chat).contains("Tom: 第四句"));
        leave();

        // when the room mutes everyone a line is not sent and the user is told
        ShadowToast.reset();
        activity = enter(app, "room_muted", false, "");
        View mutedChat = view("chat_system_ui");
        waitFor(() -> ShadowToast.showedToast("连接成功"));
        send(view("chat_input_ui"), "大家好");
        waitFor(() -> ShadowToast.showedToast("全员禁言"));
        // Half a second for any line to arrive before the list is checked as empty.
        waitAbout(500);
        assertEquals(0, chatLines(mutedChat).size());
        assertEquals(View.VISIBLE, LivePlayActivityTest.view(mutedChat, "ll_empty_container").getVisibility());
        leave();
    }

    @Test
    public void voteResultsShowAfterTheAnswerOrAtTheEndOfEachVote() {
        activity = enter(app, "room_quiz", false, "");

        // true or false: the answer sent, the results with it once the teacher ends the vote
        waitFor(() -> shown(JudgetAnswerDialog.class) != null);
        Dialog judge = shown(JudgetAnswerDialog.class);
        LinearLayout options = judge.findViewById(ResourcesUtils.getId(app, "ll_options"));
        assertEquals("对", ((TextView) options.getChildAt(0)).getText().toString());
        // Submit stays disabled until an option is picked.
        assertFalse(judge.findViewById(ResourcesUtils.getId(app, "tv_submit")).isEnabled());
        options.getChildAt(0).performClick();
        judge.findViewById(ResourcesUtils.getId(app, "tv_submit")).performClick();
        assertFalse(judge.isShowing());
        waitFor(() -> shown(JudgetAnswerResultDialog.class) != null);
        Dialog judgeResults = shown(JudgetAnswerResultDialog.class);
        // 4 of 5 is 80% and 1 of 5 is 20%; the picked first option carries the asterisk.
        assertEquals("对* 4人 80%, 错 1人 20%", results(judgeResults));
        assertEquals("我的答案: 对", text(judgeResults, "tv_my_answer"));
        // the teacher closes it: the results and the quiz button go
        waitFor(() -> !judgeResults.isShowing());
        assertEquals(View.GONE, view("ib_live_answer").getVisibility());

        // a choice of three left unanswered: its results at its end, without the last answer
        waitFor(() -> shown(ChooseAnswerDialog.class) != null);
        Dialog choice = shown(ChooseAnswerDialog.class);
        assertEquals(3, ((LinearLayout) choice.findViewById(ResourcesUtils.getId(app, "ll_options"))).getChildCount());
        // Back closes the choice unanswered, while the quiz button stays so it can be reopened.
        choice.onBackPressed();
        assertFalse(choice.isShowing());
        assertEquals(View.VISIBLE, view("ib_live_answer").getVisibility());
        waitFor(() -> shown(ChooseAnswerResultDialog.class) != null);
        Dialog choiceResults = shown(ChooseAnswerResultDialog.class);
        // Shares are of three answers: 1 of 3 rounds to 33% and 2 of 3 to 67%. No row is marked,
        // since the user gave no answer.
        assertEquals("A 1人 33%, B 2人 67%, C 0人 0%", results(choiceResults));
        assertEquals("未作答", text(choiceResults, "tv_my_answer"));
        choiceResults.dismiss();
        // the quiz button opens them again, as ended
        view("ib_live_answer").performClick();
        // isShowing on the instance captured earlier shows the button reopened that same dialog.
        assertTrue(choiceResults.isShowing());
        assertEquals("答题已结束", text(choiceResults, "tv_result_title"));
        assertEquals("A 1人 33%, B 2人 67%, C 0人 0%", results(choiceResults));
        leave();
    }

    @Test
    public void playScreenHidesItsButtonsSwapsRotatesAndPausesOffWifi() {
        activity = enter(app, "room_live", true, "");
        View buttons = view("function_btns");
        // Full slide width, kept to compare against after each swap.
        int width = view("pptLayout").getWidth();

        // the buttons hide after 5 s; a tap on the slides shows them again
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(View.GONE, buttons.getVisibility());
        view("view_cover").performClick();
        assertEquals(View.VISIBLE, buttons.getVisibility());

        // slides and video change places, and back
        view("iv_ppt_video_change").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, view("tv_only_video_tips").getVisibility());
        // After the swap the slides take the small place, under half their width.
        assertTrue(view("pptLayout").getWidth() < width / 2);
        view("iv_ppt_video_change").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, view("tv_only_video_tips").getVisibility());
        assertEquals(width, view("pptLayout").getWidth());

        // landscape: the chat goes to a side panel that opens and closes; back turns to portrait
        view("iv_landscape_screen").performClick();
        // Only the requested orientation changes here; rotate() then applies the new
        // configuration.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        rotate("land");
        assertEquals(View.GONE, view("chat_system_ui").getVisibility());
        assertEquals(View.VISIBLE, view("ll_btns_land").getVisibility());
        view("iv_openchat_content").performClick();
        assertEquals(View.VISIBLE, view("chat_system_ui_land").getVisibility());
        // neither the user nor the teacher swaps slides and video while the side panel is open
        view("iv_ppt_video_change_land").performClick();
        assertEquals("暂时不支持横屏下有聊天切换功能！", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        activity.videoPositionChange(1);
        assertEquals("暂时不支持横屏下有聊天切换功能！", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, view("tv_only_video_tips").getVisibility());
        view("iv_close_land_chat").performClick();
        assertEquals(View.GONE, view("chat_system_ui_land").getVisibility());
        // With the panel closed the teacher's change takes effect: 1 shows the video-only tip and
        // 0 removes it.
        activity.videoPositionChange(1);
        assertEquals(View.VISIBLE, view("tv_only_video_tips").getVisibility());
        activity.videoPositionChange(0);
        assertEquals(View.GONE, view("tv_only_video_tips").getVisibility());
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // In landscape, back asks for portrait instead of leaving.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        rotate("port");
        assertEquals(View.VISIBLE, view("chat_system_ui").getVisibility());

        // off Wi-Fi the class pauses behind a notice until the user goes on
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(view("rl_btn_play").isShown());
        view("rl_btn_play").performClick();
        assertFalse(view("rl_btn_play").isShown());
        leave();
    }

    private void rotate(String orientation) {
        // Switches the resource qualifiers and hands the new configuration to the activity, since
        // requesting an orientation does not change it here. The idle then runs any work this
        // posts.
        RuntimeEnvironment.setQualifiers(orientation);
        activity.onConfigurationChanged(activity.getResources().getConfiguration());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void kickedOffDialogStaysUntilTheUserChooses() {
        // The kick-off comes 300 ms after entering.
        activity = enter(app, "room_muted", false, "300");
        waitFor(() -> shownWith("tv_enter_roomagain") != null);
        Dialog kicked = shownWith("tv_enter_roomagain");
        // Back leaves the dialog showing; only a choice closes it.
        kicked.onBackPressed();
        assertTrue(kicked.isShowing());
        kicked.findViewById(ResourcesUtils.getId(app, "ll_exit_room")).performClick();
        waitFor(() -> activity.isFinishing());
    }
}
