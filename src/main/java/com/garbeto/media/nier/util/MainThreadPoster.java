/*
 * Runs Runnables on the main thread by posting them, at once or after a delay in milliseconds,
 * through one static Handler that is created on first use.
 */
package com.garbeto.media.nier.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Handler处理方式
 */
public class MainThreadPoster {
    private static Handler handler;
    public static void post(Runnable r) {
        ensureHandler();
        handler.post(r);
    }

    public static void postDelayed(Runnable r, int delay) {
        ensureHandler();
        handler.postDelayed(r, delay);
    }

    private static void ensureHandler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
    }
}
