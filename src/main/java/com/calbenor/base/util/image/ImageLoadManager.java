/*
 * Queues image downloads on one background worker thread, merges requests for the same URL, serves
 * repeats from a disk file or an in-memory cache, and reports results to listeners on the main
 * thread. Public calls only build a task and post a message, and dispatchMessage handles each
 * message on the worker, so the pending list and the idle flag change only there. While tasks
 * remain, a delayed TRY_NEXT starts waiting downloads at most one per round. HTTP callbacks post
 * DL_SUCCESS or DL_FAIL back to the worker, which retries or writes the file and notifies
 * listeners.
 */
package com.calbenor.base.util.image;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.LruCache;

import com.calbenor.base.analytics.performance.AnalyticsReporter;
import com.calbenor.base.app.AppContext;
import com.calbenor.base.app.StoragePaths;
import com.calbenor.base.net.HttpClient;
import com.calbenor.base.net.ResponseCallback;
import com.calbenor.base.net.detect.NetworkDetector;
import com.calbenor.base.util.CollectionUtils;
import com.calbenor.base.util.FileUtils;
import com.calbenor.base.util.Md5Util;
import com.calbenor.base.util.TimeUtils;
import com.calbenor.base.util.log.Logger;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;

/**
 * <p>description：
 * <p>
 * 图片加载管理类
 */
public class ImageLoadManager {
    private static ImageLoadManager instance = null;
    /**
     * Bound to the worker thread's looper, so every queue handler runs one at a time in posting
     * order.
     */
    private Handler workerHandler;
    private String cacheDir;
    private QueueIdleListener idleListener;
    /**
     * Holds both waiting and running tasks, sorted by ascending priority value; a task leaves on
     * success, on failure (before any retry re-adds it) or on cancellation.
     */
    private List<DownloadTask> pendingTasks = new ArrayList<>();
    /**
     * Cleared whenever a task is actually queued and set again only by onQueueEmpty after a
     * successful download empties the list.
     */
    private boolean idle = true;
    /**
     * LruCache's default size of one per entry caps this at 100 tasks; entries are added on the
     * main thread in notifySuccess and read by callers of getCachedBytes and loadImage on their
     * own threads.
     */
    private LruCache<String, DownloadTask> memoryCache = new LruCache<>(100);
    private ImageDownloadSpeed eventDispatcher = new ImageDownloadSpeed();

