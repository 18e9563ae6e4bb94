/*
 * Defines the callbacks for a recording session: start and stop of clips, deletion, duration
 * limits and changes, muxing progress and errors, the finished file paths and the end of playback.
 */
package com.ali.android.record.listener;

/**
 * Record and mux events that MagicCameraController forwards. RecordListenerAdapter supplies
 * empty defaults for each method.
 */
public interface RecordListener {

    void onRecordStarted();

    void onRecordStopped(boolean success);

    void onClipsDeleted();

    void onReachMaxDuration();

    void onClipsEmpty();

    void onMuxStart();

    void onMuxProgress(float progress);

    /**
     * Supplies the finished video and audio paths and the duration.
     */
    void onRecordFinished(String videoPath, String audioPath, long duration);

    void onMuxError(int errorCode);

    void onRecordError(int errorCode);

    void onPlayFinished();

    void onDurationChanged(long totalDuration);
}
