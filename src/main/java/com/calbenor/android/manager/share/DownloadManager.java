/*
 * Process-wide singleton that runs DownloadTask instances on a cached thread pool and decides what
 * happens whenever a task reports a state. Each task calls onTaskFinished for progress, success
 * and failure. A failed task is re-run after a delay, up to three times; otherwise the task leaves
 * the list once it is no longer downloading, and its listener callback is posted to the main
 * thread.
 */
package com.calbenor.android.manager.share;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.calbenor.base.util.thread.HandlerScheduler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadManager {
    private List<DownloadTask> tasks;

    private ExecutorService executor;

    private Handler mainHandler;

    private static DownloadManager instance = null;

    private DownloadManager() {
        init();
    }

    private void init() {
        executor = Executors.newCachedThreadPool();

        tasks = new ArrayList<>();

        mainHandler = new Handler(Looper.getMainLooper());

        retryCounts = new HashMap<>();
    }

    public static DownloadManager getInstance() {
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    instance = new DownloadManager();
                }
            }
        }
        return instance;
    }

    private synchronized void removeTask(DownloadTask task) {

        tasks.remove(task);
    }

    private int activeCount = 0;
    /**
     * Attempt counts keyed by task object; entries are only added or raised here, so one task
     * keeps its count across all its retries.
     */
    private HashMap<DownloadTask, Integer> retryCounts;

    public static void log(String s) {
        Log.i("SimpleDownload", s);
    }

    /**
     * Example: the first failure finds no entry, so count is 0; it schedules a re-run in 3 s and
     * stores 1. The fourth failure sees 3, skips retrying, removes the task and posts the failure
     * callback. Progress reports also take the else branch but keep the task, because
     * isDownloading is true for status 2.
     */
    public void onTaskFinished(Runnable runnable, final DownloadTask task) {
        Integer count = retryCounts.get(task);
        if (count == null) {
            count = 0;
        }

        // 失败时最多重试 3 次，每次延迟 3 秒
        if (task.isFailed() && count < 3) {
            log("download error, retry time:" + count);
            HandlerScheduler.getInstance().postDelayed(new Runnable() {
                @Override
                public void run() {
                    executor.execute(task);
                }
            }, 3000);
            retryCounts.put(task, count + 1);
        } else {
            if (!task.isDownloading()) {
                removeTask(task);
            }

            mainHandler.post(runnable);
        }
    }
}
