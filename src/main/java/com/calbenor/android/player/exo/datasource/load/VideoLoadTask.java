/*
 * Manages the cached download of one URL: the video file path and a JSON info file path come from
 * the URL, and a DownloadInfo record (bytes read, success flag, total length) is kept on disk
 * beside the video. prepare resets the record, reloads it and creates or checks the video file;
 * start then runs a VideoDownloadRunnable on the given pool from the saved byte count. The
 * runnable's callbacks map its states onto this task's State, save the record and notify the
 * DownloadObserver, and a failure is retried by calling start again. The record is guarded by
 * lock; playCount counts users for isIdle.
 */
package com.calbenor.android.player.exo.datasource.load;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.calbenor.android.player.exo.ExoLog;
import com.calbenor.android.player.exo.datasource.CacheFileNames;
import com.calbenor.base.app.StoragePaths;
import com.calbenor.base.util.IoUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.util.concurrent.ExecutorService;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@ToString
public class VideoLoadTask implements Serializable {


    /**
     * Resume record written with Gson and read back with fastjson, so both libraries must agree on
     * these field names.
     */
    @EqualsAndHashCode
    @ToString
    public static class DownloadInfo implements Serializable {
        private static final long serialVersionUID = 6328520052574065644L;

        @Getter
        @Setter
        long bytesRead = 0;
        @Getter
        @Setter
        boolean success = false;
        @Getter
        @Setter
        long totalLength;
    }

    /**
     * Attempt limit shared with VideoDownloadRunnable, which reports a failure to statistics once
     * retryTime reaches it.
     */
    public static int maxRetry = 3;

    private static final long serialVersionUID = 4383211718230623946L;

    @Getter
    private String videoFilePath;
    @Getter
    private String infoPath;
    @Getter
    private String url;
    /**
     * Requested end bound; -1 means download to the end of the source, and only that value lets a
     * failure be retried.
     */
    private volatile int downloadLen = 0;
    private int retryTime = 0;
    private final DownloadInfo downloadInfo = new DownloadInfo();
    private VideoDownloadRunnable videoDownloadRunnable;
    private DownloadObserver downloadObserver;
    private final Object lock = new Object();
    private int playCount = 0;
    @Setter
    @Getter
    private volatile State state = State.NONE;
    private ExecutorService downloadPool;

    /**
     * Called on the download pool thread for every state after the runnable's constructor; WAIT
     * has no case and is ignored, so the constructor's notification changes nothing here.
     */
    private VideoDownloadRunnable.DownloadListener innerDownloadListener = new VideoDownloadRunnable.DownloadListener() {
        @Override
        public void onProgress(long readBytes) {
            updateBytesRead(readBytes);
        }

        @Override
        public void onStateChanged(VideoDownloadRunnable.State state) {
            switch (state) {
                case DOWNLOADING:
                    onDownloading();
                    break;
                case INTERRUPTED:
                    onInterrupted();
                    break;
                case FAIL:
                    onFail();
                    break;
                case SUCCESS:
                    onSuccess();
                    break;
                case PRELOAD_SUCCESS:
                    onPreloadSuccess();
                    break;
            }
        }
    };

    VideoLoadTask(String url, ExecutorService downloadPool) {
        this.url = url;
        this.downloadPool = downloadPool;
        this.videoFilePath = CacheFileNames.getCachePath(url);
        this.infoPath = CacheFileNames.withJsonSuffix(videoFilePath);
    }

    private void onDownloading() {
        synchronized (lock) {
            downloadInfo.totalLength = videoDownloadRunnable.getSourceLength();
        }

        setState(State.DOWNLOADING);
    }

    /**
     * Each final-state handler sets the state outside the lock, then saves the record and calls
     * the observer while holding lock.
     */
    private void onSuccess() {
        setState(State.FINISH);
        synchronized (lock) {
            downloadInfo.success = true;
            saveInfo();
            downloadObserver.onFinish();
        }
    }

    private void onPreloadSuccess() {
        setState(State.PRELOAD_FINISH);
        synchronized (lock) {
            downloadInfo.success = false;
            saveInfo();
            downloadObserver.onFinish();
        }
    }

