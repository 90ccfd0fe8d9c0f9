package com.elsalia.android;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.elsalia.stub.StubServer;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/**
 * The host set-up of the tests and of the start: the stand-in server runs once a process, the
 * app's settings (string resources named setting_*, stored under their short name in the
 * "settings" preferences) point at it, and Retrofit/OkHttp take their Android platform so that
 * callbacks arrive on the main thread as on a device.
 */
public final class TestHost {
    private TestHost() {
    }

    public static StubServer server() {
        try {
            return StubServer.start(Integer.getInteger("stub.port", 0));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static void setUp(Context context) {
        System.setProperty("java.vm.name", "Dalvik");
        String base = server().base();
        SharedPreferences.Editor settings = context.getSharedPreferences("settings", Context.MODE_PRIVATE).edit();
        for (Field f : R.string.class.getFields()) {
            if (!f.getName().startsWith("setting_")) continue;
            String value = context.getString(context.getResources().getIdentifier(f.getName(), "string", context.getPackageName()));
            settings.putString(f.getName().substring("setting_".length()), value.replace("http://127.0.0.1:8089/", base));
        }
        settings.commit();
    }

    /** Runs the main looper for a while, letting network answers come in. */
    public static void idleFor(long ms) {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Runs the main looper until the condition holds (network answers come in on other threads). */
    public static void idleUntil(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
