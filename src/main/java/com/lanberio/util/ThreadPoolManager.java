package com.lanberio.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Runs the players' blocking engine calls off the main thread. */
public class ThreadPoolManager {
    private static final ThreadPoolManager INSTANCE = new ThreadPoolManager();
    private final ExecutorService pool = Executors.newCachedThreadPool();

    public static ThreadPoolManager getInstance() {
        return INSTANCE;
    }

    public void execute(Runnable r) {
        pool.execute(r);
    }
}