    private void onInterrupted() {
        setState(State.INTERRUPTED);
        synchronized (lock) {
            downloadInfo.success = false;
            saveInfo();
            downloadObserver.onInterrupted();
        }
    }

    private void onFail() {
        // Read before ERROR overwrites the state, so a failure caused by abort is not retried.
        boolean aborting = state == State.ABORTING;
        setState(State.ERROR);
        synchronized (lock) {
            downloadInfo.success = false;
            saveInfo();
            downloadObserver.onError();
        }

        if (!aborting) {
            retryDownload();
        }
    }
    private void retryDownload() {
        if(state == State.ABORTING) {
            return;
        }
        // With maxRetry 3, attempts with retryTime 0 to 3 run, four in all, then retries stop; a
        // bounded download (downloadLen not -1) is never restarted here.
        if(retryTime < VideoLoadTask.maxRetry) {
            this.retryTime++;
            if (this.downloadLen == -1) {
                // The state is ERROR at this point, so start passes its guard and queues a new
                // runnable from the current bytesRead.
                this.start(downloadLen, downloadObserver);
            }
        }
    }

    private void updateBytesRead(long bytesRead) {
        synchronized (lock) {
            downloadInfo.bytesRead = bytesRead;
        }
    }

    /**
     * The length and observer are stored even when the call is then ignored, so a later retry or
     * callback uses the latest ones.
     */
    public void start(int len, DownloadObserver downloadObserver) {
        this.downloadLen = len;
        this.downloadObserver = downloadObserver;
        ExoLog.logDownload(videoFilePath, "start:");
        // A task already queued or downloading keeps running; every other state, ABORTING
        // included, goes on to startDownload.
        if (isDownloading() || state == State.WAIT) {
            ExoLog.logDownload(videoFilePath, "try to start a downloading task");
            return;
        }

        startDownload();
    }

    private void startDownload() {
        synchronized (lock) {
            // A completed record finishes at once, without any network request.
            if (downloadInfo.success) {
                ExoLog.logDownload(videoFilePath, "don`t start download `cause download is success");
                setState(State.FINISH);
                downloadObserver.onFinish();
            } else if (downloadLen != -1 && downloadInfo.bytesRead >= downloadLen) {
                setState(State.INTERRUPTED);
                ExoLog.logDownload(videoFilePath, "don`t start download `cause downloaded part covered the length");
                downloadObserver.onFinish();
            } else {

                // The new runnable resumes at the saved byte count and carries retryTime, which
                // decides DNS detection and error reporting.
                videoDownloadRunnable = new VideoDownloadRunnable(this.url, this.videoFilePath, downloadInfo.bytesRead, downloadLen, retryTime, innerDownloadListener);
                setState(State.WAIT);
                downloadPool.execute(videoDownloadRunnable);
            }
        }
    }

    /**
     * ABORTING is set before the runnable is stopped so that its resulting FAIL callback skips the
     * retry.
     */
    public void abort() {
        synchronized (lock) {
            if (videoDownloadRunnable != null) {
                setState(VideoLoadTask.State.ABORTING);
                videoDownloadRunnable.abort();
            }
        }
    }

    public long getTotalLen() {
        synchronized (lock) {
            return downloadInfo.totalLength;
        }
    }

    public boolean isPreparingDownload() {
        return state == State.NONE || state == State.WAIT;
    }

    public boolean isDownloading() {
        return state == State.DOWNLOADING;
    }

    /**
     * Rewrites the file from scratch. If it stops between delete and create, no info file is left,
     * and loadInfo then keeps prepare's reset values. IO errors go to printStackTrace and are not rethrown.
     */
    private void saveInfo() {
        RandomAccessFile accessFile = null;
        try {
            ensureCacheDir();
            File jsonFile = new File(infoPath);
            // Deleting and recreating the file, rather than overwriting it, means a shorter JSON
            // never leaves old bytes at the end.
            if (jsonFile.exists()) {
                if (!jsonFile.delete()) {
                    throw new IOException("cannot delete elder info file");
                }
            }

            if (!jsonFile.createNewFile()) {
                throw new IOException("cannot create new info file");
            }

            accessFile = new RandomAccessFile(jsonFile, "rw");
            accessFile.seek(0);
            // Every caller holds lock here, so updateBytesRead cannot change the record mid-write;
            // Gson's default output is a single line, which loadInfo relies on by reading only the
            // first line.
            String json = new Gson().toJson(downloadInfo, DownloadInfo.class);
            accessFile.write(json.getBytes());
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(accessFile);
        }
    }

