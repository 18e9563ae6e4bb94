/*
 * Base class for upload requests: subclasses call updateProgress, notifyFinished and the log
 * helpers, and each event goes to the one Callback set by setCallback. cancel and the finished
 * flag only record state; nothing here acts on them.
 */
package com.ali.android.record.bridge.upload.core;

import com.ali.android.record.bridge.upload.log.UploadLog;

/**
 * Base state for a single request: cancel and finish flags, current progress, and at most one
 * Callback that events are forwarded to.
 */
public class BaseUploadRequest {
    protected String requestId;
    protected String label;
    protected boolean cancelled = false;
    protected boolean finished = false;
    protected int progress = 0;

    /**
     * Only one callback is held; setCallback replaces any earlier one, and null silences events.
     */
    protected Callback callback;

    public void onStart() {

    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void cancel() {
        // Only sets the flag; work stops only where a subclass checks cancelled.
        cancelled = true;
    }

    protected void notifyFinished() {
        if (callback != null) {
            callback.onFinished();
        }
    }

    /**
     * Progress only moves forward. Equal or lower values are dropped and not reported, so the
     * callback never sees progress go back.
     */
    protected void updateProgress(int newProgress) {
        // With progress at 40, an update to 30 is ignored and 50 is stored and reported.
        if (newProgress > progress) {
            progress = newProgress;
            if (callback != null) {
                callback.onProgress(progress);
            }
        }
    }

    protected void logInfo(String info) {
        // Each line is prefixed with the request id so that logs of requests running together can
        // be told apart.
        UploadLog.logInfo("UploadRequest Id." + requestId + " " + info);
    }

    protected void logError(String error) {
        UploadLog.logError("UploadRequest Id." + requestId + " " + error);
    }

    public interface Callback {
        void onFinished();

        void onProgress(int progress);

        void onError(String error);

        void onSucceeded();
    }
}
