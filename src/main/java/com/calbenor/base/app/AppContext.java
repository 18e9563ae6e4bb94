/*
 * Static holder for the application Context, a main-looper Handler with post and remove helpers,
 * and flags for activity, readiness and debug options. init must run before getAppContext returns
 * non-null. The three debug values are loaded from SpUtil by loadDebugSettings, and each setter
 * writes its value back.
 */
package com.calbenor.base.app;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.calbenor.base.util.SpUtil;
import com.calbenor.base.util.TimeUtils;

public class AppContext {

    private static boolean debugEnabled = false;
    private static boolean debugViewOpen = false;
    private static String debugFilterTag;

    private static Context appContext = null;
    /**
     * Created when the class loads and bound to the main looper, so runnables posted from any
     * thread run on the main thread.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    private static boolean active = true;
    private static boolean ready = false;

    /**
     * getAppContext returns null until this runs. It also loads the package info and screen size
     * into PrefsStore and records the launch time as elapsed realtime.
     */
    public static void init(Context ctx) {
        //保存context
        appContext = ctx;
        PrefsStore.init();
        // 记录启动时间
        AppSettings.setLastLaunchTime(TimeUtils.elapsedRealtime());
    }

    public static void loadDebugSettings() {
        // Missing keys give false, false and an empty tag.
        debugEnabled = SpUtil.getBoolean("is_debug", Boolean.valueOf(false));
        debugViewOpen = SpUtil.getBoolean("debug_view_open", Boolean.valueOf(false));
        debugFilterTag = SpUtil.getString("debug_filter_tag", "");
    }

    public static boolean isReady() {
        return ready;
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static Handler getMainHandler() {
        return mainHandler;
    }

    public static void postToMain(Runnable runnable) {
        mainHandler.post(runnable);
    }

    public static void postToMainDelayed(Runnable runnable, long delay) {
        mainHandler.postDelayed(runnable, delay);
    }

    /**
     * Removes only pending posts of this exact Runnable instance.
     */
    public static void removeFromMain(Runnable runnable) {
        mainHandler.removeCallbacks(runnable);
    }

    public static boolean isActive() {
        return active;
    }

    public static void setActive(boolean active) {
        AppContext.active = active;
    }

    public static boolean isDebug() {
        return debugEnabled;
    }

    /**
     * Updates the in-memory flag and the stored value, so a later loadDebugSettings after a
     * restart restores it.
     */
    public static void setDebug(boolean enabled) {
        debugEnabled = enabled;
        SpUtil.putBoolean("is_debug", Boolean.valueOf(enabled));
    }

    public static boolean isDebugViewOpen() {
        return debugViewOpen;
    }

    public static void setDebugViewOpen(boolean debugView) {
        debugViewOpen = debugView;
        SpUtil.putBoolean("debug_view_open", Boolean.valueOf(debugViewOpen));
    }

    public static String getDebugFilterTag() {
        return debugFilterTag;
    }

    public static void setDebugFilterTag(String tag) {
        debugFilterTag = tag;
        SpUtil.putString("debug_filter_tag", debugFilterTag);
    }

    /**
     * Registers on the queue of the calling thread's Looper, so it must be called from a thread
     * that has one, such as the main thread.
     */
    public static void runWhenIdle(Runnable task) {
        Looper.myQueue().addIdleHandler(() -> {
            task.run();
            return false; //返回false表示不要再次执行该任务
        });
    }
}