    /**
     * bytesRead and success are reset first so that a missing or unreadable info file means a
     * fresh start; totalLength is not reset. Returns false if any file step throws.
     */
    public boolean prepare() {
        boolean ok = false;
        downloadInfo.bytesRead = 0;
        downloadInfo.success = false;

        try {
            ensureCacheDir();
            loadInfo();
            prepareVideoFile();
            ok = true;
        } catch (IOException e) {
            ExoLog.logError(e);
        }
        return ok;
    }

    private void prepareVideoFile() throws IOException {
        File file = new File(videoFilePath);
        // A zero byte count means a fresh download, so any existing video file is replaced by an
        // empty one; a nonzero count resumes and therefore needs the old file.
        if (downloadInfo.bytesRead == 0) {
            if (file.exists()) {
                if (!file.delete()) {
                    throw new IOException("old video file delete fail");
                }
            }

            if (!file.createNewFile()) {
                throw new IOException("new video file create fail");
            }
        } else {
            if (!file.exists()) {
                throw new IOException("old video file not exist but we need a seek");
            }
        }
    }

    private void ensureCacheDir() throws IOException {
        File folder = new File(StoragePaths.getPlayerDir());
        if (!folder.exists()) {
            if (!folder.mkdirs()) {
                throw new IOException("failed to make dir: " + folder.getAbsolutePath());
            }
        }
    }

    private void loadInfo() {
        File file = new File(infoPath);
        if (file.exists()) {
            FileReader fileReader = null;
            BufferedReader bufferedReader = null;
            // Any failure here, a parse error included, is only printed, leaving the values
            // prepare set.
            try {
                fileReader = new FileReader(file);
                bufferedReader = new BufferedReader(fileReader);
                String line = bufferedReader.readLine();
                DownloadInfo info = JSON.parseObject(line, DownloadInfo.class);
                File videoFile = new File(videoFilePath);
                // The saved count is capped by the video file's real size: info 800000 with a
                // 500000-byte file resumes at 500000. With no video file the cap is
                // Long.MAX_VALUE, and prepareVideoFile then rejects any nonzero count.
                long currentMax = Long.MAX_VALUE;
                if (videoFile.exists()) {
                    currentMax = videoFile.length();
                }
                synchronized (lock) {
                    if (info != null) {
                        downloadInfo.bytesRead = Math.min(info.bytesRead, currentMax);
                        downloadInfo.success = info.success;
                        downloadInfo.totalLength = info.totalLength;
                    } else {
                        downloadInfo.bytesRead = 0;
                        downloadInfo.success = false;
                        downloadInfo.totalLength = 0;
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                IoUtils.closeQuietly(fileReader);
                IoUtils.closeQuietly(bufferedReader);
            }
        }
    }

    /**
     * 下载状态
     */
    private enum State {
        NONE, //闲置
        WAIT,  //等待开始下载
        DOWNLOADING, //正在下载
        INTERRUPTED, //下载被打断
        ERROR,  //下载失败
        FINISH, //下载完成
        PRELOAD_FINISH, //预加载完成
        ABORTING //正在被取消
    }

    /**
     * 下载完成回调接口
     */
    public interface DownloadObserver {
        void onFinish();

        void onInterrupted();

        void onError();
    }

    /**
     * Each user counted here keeps the task from being idle; isIdle is true once decreases match
     * or exceed increases.
     */
    public void increasePlayCount() {
        this.playCount++;
    }

    public void decreasePlayCount() {
        this.playCount--;
    }

    public boolean isIdle() {
        return this.playCount <= 0;
    }
}
