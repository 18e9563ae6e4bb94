/*
 * Runnable that calls stop() on a MediaFileHelper.TaskCallback when run. It is made only through
 * the static create method.
 */
package com.ali.android.record.utils;

final class ReleaseTask implements Runnable {
    private final MediaFileHelper.TaskCallback task;

    private ReleaseTask(MediaFileHelper.TaskCallback task) {
        this.task = task;
    }

    static Runnable create(MediaFileHelper.TaskCallback task) {
        return new ReleaseTask(task);
    }

    @Override
    public void run() {
        task.stop();
    }
}
