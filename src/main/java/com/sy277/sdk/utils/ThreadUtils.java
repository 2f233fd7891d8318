/*
 * Two shared dispatchers: runOnUiThread posts to the main looper, and runOnIOThread runs work on a
 * background pool.
 */
package com.sy277.sdk.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadUtils {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A cached pool starts threads as tasks arrive and reuses idle ones.
     */
    private static final ExecutorService ioExecutor = Executors.newCachedThreadPool();

    public static void runOnUiThread(Runnable runnable) {
        mainHandler.post(runnable);
    }

    public static void runOnIOThread(Runnable runnable) {
        ioExecutor.execute(runnable);
    }
}
