package com.lanberio.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** One thread that runs its tasks in order (playback file handling, engine stop). */
public class ThreadSingle {
    private static final ThreadSingle INSTANCE = new ThreadSingle();
    private final ExecutorService thread = Executors.newSingleThreadExecutor();

    public static ThreadSingle getInstance() {
        return INSTANCE;
    }

    public void execute(Runnable r) {
        thread.execute(r);
    }
}
