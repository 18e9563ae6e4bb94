/*
 * Every callback returns at once, so an instance can be registered where all record events should
 * be ignored.
 */
package com.ali.android.record.listener;

/**
 * Empty implementation of every RecordListener method. A listener can extend it and override only
 * the events it needs. New interface methods must be added here too.
 */
public class RecordListenerAdapter implements RecordListener {
    @Override
    public void onRecordStarted() {

    }

    @Override
    public void onRecordStopped(boolean success) {

    }

    @Override
    public void onClipsDeleted() {

    }

    @Override
    public void onReachMaxDuration() {

    }

    @Override
    public void onClipsEmpty() {

    }

    @Override
    public void onMuxStart() {

    }

    @Override
    public void onMuxProgress(float progress) {

    }

    @Override
    public void onRecordFinished(String videoPath, String audioPath, long duration) {

    }

    @Override
    public void onMuxError(int errorCode) {

    }

    @Override
    public void onRecordError(int errorCode) {

    }

    @Override
    public void onPlayFinished() {

    }

    /**
     * The parameter name differs from the interface's totalDuration; the value passed is the same.
     */
    @Override
    public void onDurationChanged(long duration) {

    }
}
