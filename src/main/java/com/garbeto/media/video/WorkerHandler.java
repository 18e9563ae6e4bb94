/*
 * Creates its HandlerThread lazily on the first get; the lock makes concurrent first callers share
 * one thread, and nothing here ever quits it.
 */
package com.garbeto.media.video;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * One background thread for the renderers' slow work, such as preparing a player.
 */
public class WorkerHandler {
    private static Handler handler;

    public static synchronized Handler get() {
        if (handler == null) {
            HandlerThread thread = new HandlerThread("LfMediaWorker");
            thread.start();
            handler = new Handler(thread.getLooper());
        }
        return handler;
    }
}
