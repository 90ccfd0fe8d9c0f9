package com.elsalia.android;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.elsalia.android.login.LoginActivity;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The screens of one test of the sign-in, home and user centre jobs: the app started as a user
 * starts it, each screen it opens followed as a device would, all closed at the end.
 */
public class AppScreens {
    private final List<ActivityController<? extends Activity>> controllers = new ArrayList<>();

    public AppScreens() {
        TestHost.setUp(RuntimeEnvironment.getApplication());
    }

    /** Starts the launcher activity (MainActivity). */
    public MainActivity start() {
        return open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    /** Starts the screen of the intent, as the app's startActivity would. */
    public <T extends Activity> T open(Intent intent) {
        return this.<T>controller(intent).get();
    }

    @SuppressWarnings("unchecked")
    public <T extends Activity> ActivityController<T> controller(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
            controllers.add(controller);
            // the first frame: the screen is laid out (a pager's pages made) as it shows
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return controller;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Opens the screen that the given one started last. */
    public <T extends Activity> T next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started by " + from.getClass().getSimpleName(), intent);
        return open(intent);
    }

    /** Opens the login screen MainActivity started and signs in as a guest. */
    public void signInAsGuest(MainActivity main) {
        LoginActivity login = next(main);
        View guest = login.findViewById(R.id.tv_login_guest);
        waitFor(() -> guest.getVisibility() == View.VISIBLE);
        guest.performClick();
        waitFor(login::isFinishing);
    }

    /** Runs the main looper (and its clock) until the condition holds. */
    public static void waitFor(BooleanSupplier condition) {
        TestHost.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return condition.getAsBoolean();
        }, 10000);
    }

    /** The texts a list shows, row by row (or each child of a container). */
    public static List<String> rows(ViewGroup list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(String.join("|", texts(list.getChildAt(i))));
        }
        return rows;
    }

    /** The texts of a view and the views in it, in order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) return texts;
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    /** Closes every screen (the fragments leave the event bus) and what lives on between tests. */
    public void close() {
        for (int i = controllers.size() - 1; i >= 0; i--) {
            if (!controllers.get(i).get().isDestroyed()) controllers.get(i).pause().stop().destroy();
        }
        EventBus.getDefault().removeAllStickyEvents();
        Glide.tearDown();
    }
}
