/*
 * Runnable that calls stop() on a MediaFileHelper.TaskCallback when run. It is made only through
 * the static create method.
 */
package com.ali.android.record.utils;

final class StopTask implements Runnable {
    private final MediaFileHelper.TaskCallback task;

    private StopTask(MediaFileHelper.TaskCallback task) {
        this.task = task;
    }

    static Runnable create(MediaFileHelper.TaskCallback task) {
        return new StopTask(task);
    }

    @Override
    public void run() {
        task.stop();
    }
}
