/*
 * Coordinates video downloads for playback and preloading through a single handler thread. Public
 * request methods and the PreloadQueue adapter only post messages, and messageCallback dispatches
 * them to handle methods that own three task lists (playing, pending preload, running preload), so
 * every list change happens on that thread in posting order. Playback tasks run on a cached pool
 * and are counted up and down by play and stop requests. Preloads wait in a capped queue and are
 * started one at a time by peekPreloadTask, which task callbacks trigger again when a preload
 * ends. A message that re-posts itself trims old cache files every 30 seconds.
 */
package com.calbenor.android.player.exo.datasource.load;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;

import com.calbenor.android.player.exo.ExoLog;
import com.calbenor.android.player.exo.VideoTaskUtils;
import com.calbenor.android.player.exo.datasource.a.CacheFileRegistry;
import com.calbenor.android.player.preload.PreloadQueue;
import com.calbenor.base.app.StoragePaths;
import com.calbenor.base.manager.onlineconfig.OnlineConfig;
import com.calbenor.base.net.policy.TimingPolicy;
import com.calbenor.base.util.CollectionUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class VideoLoadManager {

    /**
     * Created lazily by getInstance; the PreloadQueue adapter reaches the manager through
     * getInstance rather than through this object's fields.
     */
    private static VideoLoadManager instance;

    /**
     * Bound to the looper of the HandlerThread started in the constructor; every message code
     * below is handled by messageCallback on that thread.
     */
    private Handler handler;

    private static final int HANDLE_PRELOAD = 0;
    private static final int HANDLE_CANCEL_PRELOAD = 1;
    private static final int HANDLE_PEEK_PRELOAD_TASK = 2;
    private static final int HANDLE_PLAY = 3;
    private static final int HANDLE_STOP = 4;
    private static final int HANDLE_PRELOAD_LIST = 5;
    /**
     * Outcome codes posted by the preload DownloadObserver; messageCallback routes all three to
     * onTaskFinished, so finish, interrupt and error are treated alike.
     */
    private static final int TASK_INTERRUPTED = 6;
    private static final int TASK_FINISH = 7;
    private static final int TASK_ERROR = 8;
    /**
     * Distinct from the other codes; cleanOldCacheFiles re-posts it with a 30000 ms delay on every
     * exit path, so the single send in the constructor starts a repeating cycle.
     */
    private static final int HANDLE_DELETE_EXPIRED_CACHE = -1;

    private ExecutorService preloadExecutor;
    private ExecutorService playingExecutor;
    private TimingPolicy networkPolicy;
    private CacheFileRegistry cacheStore;

    /**
     * Adapter handed to the preload module. enqueue always reports success because it only posts a
     * message; whether the URL is accepted or dropped is decided later in handlePreload.
     */
    private PreloadQueue preloadQueue = new PreloadQueue() {
        @Override
        public boolean enqueue(String url) {
            VideoLoadManager.getInstance().requestPreload(url);
            return true;
        }

        @Override
        public void retainOnly(List<String> urls) {
            VideoLoadManager.getInstance().sendPreloadList(urls);
        }
    };

    public PreloadQueue getPreloadQueue() {
        return preloadQueue;
    }

    public void requestPreload(String url) {
        handler.sendMessage(Message.obtain(handler, HANDLE_PRELOAD, url));
    }

    /**
     * Both messages enter the same queue in order, so any pending or running preload of the URL is
     * removed or aborted before the playback task is created or reused.
     */
    public void requestPlay(String url) {
        handler.sendMessage(Message.obtain(handler, HANDLE_CANCEL_PRELOAD, url));
        handler.sendMessage(Message.obtain(handler, HANDLE_PLAY, url));
    }

    public void requestStop(String url) {
        handler.sendMessage(Message.obtain(handler, HANDLE_STOP, url));
    }

    private void sendPreloadList(List<String> urls) {
        handler.sendMessage(Message.obtain(handler, HANDLE_PRELOAD_LIST, urls));
    }

    /**
     * Starts the handler thread first so messages can be posted at once. messageCallback and the
     * task lists are already set here because Java runs all field initializers before the
     * constructor body, whatever their textual order.
     */
    private VideoLoadManager() {
        HandlerThread handlerThread = new HandlerThread("VideoLoadManager");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper(), messageCallback);
        handler.sendEmptyMessage(HANDLE_DELETE_EXPIRED_CACHE);
        // Preload pool size follows the CPU count: on a 4-core device it keeps 8 core threads and
        // grows toward 16 only once 11 tasks are waiting in the bounded queue. Extra threads exit
        // after 30 s idle.
        preloadExecutor = new ThreadPoolExecutor(
                Runtime.getRuntime().availableProcessors() * 2,
                Runtime.getRuntime().availableProcessors() * 4,
                30L, TimeUnit.SECONDS,
                new ArrayBlockingQueue<Runnable>(11),
                new ThreadFactory() {

                    private final AtomicInteger counter = new AtomicInteger(1);

                    @Override
                    public Thread newThread(Runnable r) {
                        return new Thread(r, "PreloadExecutor #" + counter.getAndIncrement());
                    }
                }
        );
        // Playback downloads use a separate cached pool, so they don't share threads or queue
        // slots with preloads.
        playingExecutor = Executors.newCachedThreadPool(new ThreadFactory() {

            private final AtomicInteger counter = new AtomicInteger(1);

            @Override
            public Thread newThread(Runnable r) {
                return new Thread(r, "PlayingExecutor #" + counter.getAndIncrement());
            }
        });
        networkPolicy = new TimingPolicy();
        // 缓存
        cacheStore = new CacheFileRegistry();
    }

    public CacheFileRegistry getCacheStore() {
        return cacheStore;
    }

    /**
     * 播放中的任务
     */
    private final List<VideoLoadTask> playingTasks = new ArrayList<>();
    /**
     * 等待预加载的任务
     */
    private final List<VideoLoadTask> preloadTasks = new ArrayList<>();

    /**
     * 正在执行预加载的任务
     */
    private final List<VideoLoadTask> runningPreloadTasks = new ArrayList<>();

    /**
     * Runs on the handler thread. Returning false for unknown codes lets the Handler fall through
     * to its own handleMessage. The casts rely on each sender attaching the matching object type
     * to message.obj.
     */
    private Handler.Callback messageCallback = message -> {
        ExoLog.logHandler("handle msg -> " + message.what);
        boolean isHandle = true;
        switch (message.what) {
            case HANDLE_PRELOAD:
                handlePreload((String) message.obj);
                break;
            case HANDLE_CANCEL_PRELOAD:
                handleCancelPreload((String) message.obj);
                break;
            case HANDLE_PEEK_PRELOAD_TASK:
                peekPreloadTask();
                break;
            case HANDLE_PLAY:
                handlePlay((String) message.obj);
                break;
            case HANDLE_STOP:
                handleStop((String) message.obj);
                break;
            case HANDLE_PRELOAD_LIST:
                handlePreloadList((List<String>) message.obj);
                break;
            case HANDLE_DELETE_EXPIRED_CACHE:
                cleanOldCacheFiles();
                break;
            case TASK_FINISH:
            case TASK_INTERRUPTED:
            case TASK_ERROR:
                onTaskFinished((VideoLoadTask)message.obj);
                break;
            default:
                isHandle = false;
                break;
        }
        return isHandle;
    };

    /**
     * Removes an ended preload and asks for the next one. A callback from a task that still
     * reports downloading is ignored, so that task stays in runningPreloadTasks. Posting
     * HANDLE_PEEK_PRELOAD_TASK instead of calling peekPreloadTask directly lets messages already
     * queued, such as a cancel, run first.
     */
    private void onTaskFinished(VideoLoadTask task) {
        if (task == null) { // 根据代码现状 ，不可能出现
            return;
        }
        if (task.isDownloading()) {
            ExoLog.logDownload(task.getVideoFilePath(), "a downloading task throws a callback" + task.toString());
            return;
        }
        runningPreloadTasks.remove(task);
        handler.sendMessage(Message.obtain(handler, HANDLE_PEEK_PRELOAD_TASK));
    }

    /**
     * Keeps one preload running. With two or more running it aborts the oldest, whose callback
     * later removes it and peeks again. With none running it moves the head of preloadTasks into
     * runningPreloadTasks and starts it. With exactly one running it does nothing.
     */
    private void peekPreloadTask() {
        ExoLog.logHandler("peek task");
        // 正在预加载的任务多于一个时，中止最早的一个
        if (!CollectionUtils.isEmpty(runningPreloadTasks) && runningPreloadTasks.size() > 1) {
            runningPreloadTasks.get(0).abort();
        } else if (!CollectionUtils.isEmpty(preloadTasks) && runningPreloadTasks.size() < 1) {
            VideoLoadTask preloadTask = preloadTasks.get(0);
            runningPreloadTasks.add(preloadTask);
            preloadTasks.remove(preloadTask);
            // 预下载前记得 prepare
            boolean prepared = preloadTask.prepare();
            if (prepared) {
                // Preloads pass 512 * 1000 as the first start argument, where playback passes -1.
                // Each observer callback posts back to the handler, so onTaskFinished runs on the
                // handler thread and not on the download thread.
                preloadTask.start(512 * 1000, new VideoLoadTask.DownloadObserver() {
                    @Override
                    public void onFinish() {
                        ExoLog.logDownload(preloadTask.getVideoFilePath(), "Preload success:" + preloadTask.toString());
                        handler.sendMessage(Message.obtain(handler, TASK_FINISH, preloadTask));
                    }

                    @Override
                    public void onInterrupted() {
                        ExoLog.logDownload(preloadTask.getVideoFilePath(), "Preload interrupted:" + preloadTask.toString());
                        handler.sendMessage(Message.obtain(handler, TASK_INTERRUPTED, preloadTask));
                    }

                    @Override
                    public void onError() {
                        ExoLog.logDownload(preloadTask.getVideoFilePath(), "Preload failed:" + preloadTask.toString());
                        handler.sendMessage(Message.obtain(handler, TASK_ERROR, preloadTask));
                    }
                });
            } else {
                // A failed prepare goes through the same TASK_ERROR path, so the task still leaves
                // runningPreloadTasks and the next pending one gets a turn.
                ExoLog.logDownload(preloadTask.getVideoFilePath(), "Preload failed because prepare failed:" + preloadTask.toString());
                handler.sendMessage(Message.obtain(handler, TASK_ERROR, preloadTask));
            }
        }
        ExoLog.logHandler("handlePeekPreloadTask out");
    }

    /**
     * Builds the task first so the playing check compares by task.getUrl(), and refuses the
     * preload if that URL is already playing. A URL that is already pending is not checked, so it
     * can be queued twice.
     */
    private void handlePreload(String url) {
        VideoLoadTask task = new VideoLoadTask(url, preloadExecutor);
        boolean isExists = isPlayingUrl(task.getUrl());
        if (isExists) {
            ExoLog.logDownload(task.getVideoFilePath(), "failed to start a playing video preload task " + task.getUrl());
            return;
        }
        while (preloadTasks.size() >= 4) { // 最多四个任务。队列满直接丢弃最早的。
            preloadTasks.remove(0);
        }
        preloadTasks.add(task);
        handler.sendMessage(Message.obtain(handler, HANDLE_PEEK_PRELOAD_TASK));
    }

    private void handlePreloadList(List<String> videos) {
    }

    /**
     * Removes only the first pending match and aborts only the first running match. Breaking right
     * after the remove also stops the for-each loop from going on over the changed list.
     */
    private void handleCancelPreload(String clickedUrl) {
        for (VideoLoadTask task : preloadTasks) {
            if (clickedUrl.equals(task.getUrl())) {
                preloadTasks.remove(task);
                break;
            }
        }
        for (VideoLoadTask task : runningPreloadTasks) {
            if (clickedUrl.equals(task.getUrl())) {
                // The aborted task stays in runningPreloadTasks until its observer posts back and
                // onTaskFinished removes it.
                task.abort();
                break;
            }
        }
    }

    private boolean isPlayingUrl(String url) {
        for (VideoLoadTask task : playingTasks) {
            if (task.getUrl().equals(url)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Trims the player directory, counting .json index files from oldest to newest. Each .json
     * file is deleted together with its data file, whose path is the json path with ".json"
     * removed.
     */
    private void cleanOldCacheFiles() {
        File playDir = new File(StoragePaths.getPlayerDir());
        // A missing directory or a directory with no .json files skips the trim but still
        // schedules the next run.
        if (!playDir.exists()) {
            handler.sendEmptyMessageDelayed(HANDLE_DELETE_EXPIRED_CACHE, 30000);
            return;
        }
        File[] files = playDir.listFiles(pathname -> pathname.getAbsolutePath().endsWith(".json"));
        if (CollectionUtils.isEmpty(files)) {
            handler.sendEmptyMessageDelayed(HANDLE_DELETE_EXPIRED_CACHE, 30000);
            return;
        }
        // 按修改时间升序，最旧的在前
        List<File> sortedJsonFile = new ArrayList<>(Arrays.asList(files));
        Collections.sort(sortedJsonFile, (o1, o2) -> {
            long f1 = o1.lastModified();
            long f2 = o2.lastModified();
            return f1 < f2 ? -1 : (f1 == f2 ? 0 : 1);
        });
        long startTime = SystemClock.elapsedRealtime();
        ExoLog.logFile(String.format(Locale.getDefault(),
                "sort file: json->%d total->%d", sortedJsonFile.size(), files.length));
        // find cached file not playing
        int occupantIndex = 0;
        int limit = getCacheFileLimit();
        // Loops while the files from occupantIndex onward number at least the limit. For example,
        // with limit 10 and 12 json files, an unused oldest file is deleted, and an in-use one is
        // skipped by raising occupantIndex, which also shrinks the count being compared.
        while (sortedJsonFile.size() - occupantIndex >= limit) {
            File json = sortedJsonFile.get(occupantIndex);
            // A file counts as occupied when a task in any of the three lists refers to its path;
            // such files are skipped.
            boolean occupant = VideoTaskUtils.containsPath(playingTasks, json.getAbsolutePath()) ||
                    VideoTaskUtils.containsPath(preloadTasks, json.getAbsolutePath()) ||
                    VideoTaskUtils.containsPath(runningPreloadTasks, json.getAbsolutePath());
            if (!occupant) {
                File resource = new File(json.getAbsolutePath().replace(".json", ""));
                // A failure to delete either file is only logged. Because of the short-circuit,
                // the data file is not tried when the json delete fails.
                if (!json.delete() || !resource.delete()) {
                    ExoLog.logFile(String.format(Locale.getDefault(),
                            "can`t delete file %s,%s", json.getAbsolutePath(), resource.getAbsoluteFile()));
                }
                sortedJsonFile.remove(0);
            } else {
                occupantIndex++;
            }
        }
        File[] remainFiles = playDir.listFiles();
        ExoLog.logFile(String.format(Locale.getDefault(),
                "sort file: time -> %d filesRemains -> %d",
                SystemClock.elapsedRealtime() - startTime,
                remainFiles == null ? 0 : remainFiles.length));
        // The 30 s cycle continues from here; the early returns above re-post as well.
        handler.sendEmptyMessageDelayed(HANDLE_DELETE_EXPIRED_CACHE, 30000);
    }

    /**
     * Allows 30 files when the online preload switch is on and 10 otherwise.
     */
    private int getCacheFileLimit() {
        return OnlineConfig.isPreload() ? 30 : 10;
    }

    /**
     * Reuses the playing task for the URL if one exists, so repeated play calls share one download
     * and only raise its play count. A new task is started on playingExecutor even when prepare
     * fails, and that failure is only logged.
     */
    private void handlePlay(String url) {
        VideoLoadTask targetTask = null;
        for (VideoLoadTask playingTask : playingTasks) {
            if (url.equals(playingTask.getUrl())) {
                targetTask = playingTask;
                break;
            }
        }
        if (targetTask == null) {
            targetTask = new VideoLoadTask(url, playingExecutor);
            playingTasks.add(targetTask);
            boolean prepared = targetTask.prepare();
            if (!prepared) {
                ExoLog.logDownload(url, " prepare fail");
            }
            targetTask.start(-1, new VideoLoadTask.DownloadObserver() {
                @Override
                public void onFinish() {
                }

                @Override
                public void onInterrupted() {
                }

                @Override
                public void onError() {
                }
            });
        }
        targetTask.increasePlayCount();
    }

    /**
     * Lowers the play count of every matching task. A task is aborted and dropped only once isIdle
     * reports true. The explicit iterator allows removal while looping.
     */
    private void handleStop(String url) {
        for (Iterator<VideoLoadTask> iterator = playingTasks.iterator(); iterator.hasNext(); ) {
            VideoLoadTask playingTask = iterator.next();
            if (url.equals(playingTask.getUrl())) {
                playingTask.decreasePlayCount();
                if (playingTask.isIdle()) {
                    playingTask.abort();
                    iterator.remove();
                }
            }
        }
    }

    public TimingPolicy getNetworkPolicy() {
        return networkPolicy;
    }

    /**
     * Creates the single instance on first use under the class lock; every call takes that lock,
     * including calls after creation.
     */
    public static VideoLoadManager getInstance() {
        synchronized (VideoLoadManager.class) {
            if (instance == null) {
                synchronized (VideoLoadManager.class) {
                    instance = new VideoLoadManager();
                }
            }
        }
        return instance;
    }

}
