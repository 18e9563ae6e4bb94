/*
 * Downloads one request on the calling thread. It sends a GET with a Range header from the saved
 * offset, writes the body into filePath plus ".temp", checks the MD5 and renames the file to
 * filePath. Each state change goes through setStatus, which writes info.status and calls the
 * TaskListener. cancel() only changes the status, which the read loop notices between buffers.
 */
package com.calbenor.base.download.core;

import android.text.TextUtils;
import android.util.Log;

import com.calbenor.base.download.model.DownloadInfo;
import com.calbenor.base.download.model.DownloadRequest;
import com.calbenor.base.util.FileUtils;
import com.calbenor.base.util.IoUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadTask implements Runnable {

    private DownloadInfo info;
    private TaskListener listener;

    public DownloadInfo getInfo() {
        return info;
    }

    DownloadTask(DownloadInfo info, TaskListener listener) {
        this.info = info;
        this.listener = listener;
    }

    public interface TaskListener {
        //有更新就会回调到这里
        void onUpdate(DownloadInfo info);
    }

    @Override
    public void run() {
        HttpURLConnection conn;
        FileOutputStream output = null;
        InputStream input = null;

        setStatus(1);

        try {
            if (info == null) {
                return;
            }

            DownloadRequest request = info.request;
            if (request == null) {
                return;
            }

            URL url = new URL(request.url);

            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            // For example, 4096 bytes already saved gives "bytes=4096-".
            conn.setRequestProperty("Range", "bytes=" + request.downloadedBytes + "-");
            int code = conn.getResponseCode();
            // 206 appends to the temp file; 200 brings the whole file, which starts it again.
            if (code == HttpURLConnection.HTTP_OK || code == HttpURLConnection.HTTP_PARTIAL) {
                if (code == HttpURLConnection.HTTP_OK) {
                    // A 200 body is the whole file and the stream below is then opened without
                    // append, so the offset restarts at 0.
                    request.downloadedBytes = 0;
                }
                // This is the whole-file size: a 206 carrying 6000 bytes after 4096 already saved
                // gives 10096.
                int totalBytes = (int) (conn.getContentLength() + request.downloadedBytes);
                input = conn.getInputStream();
                output = new FileOutputStream(request.filePath + ".temp", code == HttpURLConnection.HTTP_PARTIAL);
                byte[] buffer = new byte[1024];
                int readBytes;

                while ((readBytes = input.read(buffer)) != -1) {
                    // Checked after each read and before the write; the status is re-sent through
                    // setStatus so listeners hear of the cancel or stop, and finally closes the
                    // streams.
                    if (info.status == 6 || info.status == 3) {
                        setStatus(info.status);
                        return;
                    }

                    output.write(buffer, 0, readBytes);
                    request.downloadedBytes += readBytes;
                    //计算下载进度
                    float p = request.downloadedBytes * 100.0f / totalBytes;
                    info.progress = (int) p;
                    setStatus(2);
                }

                //校验md5值
                if (!verifyChecksum(request.md5, request.filePath)) {
                    // The .temp file stays in place here; the manager deletes it when it handles
                    // status 5.
                    info.errorMessage = "(code:1001)";
                    setStatus(5);
                    conn.disconnect();
                    return;
                }
                //重命名
                renameTempFile();
                //下载完成
                setStatus(4);
                conn.disconnect();
            } else {
                info.errorMessage = "(code:1000)";
                setStatus(5);
                conn.disconnect();
            }
        } catch (IOException e) {
            // IOException reports code 1002 and any other exception reports 1003; both end with
            // status 5.
            e.printStackTrace();
            if (info != null) {
                info.errorMessage = "(code:1002)";
            }
            setStatus(5);
        } catch (Exception e) {
            e.printStackTrace();
            if (info != null) {
                info.errorMessage = "(code:1003)";
            }
            setStatus(5);
        } finally {
            IoUtils.closeQuietly(output);
            IoUtils.closeQuietly(input);
        }
    }

    //校验文件md5值
    private boolean verifyChecksum(String checksum, String filePath) {
        // A null or empty checksum skips the check and passes.
        return TextUtils.isEmpty(checksum) || checksum.equals(FileUtils.md5(new File(filePath + ".temp")));
    }

    private void renameTempFile() {
        File temp = new File(info.request.filePath + ".temp");
        // The rename result is only logged; status 4 is sent either way.
        boolean result = temp.renameTo(new File(info.request.filePath));
        Log.d("DownloadTask", "rename result:" + result);
    }

    public void cancel() {
        if (info != null)
            info.status = 3;
    }

    /**
     * Does nothing when info is null; the listener runs synchronously on the caller's thread,
     * usually the download thread.
     */
    void setStatus(int status) {
        if (info != null) {
            info.status = status;
            if (listener != null) {
                listener.onUpdate(info);
            }
        }
    }
}
