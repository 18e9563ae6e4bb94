/*
 * Measures the Java heap and sends the figures as a CrashEvent of type "ram" through
 * AnalyticsReporter, tagged with a page name, the elapsed time since the launch mark, the
 * referring page and action, and a feed count. On API 23 and above it also merges the
 * Debug.MemoryInfo stats into the same argument map. Home-page reports are sent only after a
 * "launch" report has run, and they run on WorkThreadPool. The reporting flag makes a call that
 * arrives while another report is still being built return without doing anything.
 */
package com.calbenor.android.ui.ugc.action;

import android.os.Build;
import android.os.Debug;

import com.calbenor.base.analytics.AnalyticsManager;
import com.calbenor.base.analytics.AnalyticsReporter;
import com.calbenor.base.analytics.AnalyticsUtils;
import com.calbenor.base.analytics.event.CrashEvent;
import com.calbenor.base.util.thread.WorkThreadPool;

import java.util.HashMap;
import java.util.Map;

public class MemoryReporter {
    /**
     * Zero means no launch mark yet; ensureStartTime fills it lazily so the elapsed time is never
     * measured from the epoch.
     */
    private static long launchTime = 0;
    private static boolean launchReported = false;

    public static void markLaunchTime() {
        launchTime = System.currentTimeMillis();
    }

    private static void ensureStartTime() {
        if (launchTime == 0) {
            markLaunchTime();
        }
    }

    /**
     * Does nothing until reportMemory has been called with page "launch", so the home figure
     * always follows a launch figure.
     */
    public static void reportHomeMemory(final int feedCount) {
        if (launchReported) {
            WorkThreadPool.execute(() -> reportMemory("home", feedCount));
        }
    }

    private static boolean reporting = false;

    public static void reportMemory(String page, int feedCount) {
        // Drops overlapping calls instead of queuing them, so a home report posted to the worker
        // pool while the launch report is running is lost.
        if (reporting) {
            return;
        }
        reporting = true;
        if ("launch".equals(page)) {
            launchReported = true;
        }
        ensureStartTime();
        // Bytes are converted to megabytes, for example 268435456 / 1048576 = 256.0.
        float maxRam = (float) (Runtime.getRuntime().maxMemory() * 1.0 / (1024 * 1024));
        float totalRam = (float) (Runtime.getRuntime().totalMemory() * 1.0 / (1024 * 1024));
        float freeRam = (float) (Runtime.getRuntime().freeMemory() * 1.0 / (1024 * 1024));
        CrashEvent crashEvent = new CrashEvent();
        crashEvent.setType("ram");
        crashEvent.setPage(page);
        // When markLaunchTime was never called, ensureStartTime has just set launchTime to now, so
        // this value is close to 0.
        crashEvent.setTs(String.valueOf(System.currentTimeMillis() - launchTime));
        Map<String, String> args = new HashMap<>();
        args.put("max_ram", String.valueOf(maxRam));
        args.put("total_ram", String.valueOf(totalRam));
        args.put("free_ram", String.valueOf(freeRam));
        // Heap still obtainable before the limit is reached: with max 256, total 100 and free 20,
        // may_use is 176 and used_ram is 80.
        args.put("may_use", String.valueOf(maxRam - totalRam + freeRam));
        args.put("used_ram", String.valueOf(totalRam - freeRam));
        args.put("refer_page", AnalyticsUtils.getReferPage());
        args.put("refer_action", AnalyticsManager.getInstance().getProperty("refer_action"));
        args.put("feed_count", String.valueOf(feedCount));

        // fill more detailed info
        if (Build.VERSION.SDK_INT >= 23) {
            Debug.MemoryInfo memoryInfo = new Debug.MemoryInfo();
            Debug.getMemoryInfo(memoryInfo);
            args.putAll(memoryInfo.getMemoryStats());
        }

        crashEvent.addArgs(args);
        AnalyticsReporter.reportClick(crashEvent);
        reporting = false;
    }
}
