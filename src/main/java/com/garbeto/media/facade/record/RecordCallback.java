/*
 * Recording reports its lifecycle, its limits and its errors here, and muxing reports its start,
 * its progress, and then a result or an error code.
 */
package com.garbeto.media.facade.record;

/**
 * What RecordManager reports about recording and muxing. Times are in milliseconds.
 */
public interface RecordCallback {
    void onRecordStarted();

    /**
     * @param success the clip has frames and a duration
     */
    void onRecordStopped(boolean success);

    void onRecordProgress(long duration);

    void onReachMaxDuration();

    void onClipsEmpty();

    void onMuxStart();

    void onMuxProgress(float progress);

    /**
     * Carries the paths of the muxed video and audio files.
     */
    void onMuxFinished(String videoPath, String audioPath, long duration);

    void onMuxError(int errorCode);

    void onRecordError(int errorCode);

    void onPlayFinished();
}
