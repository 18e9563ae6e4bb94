/*
 * Starts a music download through the shared DownloadManager and passes its progress on to a
 * caller's callback. Each call enqueues one request with the url, target path and md5, then adds a
 * new listener to the manager. That listener matches events by url only, so any download with the
 * same url is reported as well. Pending, cancel and error events are not forwarded, so onFinish
 * comes only from success or failure.
 */
package com.calbenor.android.ui.ugc.topicset.helper;

import com.calbenor.base.download.listener.DownloadStateListener;
import com.calbenor.base.download.core.DownloadManager;
import com.calbenor.base.download.model.DownloadInfo;
import com.calbenor.base.download.model.DownloadRequest;

public class TopicMusicDownloader {
    public void downloadMusic(final String url, String filePath, String md5, final DownloadCallback callback) {
        DownloadRequest request = new DownloadRequest();
        request.url = url;
        request.md5 = md5;
        request.filePath = filePath;
        DownloadManager.getInstance().enqueue(request);
        // Only events for this request's url are forwarded to the callback
        DownloadManager.getInstance().addListener(new DownloadStateListener() {
            @Override
            public void onPending(DownloadInfo info) {
            }

            @Override
            public void onStart(DownloadInfo info) {
                // A null callback is allowed: matching events are then checked and dropped.
                if (url.equals(info.request.url))
                    if (null != callback)
                        callback.onStart();
            }

            @Override
            public void onProgress(DownloadInfo info) {
                if (url.equals(info.request.url))
                    if (null != callback)
                        callback.onProgress(info.progress);
            }

            @Override
            public void onSuccess(DownloadInfo info) {
                // Success always reports the fixed message "success", while failure passes the
                // manager's errorMessage through.
                if (url.equals(info.request.url))
                    if (null != callback)
                        callback.onFinish(true, "success");
            }

            @Override
            public void onCancel(DownloadInfo info) {

            }

            @Override
            public void onFailure(DownloadInfo info) {
                if (url.equals(info.request.url))
                    if (null != callback)
                        callback.onFinish(false, info.errorMessage);
            }

            @Override
            public void onError(DownloadInfo info) {
            }
        });
    }

    /**
     * Receives onStart, then onProgress with DownloadInfo's progress value, then onFinish with
     * either true and "success" or false and the error message.
     */
    public interface DownloadCallback {
        void onStart();

        void onProgress(int progress);

        void onFinish(boolean success, String errMsg);
    }
}
