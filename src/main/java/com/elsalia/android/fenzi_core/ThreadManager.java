/*
 * Process-wide singleton that runs Runnables on a cached thread pool. Idle threads are reused, and
 * a new thread is created whenever all threads are busy, with no upper bound.
 */
package com.elsalia.android.fenzi_core;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadManager {

    private static final ThreadManager mInstance = new ThreadManager();

    private final ExecutorService mExecutor = Executors.newCachedThreadPool();

    public static ThreadManager getInstance() {
        return mInstance;
    }

    public void execute(Runnable runnable) {
        mExecutor.execute(runnable);
    }
}
