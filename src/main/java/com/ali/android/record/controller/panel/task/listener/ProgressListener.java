/*
 * Receives whole-run events: start, combined percentage by task type, completion and failure.
 */
package com.ali.android.record.controller.panel.task.listener;

public interface ProgressListener {
    void onStart();

    void onProgress(int type,int progress);

    void onComplete();

    void onFail();
}
