package com.weldero.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elsalia.android.TestHost;
import com.lanberio.widget.PPTDraw.PPTPageView;
import com.weldero.ui.control.MessageDialog;
import com.weldero.ui.control.question_answer.ChooseAnswerDialog;
import com.weldero.ui.control.question_answer.ChooseAnswerResultDialog;
import com.weldero.utils.ResourcesUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The live class of room_live (stubs/data/rooms.json) with the stand-in engine. */
@RunWith(RobolectricTestRunner.class)
public class LivePlayActivityTest {
    private Application app;
    private LivePlayActivity activity;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        TestHost.setUp(app);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
    }

    /**
     * Opens the room as the URL entry screen opens a live room (video: the room's "video"); the
     * engine kicks the user off after kickoffMs ("": never).
     */
    static LivePlayActivity enter(Application app, String roomId, boolean video, String kickoffMs) {
        app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putString("engine_kickoff", kickoffMs).commit();
        Intent intent = new Intent(app, LivePlayActivity.class)
                .putExtra("cose_url", TestHost.server().base() + "api/room/entry?roomId=" + roomId + "&uid=u_tom&nickname=Tom")
                .putExtra("nickname", "Tom")
                .putExtra("video", video);
        return Robolectric.buildActivity(LivePlayActivity.class, intent).setup().get();
    }

    @SuppressWarnings("unchecked")
    static <T extends View> T view(View root, String name) {
        View v = root.findViewById(ResourcesUtils.getId(root.getContext(), name));
        assertNotNull(name, v);
        return (T) v;
    }

    private <T extends View> T view(String name) {
        return view(activity.getWindow().getDecorView(), name);
    }

    private static void waitFor(java.util.function.BooleanSupplier condition) {
        TestHost.idleUntil(condition, 15000);
    }

    /** The lines the chat list shows now. */
    static List<String> chatLines(View list) {
        RecyclerView rv = view(list, "rv_chat_view");
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            lines.add(((TextView) view(rv.getChildAt(i), "info")).getText().toString());
        }
        return lines;
    }

    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Types a line in the chat input dialog and taps send. */
    static MessageDialog send(View chatInput, String text) {
        view(chatInput, "ll_chat_container").performClick();
        MessageDialog dialog = (MessageDialog) shown(MessageDialog.class);
        ((EditText) dialog.findViewById(ResourcesUtils.getId(dialog.getContext(), "inputMsg"))).setText(text);
        dialog.findViewById(ResourcesUtils.getId(dialog.getContext(), "sendMsg")).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void liveClass() {
        activity = enter(app, "room_live", true, "");
        View chat = view("chat_system_ui");
        View input = view("chat_input_ui");

        // the room: its slide, its announcement, its online count, the teacher's first line
        PPTPageView page = find(view("pptLayout"), PPTPageView.class);
        waitFor(() -> page.getDrawable() != null);
        TextView announcement = view("tv_broad_cast_content");
        waitFor(() -> "今晚讲数列的通项公式，请准备好纸笔".equals(announcement.getText().toString()));
        assertEquals(View.VISIBLE, view("broadcat").getVisibility());
        TextView count = view("tv_people_counts");
        waitFor(() -> !count.getText().toString().isEmpty());
        assertTrue(count.getText().toString(), count.getText().toString().matches("3[67]"));
        waitFor(() -> chatLines(chat).contains("老师 t 王老师: 同学们好，我们开始上课"));

        // a vote opens its dialog and the answer goes to the room
        waitFor(() -> shown(ChooseAnswerDialog.class) != null);
        Dialog vote = shown(ChooseAnswerDialog.class);
        LinearLayout options = vote.findViewById(ResourcesUtils.getId(app, "ll_options"));
        assertEquals(4, options.getChildCount());
        options.getChildAt(1).performClick();
        vote.findViewById(ResourcesUtils.getId(app, "tv_submit")).performClick();
        assertFalse(vote.isShowing());

        // two lines typed and sent show in the chat list; an empty one is not sent
        MessageDialog dialog = send(input, "老师好，我是Tom");
        assertFalse(dialog.isShowing());
        waitFor(() -> chatLines(chat).contains("Tom: 老师好，我是Tom"));
        waitAbout(1100); // the room's chat rate: one line a second
        // the announcement leaves the chat's head (the online count) in sight
        assertTrue(view("chat_system_ui").getTop() >= view("broadcat").getBottom());
        send(input, "通项公式怎么推");
        waitFor(() -> chatLines(chat).contains("Tom: 通项公式怎么推"));
        int lines = chatLines(chat).size();
        dialog = send(input, "");
        assertTrue(dialog.isShowing());
        assertEquals("输入的内容不能为空!", toast());
        dialog.findViewById(ResourcesUtils.getId(app, "cancel")).performClick();
        assertEquals(lines, chatLines(chat).size());

        // raising a hand: the teacher opens the microphone
        view(input, "iv_raise_hand").performClick();
        waitFor(() -> ShadowToast.showedToast("您现在可以发言了"));

        // the teacher's video frames show (as bitmaps: no OpenGL ES here); audio only: the tip covers them
        waitFor(() -> view("iv_video_teacher").getVisibility() == View.VISIBLE
                && ((android.widget.ImageView) view("iv_video_teacher")).getDrawable() != null);
        assertEquals(View.VISIBLE, view("tv_video_teacher").getVisibility());
        waitAbout(100);
        assertEquals(view("tv_video_teacher").getTop(), view("iv_video_teacher").getTop());
        view("iv_audio_only").performClick();
        assertEquals(View.VISIBLE, view("ll_only_audio_tips_on_video_show").getVisibility());
        waitFor(() -> view("tv_video_teacher").getVisibility() == View.GONE);
        assertEquals(View.GONE, view("iv_video_teacher").getVisibility());

        // the vote's results at its end
        waitFor(() -> shown(ChooseAnswerResultDialog.class) != null);
        Dialog results = shown(ChooseAnswerResultDialog.class);
        LinearLayout rows = results.findViewById(ResourcesUtils.getId(app, "ll_results"));
        assertEquals("21人 68%", ((TextView) view(rows.getChildAt(1), "progress_bar")).getText().toString());
        assertEquals("我的答案: B", ((TextView) results.findViewById(ResourcesUtils.getId(app, "tv_my_answer"))).getText().toString());

        // back leaves the room
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        waitFor(() -> activity.isFinishing());

        // kicked off, the dialog offers to enter again or to leave
        activity = enter(app, "room_live", true, "500");
        waitFor(() -> shownWith("tv_enter_roomagain") != null);
        Dialog kicked = shownWith("tv_enter_roomagain");
        ShadowToast.reset();
        kicked.findViewById(ResourcesUtils.getId(app, "tv_enter_roomagain")).performClick();
        assertFalse(kicked.isShowing());
        waitFor(() -> ShadowToast.showedToast("连接成功"));
        waitFor(() -> shownWith("ll_exit_room") != null);
        shownWith("ll_exit_room").findViewById(ResourcesUtils.getId(app, "ll_exit_room")).performClick();
        waitFor(() -> activity.isFinishing());
    }

    /** Lets time pass (the room's and the screen's). */
    static void waitAbout(long ms) {
        long end = System.currentTimeMillis() + ms;
        TestHost.idleUntil(() -> System.currentTimeMillis() >= end, ms + 5000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The dialog of that type showing now, or null. */
    static Dialog shown(Class<? extends Dialog> type) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (type.isInstance(d) && d.isShowing()) return d;
        }
        return null;
    }

    /** The dialog showing now that holds the view of that name, or null. */
    static Dialog shownWith(String name) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(ResourcesUtils.getId(d.getContext(), name)) != null) return d;
        }
        return null;
    }
}
