/*
 * Callbacks for a download task's states, each receiving its DownloadInfo: pending, start,
 * progress, success, cancel, failure and error.
 */
package com.calbenor.base.download.listener;

import com.calbenor.base.download.model.DownloadInfo;

public interface DownloadStateListener {

    void onPending(DownloadInfo task);

    void onStart(DownloadInfo task);

    void onProgress(DownloadInfo task);

    void onSuccess(DownloadInfo task);

    void onCancel(DownloadInfo task);

    void onFailure(DownloadInfo task);

    void onError(DownloadInfo task);

}
