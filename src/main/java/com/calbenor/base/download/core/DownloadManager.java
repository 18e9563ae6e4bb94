/*
 * Runs a process-wide download queue with at most five active downloads. enqueue builds a
 * DownloadInfo, stores it through TaskInfoDao and schedules a DownloadTask on a cached pool. Each
 * task reports status changes to taskListener. That listener posts callbacks to registered
 * DownloadStateListener objects via AppContext.postToMain and, on end states, deletes the record,
 * drops the task and can start waiting ones. Storage and scheduling each run on their own
 * single-thread executor.
 */
package com.calbenor.base.download.core;

import android.util.Log;

import com.calbenor.base.app.AppContext;
import com.calbenor.base.download.db.DownloadDbHelper;
import com.calbenor.base.download.db.TaskInfoDao;
import com.calbenor.base.download.listener.DownloadStateListener;
import com.calbenor.base.download.listener.ListenerDispatcher;
import com.calbenor.base.download.model.DownloadInfo;
import com.calbenor.base.download.model.DownloadRequest;
import com.calbenor.base.util.CollectionUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class DownloadManager {

    private static final DownloadManager INSTANCE = new DownloadManager();
    private ListenerDispatcher<DownloadStateListener> store = new ListenerDispatcher<>();
    /**
     * Called from DownloadTask.setStatus, usually on a taskPool thread; status codes follow
     * DownloadInfo, from 0 waiting to 6 stopped.
     */
    private DownloadTask.TaskListener taskListener = info -> {
        switch (info.status) {
            case 0:
                AppContext.postToMain(() -> store.dispatch(listener -> listener.onPending(info)));
                break;
            case 1:
                AppContext.postToMain(() -> store.dispatch(listener -> listener.onStart(info)));
                break;
            case 2:
                AppContext.postToMain(() -> store.dispatch(listener -> listener.onProgress(info)));
                // This queues one database update per 1024-byte read.
                updateInfo(info);
                break;
            case 3:
                AppContext.postToMain(() -> store.dispatch(listener -> listener.onCancel(info)));
                break;
            case 4:
                AppContext.postToMain(() -> store.dispatch(listener -> listener.onSuccess(info)));
                deleteInfo(info);
                // takeTask is queued on the schedule thread before startWaitingTasks, so the
                // finished task is already gone when slots are counted: with five active,
                // countActive sees four.
                takeTask(info.request.url, null);
                startWaitingTasks();
                break;
            case 5:
                AppContext.postToMain(() -> store.dispatch(listener -> listener.onFailure(info)));
                deleteInfo(info);
                // With the .temp file gone, a later enqueue of the same request starts from byte
                // 0.
                deleteTempFile(info);
                takeTask(info.request.url, null);
                startWaitingTasks();
                break;
            case 6:
                AppContext.postToMain(() -> store.dispatch(listener -> listener.onError(info)));
                deleteInfo(info);
                deleteTempFile(info);
                takeTask(info.request.url, null);
                break;
        }
    };
    /**
     * CopyOnWriteArrayList lets getTaskStatus and removeTask iterate a snapshot on the caller's
     * thread while scheduleExecutor adds and removes tasks.
     */
    private List<DownloadTask> tasks = new CopyOnWriteArrayList<>();
    // Tasks handed to taskPool. Used only on scheduleExecutor.
    private final Set<DownloadTask> submitted = new HashSet<>();
    private TaskInfoDao dao;
    //下载线程池
    private Executor taskPool;
    //数据库操作线程池
    private Executor dbExecutor;
    /**
     * Single thread, so scheduling steps run one at a time in queue order, which keeps countActive
     * checks and submitted updates in step.
     */
    private Executor scheduleExecutor;

    private DownloadManager() {
        DownloadDbHelper dbHelper = new DownloadDbHelper(AppContext.getAppContext());
        dao = new TaskInfoDao(dbHelper);
        taskPool = Executors.newCachedThreadPool();
        dbExecutor = Executors.newSingleThreadExecutor();
        scheduleExecutor = Executors.newSingleThreadExecutor();
    }

    public static DownloadManager getInstance() {
        return INSTANCE;
    }

    //下载任务入队
    public void enqueue(DownloadRequest request) {
        // createInfo runs on the caller's thread and reads the current .temp length as the resume
        // offset.
        DownloadInfo info = createInfo(request);
        insertInfo(info);
        startTask(info);
    }

    //取消下载
    public void cancel(String url) {
        if (CollectionUtils.isEmpty(url)) {
            return;
        }

        // The task leaves tasks and submitted first, so a waiting one is never started; a running
        // one sees status 3 at its next read and reports onCancel.
        takeTask(url, task -> {
            if (task != null)
                task.cancel();
        });
    }

    //移除任务并返回其状态
    public int removeTask(String url) {
        // Runs on the caller's thread, removes only the first task whose URL matches and leaves
        // submitted unchanged; returns -1 when none matches.
        Iterator<DownloadTask> iterator = tasks.iterator();
        while (iterator.hasNext()) {
            DownloadTask task = iterator.next();
            if (task.getInfo() != null && task.getInfo().request != null && task.getInfo().request.url.equals(url)) {
                tasks.remove(task);
                return task.getInfo().status;
            }
        }
        return -1;
    }

    public int getTaskStatus(String url) {
        // Same match as removeTask, but the task stays in the list. Returns -1 when none matches.
        for (DownloadTask task : tasks) {
            if (task.getInfo() != null && task.getInfo().request != null && task.getInfo().request.url.equals(url)) {
                return task.getInfo().status;
            }
        }
        return -1;
    }

    public void addListener(DownloadStateListener listener) {
        store.register(listener);
    }

    public void removeListener(DownloadStateListener listener) {
        store.unregister(listener);
    }

    //移除全部监听
    public void clearRecords() {
        store.clearAll();
    }

    private void insertInfo(DownloadInfo info) {
        // Insert, update and delete all share dbExecutor, so they reach the DAO in the order they
        // were queued.
        dbExecutor.execute(() -> dao.insertTask(info));
    }

    private void updateInfo(DownloadInfo info) {
        dbExecutor.execute(() -> dao.updateTask(info));
    }

    private void deleteInfo(DownloadInfo info) {
        dbExecutor.execute(() -> dao.deleteTask(info.request.url));
    }

    private void startTask(DownloadInfo info) {
        scheduleExecutor.execute(() -> {
            DownloadTask task = new DownloadTask(info, taskListener);
            task.setStatus(0);
            tasks.add(task);

            // At most 5 downloads submitted or in statuses 1 or 2. Others stay at status 0 until
            // startWaitingTasks picks them up.
            if (countActive() < 5) {
                submitted.add(task);
                taskPool.execute(task);
            }
        });
    }

    /**
     * With a callback, only the first match is removed and passed on, or null when none matches;
     * without one, every task with that URL is removed. An empty url matches nothing.
     */
    private void takeTask(final String url, final Callback callback) {
        scheduleExecutor.execute(() -> {
            Iterator<DownloadTask> iterator = tasks.iterator();
            while (iterator.hasNext()) {
                DownloadTask task = iterator.next();
                if (task.getInfo() != null && task.getInfo().request != null
                        && !CollectionUtils.isEmpty(url)
                        && url.equals(task.getInfo().request.url)) {
                    tasks.remove(task);
                    submitted.remove(task);
                    if (callback != null) {
                        callback.onResult(task);
                        return;
                    }
                }
            }

            if (callback != null) {
                callback.onResult(null);
            }
        });
    }

    //遍历下载列表 开始排队任务
    private void startWaitingTasks() {
        scheduleExecutor.execute(() -> {
            for (DownloadTask task : tasks) {
                // Insertion order means the oldest waiting tasks fill free slots first;
                // countActive is rechecked after each submit.
                if (task.getInfo() != null && task.getInfo().status == 0 && !submitted.contains(task) && countActive() < 5) {
                    submitted.add(task);
                    taskPool.execute(task);
                }
            }
        });
    }

    //删除临时缓存文件
    private void deleteTempFile(final DownloadInfo info) {
        scheduleExecutor.execute(() -> {
            String path = info.request.filePath + ".temp";
            boolean isDeleted = new File(path).delete();
            Log.d("DownloadManager", "del:" + isDeleted);
        });
    }

    //获取正在下载的个数
    private int countActive() {
        // A submitted status-0 task counts because the pool may not have run it yet; otherwise
        // startWaitingTasks could submit more than five before any of them reaches status 1.
        int count = 0;
        for (DownloadTask task : tasks) {
            if (task.getInfo() != null && (task.getInfo().status == 2
                    || task.getInfo().status == 1
                    || (task.getInfo().status == 0 && submitted.contains(task))))
                count++;
        }

        return count;
    }

    private DownloadInfo createInfo(DownloadRequest request) {
        final File downloadTemp = new File(request.filePath + ".temp");
        DownloadInfo info = new DownloadInfo();
        info.status = 0;
        // Example: a 4096-byte file at filePath + ".temp" sets downloadedBytes to 4096, and the
        // task then requests bytes 4096 onward; with no such file the download starts at 0.
        request.downloadedBytes = downloadTemp.exists() ? downloadTemp.length() : 0;
        info.request = request;
        return info;
    }

    //回调接口
    public interface Callback {
        void onResult(DownloadTask task);
    }
}
