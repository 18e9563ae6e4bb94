/*
 * Callbacks UploadManager makes on the main thread for each task change; progress, failure and
 * cancel pass only the task id.
 */
package com.ali.android.record.bridge.upload.listener;

import com.ali.android.record.bridge.upload.bean.UploadBean;

public interface UploadListener {
    void onAdded(UploadBean bean);

    void onStarted(UploadBean bean);

    void onSuccess(UploadBean bean);

    void onProgress(String taskId, int progress);

    void onFailed(String taskId);

    void onCancelled(String taskId);
}
