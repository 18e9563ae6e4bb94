/*
 * Lazily creates one background HandlerThread named "LogSend" at maximum priority. Runnables
 * passed to post and postDelayed run one at a time on it, in queue order. The enabled flag is only
 * stored and returned here.
 */
package com.calbenor.base.analytics.manager;

import android.os.Handler;
import android.os.HandlerThread;

public class LogSender {
    private Handler handler = null;
    private boolean enabled = false;
    private static LogSender instance = null;

    private LogSender() {
        HandlerThread thread = new HandlerThread("LogSend",
                Thread.MAX_PRIORITY);
        thread.start();
        // The thread is started first because getLooper waits until the thread's looper exists.
        handler = new Handler(thread.getLooper());
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public static LogSender getInstance() {
        if (instance == null) {
            synchronized (LogSender.class) {
                if (instance == null) {
                    instance = new LogSender();
                }
            }
        }
        return instance;
    }

    /**
     * Returns the Handler result, which is false when the message could not be queued.
     */
    public boolean postDelayed(Runnable r, long delayMS) {
        return handler.postDelayed(r, delayMS);
    }

    public boolean post(Runnable r) {
        return handler.post(r);
    }
}
