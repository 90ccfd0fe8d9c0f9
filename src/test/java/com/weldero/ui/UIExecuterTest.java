/*
 * Checks that UIExecuter, when first created from a background thread, still runs the runnables it
 * is given on the main looper's thread.
 */
package com.weldero.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class UIExecuterTest {

    @Test
    public void firstUseFromANetworkThreadStillRunsOnTheMainThread() throws Exception {
        // Clearing the singleton makes getInstance build it on the background thread.
        UIExecuter.sIns = null;
        AtomicReference<Thread> ranOn = new AtomicReference<>();
        AtomicReference<Throwable> error = new AtomicReference<>();
        Thread network = new Thread(() -> {
            try {
                UIExecuter.getInstance().postRunable(() -> ranOn.set(Thread.currentThread()));
            } catch (Throwable t) {
                error.set(t);
            }
        });
        network.start();
        network.join();
        assertEquals(null, error.get());
        // Runs what was posted, so the runnable can record its thread.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Looper.getMainLooper().getThread(), ranOn.get());
    }
}
