/*
 * Per-step callbacks a PrepareStep raises. The progress value is the step's own 0–100 figure,
 * which the dispatcher scales into the overall percentage.
 */
package com.ali.android.record.controller.panel.task.listener;

import com.ali.android.record.controller.recorder.task.step.PrepareStep;

public interface TaskListener {
    /**任务开始*/
    void onTaskStart(PrepareStep prepareStep);

    /**
     * 进度
     */
    void onTaskProgress(PrepareStep step, int progress);

    /**任务完成*/
    void onTaskComplete(PrepareStep step);

    /**任务失败*/
    void onTaskFailed(PrepareStep step);
}
