/*
 * Runs a process-wide queue of upload tasks with at most five uploading at once, and tells
 * registered listeners about each change on the main thread. Every change to the task list and the
 * submitted set happens in jobs on one single-thread executor, so those jobs run one after another
 * in posting order. The tasks themselves run on a cached pool. Each task reports through
 * taskCallback: success removes the task, deletes its draft, saves the list and starts waiting
 * tasks, while failure keeps the task and starts waiting tasks. The list is stored as JSON of
 * UgcVideoInfo and is read back at construction when a user is logged in.
 */
package com.ali.android.record.bridge.upload.core;

import com.ali.android.record.bridge.upload.listener.UploadListener;
import com.ali.android.record.bridge.upload.bean.UgcVideoInfo;
import com.ali.android.record.bridge.upload.bean.UploadBean;
import com.ali.android.record.bridge.upload.task.UploadTask;
import com.ali.android.record.draft.DraftManager;
import com.ali.android.record.utils.MediaFileHelper;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.calbenor.base.account.ServiceRegistry;
import com.calbenor.base.app.AppContext;
import com.calbenor.base.app.StoragePaths;
import com.calbenor.base.util.CollectionUtils;
import com.calbenor.base.util.FileUtils;
import com.calbenor.base.widget.ListenerRegistry;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class UploadManager {
    /**
     * Created eagerly when the class loads, so the constructor's restore job is queued before any
     * caller can enqueue.
     */
    private static final UploadManager instance = new UploadManager();

    private Executor uploadExecutor;
    private Executor serialExecutor;

    private ListenerRegistry<UploadListener> listeners = new ListenerRegistry<>();

    /**
     * CopyOnWriteArrayList lets isUploading, getAllBeans and other readers outside the serial
     * executor iterate without locking while serial jobs add and remove.
     */
    private List<UploadTask> tasks = new CopyOnWriteArrayList<>();
    // tasks already handed to uploadExecutor; touched only from serial jobs
    private Set<UploadTask> submitted = new HashSet<>();
    /**
     * Every listener call is posted to the main thread, and every change to the list is posted to
     * serialExecutor, whatever thread the task reports from.
     */
    private UploadTask.StatusListener taskCallback = new UploadTask.StatusListener() {
        @Override
        public void onStatusChanged(UploadBean bean) {
            switch (bean.status) {
                case 0: // added
                    AppContext.postToMain(() -> {
                        listeners.dispatch(listener -> listener.onAdded(bean));
                    });
                    break;
                case 1: // started
                    AppContext.postToMain(() -> {
                        listeners.dispatch(listener -> listener.onStarted(bean));
                    });
                    break;
                case 2: // uploading
                    // The lambda reads bean.progress when it runs on the main thread, not when
                    // this callback fired, so several quick updates can all report the latest
                    // value.
                    AppContext.postToMain(() -> {
                        listeners.dispatch(listener -> listener.onProgress(bean.id, bean.progress));
                    });
                    break;
                case 3: // succeeded
                    AppContext.postToMain(() -> listeners.dispatch(listener -> listener.onSuccess(bean)));
                    ServiceRegistry.getUserManager().addUserCallback(null);
                    // Removal, draft deletion, saving and restarting run in this order in one
                    // serial job. onReady here is taskCallback's own, which queues saveTasks
                    // behind this job, so the saved list no longer holds the finished task.
                    serialExecutor.execute(() -> {
                        removeTask(bean.id);
                        DraftManager.deleteDraft(bean.ugcVideoInfo.workspace);
                        onReady();
                        startPending();
                    });
                    break;
                case 4: // failed
                    AppContext.postToMain(() -> {
                        listeners.dispatch(listener -> listener.onFailed(bean.id));
                    });
                    // A failed task stays in tasks at status 4, and countRunning no longer counts
                    // it, so its slot goes to a waiting task. startPending only picks status 0, so
                    // the failed task is not restarted here.
                    serialExecutor.execute(() -> {
                        startPending();
                    });
                    DraftManager.notifyDraftChanges();
                    break;
            }

        }

        @Override
        public void onReady() {
            serialExecutor.execute(() -> saveTasks());
        }
    };

    /**
     * File the upload task queue is saved to
     */
    private String taskListPath = StoragePaths.getFileRootDir() + "upload_task.list";

    public Executor getUploadExecutor() {
        return uploadExecutor;
    }

    private UploadManager() {
        serialExecutor = Executors.newSingleThreadExecutor();
        uploadExecutor = Executors.newCachedThreadPool();

        // Restore runs as the first serial job. Its enqueue calls post further jobs, which run
        // after any job posted before them.
        serialExecutor.execute(() -> restoreTasks());
    }

    public static UploadManager getInstance() {
        return instance;
    }

    public void addListener(UploadListener listener) {
        listeners.addListener(listener);
    }

    public void removeListener(UploadListener listener) {
        listeners.removeListener(listener);
    }

    /**
     * The workspace becomes the task id that cancel, isUploading and findTask match on. Enqueuing
     * one workspace twice gives two tasks with the same id, and lookups find the first. A task
     * starts at once only while countRunning is below 5; otherwise it waits for
     * startPending.
     */
    public void enqueue(UploadBean bean) {
        bean.id = bean.ugcVideoInfo.workspace;
        serialExecutor.execute(() -> {
            UploadTask task = new UploadTask(bean, taskCallback);
            tasks.add(task);
            notifyAdded(bean);
            // Checked inside the serial job, where the list and submitted set cannot change
            // underneath. With five tasks running, the new task stays at status 0, unsubmitted.
            if (countRunning() < 5) {
                submitted.add(task);
                uploadExecutor.execute(task);
            }
            DraftManager.notifyDraftChanges();
        });
    }

    public void cancel(String beanId) {
        serialExecutor.execute(() -> {
            // An unknown id does nothing and sends no onCancelled. A known task is removed before
            // it is told to cancel, and no waiting task is started here.
            UploadTask task = removeTask(beanId);
            if (task != null) {
                task.cancel();
                AppContext.postToMain(() -> {
                    listeners.dispatch(listener -> listener.onCancelled(beanId));
                });
            }
        });
    }

    public boolean hasTasks() {
        return !CollectionUtils.isEmpty(tasks);
    }

    public boolean isUploading(String workspace) {
        if (!CollectionUtils.isEmpty(workspace)) {
            List<UploadBean> list = getAllBeans();
            if (!CollectionUtils.isEmpty(list)) {
                for (UploadBean bean : list) {
                    if (workspace.equals(bean.id)) {
                        // Only the first task with this id decides: any status other than 4,
                        // including 3 before removal, counts as uploading.
                        return bean.status != 4;
                    }
                }
            }
        }
        return false;
    }

    public List<UploadBean> getAllBeans() {
        List<UploadBean> beans = new ArrayList<>();
        if(!CollectionUtils.isEmpty(tasks)){
            for(UploadTask task: tasks){
                beans.add(task.getUploadBean());
            }
        }
        return beans;
    }

    public int getTaskCount(){
        // Counts failed tasks too, since they stay in the list.
        return !CollectionUtils.isEmpty(tasks) ? tasks.size() : 0;
    }

    private UploadTask findTask(String beanId) {
        for (UploadTask task : tasks) {
            UploadBean bean = task.getUploadBean();
            if (bean.id.equals(beanId)) {
                return task;
            }
        }
        return null;
    }

    private UploadTask removeTask(String beanId) {
        UploadTask task = findTask(beanId);
        if (task != null) {
            tasks.remove(task);
            submitted.remove(task);
        }
        return task;
    }

    private void notifyAdded(UploadBean bean) {
        // Forces status 0, which startPending treats as waiting, so restored beans start again
        // from 0.
        bean.status = 0;
        AppContext.postToMain(() -> {
            listeners.dispatch(listener -> listener.onAdded(bean));
        });
    }

    private void saveTasks() {
        List<UgcVideoInfo> infos = new ArrayList<>();
        for (UploadTask task : tasks) {
            infos.add(task.getUploadBean().ugcVideoInfo);
        }

        // Writes the whole list each time, failed tasks included; an empty list writes an empty
        // JSON array.
        FileUtils.writeStringToFile(JSON.toJSONString(infos), taskListPath);
    }

    private void restoreTasks() {
        // Nothing is restored when no user is logged in, and the saved file is left as it is.
        if (ServiceRegistry.getUserManager().isLoggedIn()) {
            List<UgcVideoInfo> infos = null;
            String string = FileUtils.readString(taskListPath);
            try {
                // A parse failure leaves infos null, so nothing is restored.
                infos = JSON.parseArray(string, UgcVideoInfo.class);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (!CollectionUtils.isEmpty(infos)) {
                for (UgcVideoInfo info : infos) {
                    // invalid entries are only restored when their resource type passes the check
                    if (!UploadTask.isVideoInfoInvalid(info) || MediaFileHelper.isPictureType(info.resType)) {
                        UploadBean bean = new UploadBean();
                        bean.ugcVideoInfo = info;
                        enqueue(bean);
                    }
                }
            }
        }
    }

    // starts waiting tasks while fewer than 5 are uploading
    private void startPending() {
        for (UploadTask task : tasks) {
            // The limit is checked again on each pass, since every submit raises the count. With 3
            // running and waiting tasks A, B and C, A and B start and C keeps waiting.
            if (task.getUploadBean().status == 0 && !submitted.contains(task) && countRunning() < 5) {
                submitted.add(task);
                uploadExecutor.execute(task);
            }
        }
    }

    /**
     * Status 2 counts, and so do submitted tasks still at status 0 or 1. Succeeded and failed
     * tasks do not.
     */
    private int countRunning() {
        int count = 0;
        for (UploadTask task : tasks) {
            int status = task.getUploadBean().status;
            if (status == 2 || (submitted.contains(task) && status < 2)) {
                count++;
            }
        }
        return count;
    }
}
