package com.elsalia.android.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.elsalia.android.TestHost;
import com.elsalia.android.fenzi_core.http.RequestListener;
import com.elsalia.android.http.FenziRequest;
import com.elsalia.android.login.LoginManager;
import com.elsalia.android.login.bean.LoginResponse;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The screens of one course test: the stand-in server, a user signed in as the guest (through the
 * app's own request and LoginManager, as the login screen does), each screen opened from the
 * intent the app started, all closed at the end.
 */
public final class CourseScreens {
    private final List<ActivityController<? extends Activity>> controllers = new ArrayList<>();

    public CourseScreens() {
        TestHost.setUp(RuntimeEnvironment.getApplication());
        final LoginResponse[] answer = new LoginResponse[1];
        FenziRequest.getInstance().guestLogin(new RequestListener<LoginResponse>() {
            @Override
            public void onResponse(LoginResponse response) {
                answer[0] = response;
            }

            @Override
            public void onFailure(Throwable t) {
                throw new AssertionError(t);
            }
        });
        waitFor(() -> answer[0] != null);
        LoginManager.login(answer[0]);
        assertEquals(true, LoginManager.isLogin());
    }

    @SuppressWarnings("unchecked")
    public <T extends Activity> T open(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
            controllers.add(controller);
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The intent of the screen that the given one started last. */
    public static Intent started(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started by " + from.getClass().getSimpleName(), intent);
        return intent;
    }

    /** Runs the main looper (and its clock) until the condition holds. */
    public static void waitFor(BooleanSupplier condition) {
        TestHost.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return condition.getAsBoolean();
        }, 10000);
    }

    /** Lets pending layout and clicks run. */
    public static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The visible texts of each row of a list (or of each child of a container), joined by "|". */
    public static List<String> rows(ViewGroup list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(String.join("|", texts(list.getChildAt(i))));
        }
        return rows;
    }

    /** The texts of a view and the visible views in it, in order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) return texts;
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    /** Waits until the list shows rows (the server's answer came and the rows were laid out). */
    public static RecyclerView filled(RecyclerView list, int rows) {
        waitFor(() -> list.getAdapter() != null && list.getChildCount() >= rows);
        return list;
    }

    public void close() {
        for (int i = controllers.size() - 1; i >= 0; i--) {
            if (!controllers.get(i).get().isDestroyed()) controllers.get(i).pause().stop().destroy();
        }
        EventBus.getDefault().removeAllStickyEvents();
        Glide.tearDown();
    }
}
