/*
 * Implements every UploadListener callback as an empty method, so a subclass overrides only the
 * events it needs and the rest do nothing.
 */
package com.ali.android.record.bridge.upload.listener;

import com.ali.android.record.bridge.upload.bean.UploadBean;

public class UploadListenerAdapter implements UploadListener {
    @Override
    public void onAdded(UploadBean bean) {

    }

    @Override
    public void onStarted(UploadBean bean) {

    }

    @Override
    public void onSuccess(UploadBean bean) {

    }

    @Override
    public void onProgress(String taskId, int progress) {

    }

    @Override
    public void onFailed(String taskId) {

    }

    @Override
    public void onCancelled(String taskId) {

    }
}
