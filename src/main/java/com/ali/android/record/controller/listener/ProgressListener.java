/*
 * Reports progress as a single int value.
 */
package com.ali.android.record.controller.listener;

public interface ProgressListener {
    void onProgress(int progress);
}
