/*
 * Lazily created singleton that owns one background HandlerThread named "ScheduledTask" and
 * exposes post and postDelayed on its Handler, so every submitted Runnable runs serially on that
 * one thread.
 */
package com.calbenor.base.util.thread;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * 类说明：自定义定时任务调度类
 */
public class HandlerScheduler {

    private Handler handler;
    private static HandlerScheduler instance = null;

    private HandlerScheduler() {
        HandlerThread mThread = new HandlerThread("ScheduledTask");
        mThread.start();
        handler = new Handler(mThread.getLooper());
    }

    public static HandlerScheduler getInstance() {
        if (instance == null) {
            synchronized (HandlerScheduler.class) {
                if (instance == null) {
                    instance = new HandlerScheduler();
                }
            }
        }
        return instance;
    }

    public boolean postDelayed(Runnable runnable, long delayTimeMills){
        // Returns the Handler's result; false means the runnable was not queued.
        return handler.postDelayed(runnable, delayTimeMills);
    }

    public boolean post(Runnable runnable) {
        return  handler.post(runnable);
    }
}
