/*
 * Downloads one byte range of a URL into the cache file on a worker thread. run opens a
 * DataSource, seeks it and the cache writer to the start offset, copies 2 KB chunks while
 * reporting progress, then closes both and reports a final state. abort may come from another
 * thread: it raises a volatile flag that the copy loop checks after each read, and it closes the
 * cache writer. Every state change, including WAIT from the constructor, goes to the listener.
 */
package com.calbenor.android.player.exo.datasource.load;

import android.os.SystemClock;

import com.calbenor.android.player.exo.ExoLog;
import com.calbenor.android.player.exo.datasource.a.CacheFile;
import com.calbenor.android.player.statistic.PlayStatistic;
import com.calbenor.base.manager.onlineconfig.OnlineConfig;
import com.calbenor.base.util.IoUtils;

import java.io.IOException;
import java.util.Locale;

/**
 * 视频下载时负责发送请求下载
 */
public class VideoDownloadRunnable implements Runnable {

    private final long position;
    /**
     * End bound compared with the source's reported position, or -1 to read until the source ends.
     */
    private final long length;
    private String url;
    private String videoFilePath;
    private int retryTime;

    private CacheFile.Writer cacheSink = null;
    private volatile boolean aborted = false;
    private State state;
    private DownloadListener listener;
    private long sourceLength;

    enum State {
        WAIT,
        DOWNLOADING,
        SUCCESS,
        PRELOAD_SUCCESS,
        FAIL,
        INTERRUPTED
    }

    public interface DownloadListener {
        void onProgress(long bytesRead);

        void onStateChanged(State state);
    }

    VideoDownloadRunnable(String url, String videoFilePath, long position, long length, int retryTime, DownloadListener listener) {
        this.url = url;
        this.videoFilePath = videoFilePath;
        this.position = position;
        this.length = length;
        this.listener = listener;
        this.retryTime = retryTime;
        // listener must be assigned before this call, since setState notifies it.
        setState(State.WAIT);
        ExoLog.logDownloadDetail(videoFilePath,
                String.format(Locale.getDefault(), "new %d,%d", position, length), this);
    }

    @Override
    public void run() {
        long timer = SystemClock.elapsedRealtime();
        ExoLog.logDownloadDetail(videoFilePath, "runAt->" + Thread.currentThread().getName(), this);
        DataSource dataSource = null;
        State state = State.FAIL;
        boolean logFirst100 = false;
        try {
            // DNS detection is requested only on the first attempt, and only when the online
            // switch allows it.
            dataSource = DataSource.open(url, VideoLoadManager.getInstance().getNetworkPolicy(), retryTime == 0 && OnlineConfig.isVideoDnsDetectEnabled());
            dataSource.seekTo(position);
            // Stored before DOWNLOADING is announced, because the task's DOWNLOADING handler reads
            // it through getSourceLength.
            sourceLength = dataSource.getLength();
            // An abort before the writer opens becomes an exception, so this attempt ends as FAIL
            // rather than INTERRUPTED.
            if (aborted) {
                throw new IOException("aborted before open");
            }

            cacheSink = VideoLoadManager.getInstance().getCacheStore().openWriter(videoFilePath);
            ExoLog.logDownloadDetail(videoFilePath, "open", this);

            if (position > 0) {
                //说明需要续传
                cacheSink.seek(position);
            }
            setState(State.DOWNLOADING);
            byte[] buffer = new byte[2048];
            int length;
            while ((length = dataSource.read(buffer)) != -1) {
                if (aborted) {
                    break;
                }

                // Logs, once, the time taken for the source position to reach 102400 bytes (100 ×
                // 1024).
                if (!logFirst100 && dataSource.getPosition() >= 1024 * 100) {
                    long timerEnd = SystemClock.elapsedRealtime();
                    ExoLog.logConnection(url, "first 100k " + (timerEnd - timer));
                    logFirst100 = true;
                }

                cacheSink.write(buffer, length);
                listener.onProgress(dataSource.getPosition());

                // With a bound such as 512000, the loop stops after the chunk that moves the
                // position to 512000 or beyond, so that whole chunk is already written.
                if(this.length != -1) {
                    if(dataSource.getPosition() >= this.length) {
                        break;
                    }
                }
            }

            ExoLog.logDownloadDetail(videoFilePath, "readCompleted", this);

            // Reaching the source's full length counts as SUCCESS even if abort arrived meanwhile;
            // otherwise an abort gives INTERRUPTED and any other early end gives PRELOAD_SUCCESS.
            if (dataSource.getPosition() == dataSource.getLength()) {
                state = State.SUCCESS;
            } else if (aborted) {
                state = State.INTERRUPTED;
            } else {
                state = State.PRELOAD_SUCCESS;
            }

            ExoLog.logDownloadDetail(videoFilePath, "state->" + state, this);
        } catch (Exception e) {
            state = State.FAIL;
            ExoLog.logDownloadError(videoFilePath, "error->" + e.toString(), this, e);
            // The failure goes to statistics only on the last allowed retry, and only when abort
            // did not cause it.
            if (!aborted && retryTime >= VideoLoadTask.maxRetry) {
                PlayStatistic.reportDownloadError(url, e);
            }
        } finally {
            IoUtils.closeQuietly(dataSource);
            closeSource();
        }
        // The listener hears the final state only after the source and the cache writer are
        // closed.
        setState(state);
    }

    /**
     * The flag is set first so the loop sees it after its next read.
     */
    public void abort() {
        aborted = true;
        closeSource();
    }

    long getSourceLength() {
        return sourceLength;
    }

    public void setState(State state) {
        this.state = state;
        listener.onStateChanged(state);
    }

    private void closeSource() {
        ExoLog.logDownloadDetail(videoFilePath, "tryClose", this);
        IoUtils.closeQuietly(cacheSink);
        ExoLog.logDownloadDetail(videoFilePath, "close", this);
    }
}
