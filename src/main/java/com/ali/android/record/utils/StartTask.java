/*
 * Runnable that calls start() on a MediaFileHelper.TaskCallback when run. It is made only through
 * the static create method.
 */
package com.ali.android.record.utils;

final class StartTask implements Runnable {
    private final MediaFileHelper.TaskCallback task;

    private StartTask(MediaFileHelper.TaskCallback task) {
        this.task = task;
    }

    static Runnable create(MediaFileHelper.TaskCallback task) {
        return new StartTask(task);
    }

    @Override
    public void run() {
        task.start();
    }
}
