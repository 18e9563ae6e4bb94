package com.ali.android.record.listener;

/**
 * Recording and editing lifecycle events. RecordListenerAdapter supplies empty defaults for each
 * method.
 */
public interface RecordListener {

    void onRecordStarted();

    void onEditModeChanged(boolean isEditMode);

    void onStart();

    void onPause();

    void onCancel();

    void onResume();

    void onScaleChanged(float scaleTime);

    void onRecordFinished(String videoPath, String audioPath, long duration);

    void onProgress(int progress);

    void onTimeChanged(int progress);

    void onStop();

    void onDurationChanged(long totalDuration);
}
