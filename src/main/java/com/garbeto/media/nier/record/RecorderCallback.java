/*
 * Receives recorder events; Mpeg4Recorder posts each of its calls on the main thread.
 */
package com.garbeto.media.nier.record;

public interface RecorderCallback {
    void onStarted();

    void onError(boolean success, int code);

    void onStopped(boolean success, long duration);

    void onProgress(long progress);
}
