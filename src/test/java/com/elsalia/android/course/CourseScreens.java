package com.elsalia.android.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.elsalia.android.AppScreens;
import com.elsalia.android.fenzi_core.http.RequestListener;
import com.elsalia.android.http.FenziRequest;
import com.elsalia.android.login.LoginManager;
import com.elsalia.android.login.bean.LoginResponse;

import java.time.Duration;

/**
 * The screens of one course test: the stand-in server, a user signed in as the guest (through the
 * app's own request and LoginManager, as the login screen does), each screen opened from the
 * intent the app started, all closed at the end.
 */
public final class CourseScreens extends AppScreens {

    public CourseScreens() {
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

    /** The intent of the screen that the given one started last. */
    public static Intent started(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started by " + from.getClass().getSimpleName(), intent);
        return intent;
    }

    /** Lets pending layout and clicks run. */
    public static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Waits until the screen has the list (a pager's page, made once the server answered), then its rows. */
    public static RecyclerView filled(Activity screen, int listId, int rows) {
        waitFor(() -> screen.findViewById(listId) != null);
        return filled(screen.findViewById(listId), rows);
    }

    /** Waits until the list shows rows (the server's answer came and the rows were laid out). */
    public static RecyclerView filled(RecyclerView list, int rows) {
        waitFor(() -> list.getAdapter() != null && list.getChildCount() >= rows);
        return list;
    }
}
