/*
 * Downloads one URL into a temporary file and renames it to the target path when the transfer
 * completes. run and download both call executeDownload, which builds a GET with a Range header
 * from the bytes already on disk, checks the response and free space, and hands the body to
 * writeResponse to append to the temp file. Every state change goes through notifyState, which
 * sets the status and passes a callback to DownloadManager.onTaskFinished. That is how a failure
 * gets retried: the same instance runs again and resumes from the temp file's length.
 */
package com.calbenor.android.manager.share;

import android.net.http.AndroidHttpClient;
import android.os.SystemClock;

import com.calbenor.base.util.FileUtils;
import com.calbenor.base.util.IoUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;

/**
 * 下载文件
 */
public class DownloadTask implements Runnable {

    private String url;

    private String targetPath;
    private String tempPath;

    private File targetFile;
    private File tempFile;

    /**
     * Total size in bytes, or -1 when the server sends no length; on a 206 it is converted from
     * the remaining part to the whole file.
     */
    private long contentLength;

    private long downloadedLength;

    // 1 等待, 2 下载中, 3 成功, 4 失败
    private int status;

    private boolean cancelled;

    private DownloadListener listener;

    private Map<String, String> headers;
    private Map<String, String> requestParams;

    private boolean resumeEnabled;
    private long baseOffset;
    private long rangeEnd;

    /**
     * Minimum milliseconds between progress notifications sent from writeResponse.
     */
    private static int progressIntervalMs = 300;

    private int errorCode = -1;

    public DownloadTask(String url, String targetPath, DownloadListener listener) {
        this.listener = listener;
        this.targetPath = targetPath;
        this.url = url;

        // Appends the elapsed-realtime clock, e.g. target "/d/a.mp4" at 123456 gives
        // "/d/a.mp4123456.tmp", so each new task writes its own file while retries of one instance
        // reuse it.
        tempPath = targetPath + SystemClock.elapsedRealtime() + ".tmp";

        resumeEnabled = true;
        baseOffset = 0;
        rangeEnd = 0;

        // initFiles creates the temp file now, so the first attempt already sends a Range header
        // starting at byte 0.
        initFiles();
    }

    @Override
    public void run() {
        boolean ok = executeDownload();
        if (ok) {
            renameTempFile();
            notifyState(3, "download success");
        } else {
            notifyState(4, "download faile");
        }
    }

    private void initFiles() {
        targetFile = new File(targetPath);
        tempFile = new File(tempPath);

        if (!tempFile.exists()) {
            try {
                if (!tempFile.createNewFile()) {
                    DownloadManager.log("cannot create temp file");
                }
            } catch (IOException e) {
            }
        }

        downloadedLength = 0;

        requestParams = new HashMap<>();
        headers = new HashMap<>();

        status = 1;
    }

    // 下载成功后，重命名
    private void renameTempFile() {
        tempFile.renameTo(targetFile);
    }

    public void deleteFiles() {
        if (!tempFile.delete()) {
            DownloadManager.log("delete temp file fail");
        }

        if (!targetFile.delete()) {
            DownloadManager.log("delete download file fail");
        }
    }

    public boolean isFailed() {
        return status == 4;
    }

    public boolean isDownloading() {
        return status == 2;
    }

    /**
     * Posted callbacks read the listener field when they run on the main thread, so clearing it
     * makes them skip the call; the flag stops the read loop, which makes the attempt fail.
     */
    public void cancel() {
        cancelled = true;
        listener = null;
    }

    /**
     * The field is set before handing off so DownloadManager's isFailed and isDownloading see the
     * new state. The switch uses this parameter, but the progress figures are read only when the
     * runnable runs on the main thread.
     */
    private void notifyState(int status, final String msg) {
        this.status = status;

        final DownloadTask task = this;
        DownloadManager.getInstance().onTaskFinished(new Runnable() {
            @Override
            public void run() {
                switch (status) {
                    case 2:
                        if (listener != null) {
                            listener.onProgress(contentLength, downloadedLength);
                        }

                        break;
                    case 3:
                        if (listener != null) {
                            listener.onSuccess(targetPath);
                        }
                        break;
                    case 4:
                        if (listener != null) {
                            listener.onFailure(msg);
                        }
                        break;
                    default:
                        break;
                }

            }
        }, task);
    }