    private ImageLoadManager() {
        HandlerThread workThread = new HandlerThread("ImageLoadManager");
        workThread.start();
        workerHandler = new Handler(workThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                ImageLoadManager.this.dispatchMessage(msg);
            }
        };
        // Queued before any LOAD can be, so the worker names itself and resolves the cache
        // directory first.
        postMessage(WorkerMsg.INIT, null);
    }

    public ImageDownloadSpeed getEventDispatcher() {
        return eventDispatcher;
    }

    public static ImageLoadManager getInstance() {
        if (instance == null) {
            synchronized (ImageLoadManager.class) {
                if (instance == null) {
                    instance = new ImageLoadManager();
                }
            }
        }
        return instance;
    }

    /**
     * 获取已经缓存的
     *
     * @param url 资源Url
     * @return 图片字节数组
     */
    public byte[] getCachedBytes(String url) {
        // Null or empty URLs return null without computing a key.
        if (CollectionUtils.isEmpty(url)) {
            return null;
        }

        String key = buildCacheKey(url);
        DownloadTask info = memoryCache.get(key);

        return info != null ? info.data : null;
    }

    public void loadImage(ImageRequest request) {
        if (CollectionUtils.isEmpty(request.url)) {
            logDebug("load request url is null");
            return;
        }

        String cacheKey = buildCacheKey(request.url);
        DownloadTask cachedTask = memoryCache.get(cacheKey);

        // A memory hit calls the observer at once on the calling thread, whereas disk and network
        // results reach it through the main thread.
        if (cachedTask != null) {
            logDebug("load hit cache, P=" + request.priority + ", url=" + request.url);
            if (request.getObserver() != null) {
                request.getObserver().onLoadSuccess(request.url, cachedTask.data);
            }
            return;
        }

        // The worker may not have handled INIT yet, so the directory is resolved here on the
        // caller's thread before the path is built.
        if (CollectionUtils.isEmpty(cacheDir)) {
            initStorageDir();
        }

        DownloadTask task = new DownloadTask();
        task.cacheKey = cacheKey;
        task.url = request.url;
        task.tag = request.tag;
        // The key is appended with no separator, so a custom storage directory must already end
        // with one.
        if (CollectionUtils.isEmpty(request.storage)) {
            task.filePath = cacheDir + task.cacheKey;
        } else {
            task.filePath = request.storage + task.cacheKey;
        }
        task.priority = request.getPriority();
        task.listeners = new ArrayList<>();
        task.retryCount = 0;

        if (request.getObserver() != null) {
            task.listeners.add(request.getObserver());
        }

        postMessage(WorkerMsg.LOAD, task);
    }

    public void cancelLoad(String url) {
        if (!CollectionUtils.isEmpty(url)) {
            postMessage(WorkerMsg.CANCEL, url);
        }
    }

    public void loadUrl(String url) {
        // Priority 10 is the level that preloadAll drops from the queue.
        loadImage(ImageRequest.newBuilder().setUrl(url).setPriority(10).build());
    }

    public void preloadAll() {
        // Handled on the worker by startPreloadTasks, which removes queued priority-10 tasks
        // rather than starting them.
        workerHandler.sendEmptyMessage(WorkerMsg.PRELOAD_ALL);
    }

    private void dispatchMessage(Message msg) {
        DownloadTask task;
        switch (msg.what) {
            case WorkerMsg.INIT:
                initWorkerThread();
                break;
            case WorkerMsg.LOAD:
                task = (DownloadTask) msg.obj;
                enqueueTask(task);
                break;
            case WorkerMsg.CANCEL:
                String url = (String) msg.obj;
                removeTaskByUrl(url);
                break;
            case WorkerMsg.TRY_NEXT:
                startNextDownload();
                break;
            case WorkerMsg.DL_SUCCESS:
                task = (DownloadTask) msg.obj;
                onDownloadSuccess(task);
                break;
            case WorkerMsg.DL_FAIL:
                task = (DownloadTask) msg.obj;
                onDownloadFailed(task);
                break;
            case WorkerMsg.PRELOAD_ALL:
                startPreloadTasks();
                break;
        }

        //尝试开启下一个下载任务
        if (!workerHandler.hasMessages(WorkerMsg.TRY_NEXT) && !CollectionUtils.isEmpty(pendingTasks)) {
            // Every message re-arms this 100 ms timer while tasks remain, and the hasMessages
            // check keeps only one pending; even a TRY_NEXT that starts nothing schedules another,
            // so the queue is polled until it empties.
            workerHandler.sendEmptyMessageDelayed(WorkerMsg.TRY_NEXT, 100);
        }
    }

    private void initWorkerThread() {
        Thread.currentThread().setName("ImageLoadManager");
        initStorageDir();
    }

    private void initStorageDir() {
        cacheDir = StoragePaths.getImageCacheDir();
    }

    private void enqueueTask(DownloadTask task) {
        //先查缓存
        if (FileUtils.isLargerThan(task.filePath, 1)) {
            // A disk file from an earlier download is checked before any network work, also when a
            // failed task is re-queued for retry; an invalid file is deleted and the task is
            // queued as normal.
            task.data = FileUtils.readBytes(task.filePath);
            if (ImageValidator.isValidImage(task.data)) {
                notifySuccess(task);
                return;
            }
            //删除脏数据
            FileUtils.deleteFile(task.filePath);
        }

        // Tasks are matched by URL; a duplicate adds its listeners to the queued task and, if its
        // priority value is smaller, lowers that task's value and re-sorts, e.g. an existing 10
        // met by a new request at 1 becomes 1.
        DownloadTask existTask = findTaskByUrl(task.url);
        if (existTask != null) {
            existTask.listeners.addAll(task.listeners);
            if (existTask.priority > task.priority) {
                existTask.priority = task.priority;
                //确保排序一致，不要打乱优先级
                Collections.sort(pendingTasks, (o1, o2) ->
                        Integer.compare(o1.priority, o2.priority));
            }
            return;
        }

        // New tasks start WAITING; startNextDownload later marks them RUNNING.
        task.state = DownloadTask.WAITING;
        // The list is then re-sorted ascending, so smaller priority values go first (10, 1, 0 end
        // up as 0, 1, 10); Collections.sort is stable, so equal priorities keep arrival order.
        pendingTasks.add(task);

        //优先级大的放在前边
        Collections.sort(pendingTasks, (o1, o2) ->
                Integer.compare(o1.priority, o2.priority));

        // Disk hits and merged duplicates return before this line and leave the flag as it was.
        this.idle = false;
    }

    /**
     * Cancels the queued task for the URL, dropping its listeners only when an HTTP call is in
     * flight.
     */
    private void removeTaskByUrl(String url) {
        DownloadTask task = findTaskByUrl(url);
        if (task != null) {
            removeTask(task, true);
        }
    }

    /**
     * Starts at most one download per TRY_NEXT message; the 100 ms re-arm in dispatchMessage paces
     * later starts.
     */
    private void startNextDownload() {
        DownloadTask task = pickNextWaitingTask();
        if (task != null) {
            task.state = DownloadTask.RUNNING;
            download(task);
        }
        logQueueState();
    }

    /**
     * Logs list positions rather than URLs, e.g. two running tasks and one waiting give
     * Run:0,1,----Wait:2,
     */
    private void logQueueState() {
        List<Integer> running = new ArrayList<>();
        List<Integer> waiting = new ArrayList<>();

        for (int i = 0; i < pendingTasks.size(); i++) {
            DownloadTask t = pendingTasks.get(i);

            if (t.state == DownloadTask.WAITING) {
                waiting.add(i);
            } else {
                running.add(i);
            }
        }

        StringBuilder msg = new StringBuilder();
        msg.append("Run:");
        for (Integer r : running) {
            msg.append(r).append(",");
        }
        msg.append("----Wait:");
        for (Integer r : waiting) {
            msg.append(r).append(",");
        }

        Logger.debug("Pancake", msg.toString());
    }

    /**
     * The task leaves the list first so onQueueEmpty can see an empty list; listeners are
     * scheduled on the main thread before the file write, so they do not wait for disk I/O.
     */
    private void onDownloadSuccess(DownloadTask task) {
        //记录一份日志
        Logger.debug("ImageLoadManager", "onDownloadSuccess, P=" + task.priority + ", size=" + task.data.length + ", url=" + task.url);
        eventDispatcher.addTask(task);

        removeTask(task, false);
        notifySuccess(task);
        FileUtils.writeBytes(task.data, task.filePath);
        onQueueEmpty();
    }

    /**
     * A retried task keeps its listeners and goes back through enqueueTask, so it is re-sorted and
     * rechecked on disk.
     */
    private void onDownloadFailed(DownloadTask task) {
        Logger.debug("ImageLoadManager", "onDownloadFailed, P=" + task.priority + ", url=" + task.url);
        removeTask(task, false);

        // For priority 0 the limit is 2, so failures at retryCount 0 and 1 retry and the third
        // failure is final; priority 10 never retries.
        if (task.retryCount < retryCountForPriority(task.priority)) {
            task.retryCount++;
            enqueueTask(task);
        } else {
            notifyFailure(task);
            // The error is reported only when checkApiReachable returns true.
            if (NetworkDetector.checkApiReachable()) {
                AnalyticsReporter.addNetworkError(task.url, task.errorMessage);
            }
        }
    }

    private int retryCountForPriority(int priority) {
        switch (priority) {
            case 0:
                return 2;
            case 1:
                return 1;
            default:
                return 0;
        }
    }

    /**
     * Collects first and removes afterwards because removing while iterating pendingTasks would
     * throw ConcurrentModificationException; removed tasks get no callback, as running calls are
     * cancelled with their listeners cleared.
     */
    private void startPreloadTasks() {
        List<DownloadTask> preloadTasks = new ArrayList<>();
        for (DownloadTask task : pendingTasks) {
            if (task.priority == 10) {
                preloadTasks.add(task);
            }
        }

        for (DownloadTask task : preloadTasks) {
            removeTask(task, true);
        }
    }

    /**
     * Runs on the main thread; the listener list is emptied before the task goes into the memory
     * cache, so cached tasks hold no listener references.
     */
    private void notifySuccess(DownloadTask task) {
        AppContext.postToMain(() -> {
            if (!CollectionUtils.isEmpty(task.listeners)) {
                for (ImageLoadListener listener : task.listeners) {
                    if (listener != null) {
                        listener.onLoadSuccess(task.url, task.data);
                    }
                }
                task.listeners.clear();
            }
            memoryCache.put(task.cacheKey, task);
        });
    }

    private void notifyFailure(DownloadTask task) {
        AppContext.postToMain(() -> {
            if (!CollectionUtils.isEmpty(task.listeners)) {
                for (ImageLoadListener listener : task.listeners) {
                    if (listener != null) {
                        listener.onLoadFailed();
                    }
                }
                task.listeners.clear();
            }
        });
    }

    /**
     * Linear scan by exact URL; enqueueTask's merging leaves at most one task per URL.
     */
    private DownloadTask findTaskByUrl(String url) {
        for (DownloadTask task : pendingTasks) {
            if (task.url.equals(url)) {
                return task;
            }
        }
        return null;
    }

    /**
     * Only a task with an HTTP call is cancelled and has its listeners cleared; a task still
     * waiting is just dropped from the list.
     */
    private void removeTask(DownloadTask task, boolean cancel) {
        if (task != null) {
            if (cancel && task.call != null) {
                task.call.cancel();
                if (!CollectionUtils.isEmpty(task.listeners)) {
                    task.listeners.clear();
                }
            }
            pendingTasks.remove(task);
        }
    }

    /**
     * Returns the first WAITING task only if it sits among the first four list positions, e.g.
     * with running tasks at 0, 1 and 2 a waiting task at 3 starts, but with four running at 0 to 3
     * nothing starts until one finishes.
     */
    private DownloadTask pickNextWaitingTask() {
        for (int i = 0; i < pendingTasks.size(); i++) {
            if (pendingTasks.get(i).state == DownloadTask.WAITING) {
                if (i < 4) {
                    return pendingTasks.get(i);
                } else {
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * The returned call is kept on the task so removeTask can cancel it; both callbacks post back
     * to the worker instead of changing the list on the HTTP callback thread.
     */
    private void download(DownloadTask task) {
        Logger.debug("ImageLoadManager", "download(), tasks=" + CollectionUtils.size(pendingTasks) + ", P=" + task.priority + ", url=" + task.url);
        task.startTime = TimeUtils.elapsedRealtime();
        task.call = HttpClient.requestStream(task.url, new ResponseCallback<InputStream>() {
            @Override
            public void onSuccess(InputStream stream) {
                task.data = FileUtils.readBytes(stream);
                task.endTime = TimeUtils.elapsedRealtime();
                // Bytes that fail the bounds check count as a failure and take the normal retry
                // path with errorMessage set.
                if (ImageValidator.isValidImage(task.data)) {
                    postMessage(WorkerMsg.DL_SUCCESS, task);
                } else {
                    task.errorMessage = "isValidImage";
                    postMessage(WorkerMsg.DL_FAIL, task);
                    //记录一份脏数据
                    AnalyticsReporter.reportInvalidImage(task.url, task.data);
                }
            }

            @Override
            public void onError(Throwable error) {
                task.errorMessage = error.toString();
                postMessage(WorkerMsg.DL_FAIL, task);
            }
        });
    }

    private void postMessage(int what, Object obj) {
        Message msg = new Message();
        msg.what = what;
        msg.obj = obj;
        workerHandler.sendMessage(msg);
    }

    /**
     * Called only after a success; fires the idle listener on the main thread once no waiting or
     * running tasks remain.
     */
    private void onQueueEmpty() {
        if (CollectionUtils.isEmpty(pendingTasks)) {
            this.idle = true;
            eventDispatcher.update();
            AppContext.postToMain(() -> {
                if(idleListener != null){
                    idleListener.onQueueIdle();
                }
            });
        }
    }

    /**
     * Joins the last path segment before any query with the MD5 of the whole URL, e.g.
     * "img/a.jpg?w=1" gives "a.jpg_" plus the hash; with no slash, or only one at position 0, the
     * segment is empty and the key is "_" plus the hash.
     */
    private static String buildCacheKey(String url) {
        String fileName = "";
        int end = url.indexOf("?");
        if (end < 0) {
            end = url.length();
        }
        if (end > 0) {
            int start = url.lastIndexOf("/", end);
            if (start > 0) {
                fileName = url.substring(start + 1, end);
            }
        }
        return fileName + "_" + Md5Util.md5(url);
    }

    public void setIdleListener(QueueIdleListener idleListener) {
        this.idleListener = idleListener;
    }

    public boolean isIdle() {
        return idle;
    }

    /**
     * Built through ImageRequestBuilder; only priority and observer have getters, and loadImage
     * reads the other fields directly.
     */
    @AllArgsConstructor(access = AccessLevel.PACKAGE)
    public static class ImageRequest {
        private String url;
        private String tag;
        @Getter
        private int priority;
        @Getter
        private ImageLoadListener observer;
        private String storage;

        public static ImageRequestBuilder newBuilder() {
            return new ImageRequestBuilder();
        }

        private static int defaultPriority() {
            return 1;
        }

        @NoArgsConstructor(access = AccessLevel.PACKAGE)
        public static class ImageRequestBuilder {
            private String url;
            private String tag;
            /**
             * Tells an explicit priority 0 apart from an unset one, which build replaces with
             * defaultPriority's 1.
             */
            private boolean hasPriority;
            private int priority;
            private ImageLoadListener observer;
            private String storage;

            public ImageRequestBuilder setPriority(int priority) {
                this.priority = priority;
                hasPriority = true;
                return this;
            }

            public ImageRequestBuilder setObserver(ImageLoadListener observer) {
                this.observer = observer;
                return this;
            }

            public ImageRequestBuilder setUrl(String url) {
                this.url = url;
                return this;
            }

            public ImageRequest build() {
                return new ImageRequest(url, tag, hasPriority ? priority : defaultPriority(), observer, storage);
            }

            public ImageRequestBuilder setTag(String tag) {
                this.tag = tag;
                return this;
            }

            public ImageRequestBuilder setStorage(String storage) {
                this.storage = storage;
                return this;
            }

            @Override
            public String toString() {
                return "ImageLoadManager.Request.RequestBuilder(url=" + url + ", tag=" + tag + ", priority=" + priority
                        + ", observer=" + observer + ", storage=" + storage + ")";
            }
        }
    }

    public interface ImageLoadListener {
        void onLoadSuccess(String url, byte[] data);

        void onLoadFailed();
    }

    public interface QueueIdleListener {
        void onQueueIdle();
    }

    /**
     * One queued download shared by the worker, the HTTP callback and main-thread notification;
     * state is WAITING or RUNNING while it is in the list.
     */
    static class DownloadTask {
        static final int WAITING = 1;
        static final int RUNNING = 2;

        String url;
        String cacheKey;
        String tag;
        int priority;
        List<ImageLoadListener> listeners;
        int state;
        String filePath;
        okhttp3.Call call;
        byte[] data;
        int retryCount;
        String errorMessage;
        long startTime;
        long endTime;
    }

    /**
     * Message what codes switched on in dispatchMessage.
     */
    private static class WorkerMsg {
        static final int INIT = 1;
        static final int LOAD = 2;
        static final int CANCEL = 3;
        static final int TRY_NEXT = 4;
        static final int DL_SUCCESS = 5;
        static final int DL_FAIL = 6;
        static final int PRELOAD_ALL = 8;
    }

    private static void logDebug(String msg) {
        Logger.debug("ImageLoadManager", msg);
    }

}