    //下载数据流
    private boolean executeDownload() {
        AndroidHttpClient client = null;

        try {
            client = AndroidHttpClient.newInstance("SimpleDownloadTask");

            HttpGet mGetRequest = new HttpGet(this.url);

            if (resumeEnabled && tempFile.exists()) {
                // 断点续传
                downloadedLength = tempFile.length() + baseOffset;
                if (rangeEnd > 0) {
                    mGetRequest.addHeader("Range", "bytes=" + downloadedLength + "-" + rangeEnd);
                } else {
                    mGetRequest.addHeader("Range", "bytes=" + downloadedLength + "-");
                }
            }

            for (Map.Entry<String, String> entry : headers.entrySet()) {
                mGetRequest.addHeader(entry.getKey(), entry.getValue());
            }

            for (Map.Entry<String, String> entry : requestParams.entrySet()) {
                mGetRequest.getParams().setParameter(entry.getKey(), entry.getValue());
            }

            DownloadManager.log("download execute");
            HttpResponse response = client.execute(mGetRequest);
            int statusCode = response.getStatusLine().getStatusCode();
            // Any non-2xx code becomes an IOException caught below, so the attempt returns false.
            if (statusCode < 200 || statusCode >= 300) {
                throw new IOException("http status " + statusCode);
            }
            contentLength = response.getEntity().getContentLength();
            if (statusCode == 206) {
                // 206 只返回剩余部分，换算为总长度
                if (contentLength != -1) {
                    // e.g. 4000 bytes remaining plus 1000 already on disk gives 5000.
                    contentLength += downloadedLength;
                }
            } else {
                // 服务器返回整个文件，从头写入
                downloadedLength = 0;
                RandomAccessFile raf = new RandomAccessFile(tempFile, "rw");
                try {
                    raf.setLength(0);
                } finally {
                    raf.close();
                }
            }

            long freeSpace = FileUtils.getAvailableDataSize();
            // Only the remaining bytes must fit; with an unknown length of -1 the difference is
            // negative and the check passes.
            if (contentLength - downloadedLength > freeSpace) {
                throw new IOException("SD card no memory.");
            }

            // 写入文件流
            if (writeResponse(response) == -1) {
                throw new IOException("download error");
            } else {
                // Check to see if the download was aborted or completed successfully
                if (downloadedLength < contentLength && contentLength != -1 && !cancelled) {
                    throw new IOException("Download incomplete: " + downloadedLength + " != " + contentLength);
                }
            }
        } catch (IOException e) {
            return false;
        } finally {
            if (client != null) {
                client.close();
            }
        }

        return true;
    }

    //处理下载数据流
    private long writeResponse(HttpResponse response) {
        InputStream inputStream = null;
        BufferedInputStream bis = null;
        RandomAccessFile fileOutputStream = null;
        long result = 0;

        try {
            fileOutputStream = new RandomAccessFile(tempFile, "rw");

            HttpEntity entity = response.getEntity();

            inputStream = entity.getContent();
            bis = new BufferedInputStream(inputStream, 8 * 1024);

            int bufferSize = 8 * 1024;

            //覆盖的话，文件指针指向文件头部
            //追加的话，文件指针指向文件末尾
            if (resumeEnabled) {
                // On the full-response path the file was just truncated, so its length is 0 and
                // this seek also covers the overwrite case.
                fileOutputStream.seek(fileOutputStream.length());
            }

            byte[] byteArr = new byte[bufferSize];
            int length = 0;
            long lastTime = 0;
            long readTimeout = -1;
            //下载数据流，写入文件
            while (!cancelled && (length = bis.read(byteArr, 0, bufferSize)) != -1) {

                // read 返回 0 时，持续超过 30 秒视为超时
                if (length == 0) {
                    // The first zero-byte read records the time, later ones measure from it; any
                    // non-empty read resets it to -1.
                    if (readTimeout > 0) {
                        long timeout = System.currentTimeMillis() - readTimeout;
                        if (timeout > 30 * 1000) {
                            throw new ConnectTimeoutException("connection time out.");
                        }
                    } else {
                        readTimeout = System.currentTimeMillis();
                    }
                    continue;
                }
                readTimeout = -1;

                fileOutputStream.write(byteArr, 0, length);
                result += length;
                downloadedLength += length;

                //通知下载进度
                if (System.currentTimeMillis() - lastTime >= progressIntervalMs) {
                    lastTime = System.currentTimeMillis();
                    notifyState(2, "downloading");
                }
            }

            if (cancelled) {
                throw new IOException("interrupted");
            }
        } catch (Exception ex) {
            result = -1;
        } finally {
            IoUtils.closeQuietly(inputStream);
            IoUtils.closeQuietly(bis);
            IoUtils.closeQuietly(fileOutputStream);
        }
        return result;
    }

    /**
     * Synchronous variant that returns the renamed target file on success. On failure it only
     * throws, without notifyState(4), so there is no failure callback and no retry through
     * DownloadManager.
     */
    public File download() throws IOException {
        boolean ok = executeDownload();
        if (ok) {
            renameTempFile();
            notifyState(3, "download success");
            return targetFile;
        } else {
            throw new IOException("download fail");
        }
    }

    /**
     * Called on the main thread; max is -1 when the total size is unknown.
     */
    public interface DownloadListener {
        void onProgress(long max, long progress);

        void onSuccess(String filePath);

        void onFailure(String msg);
    }
}
