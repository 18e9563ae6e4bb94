/*
 * Maps a task-type constant from TaskProgress to a new step object: a PrepareStep for the
 * post-processing task queue, or a RecordStep for the item queue.
 */
package com.ali.android.record.controller.panel.task;

import com.ali.android.record.controller.panel.task.model.TaskProgress;
import com.ali.android.record.controller.recorder.task.step.DuetDetailStep;
import com.ali.android.record.controller.recorder.task.step.FilterTask;
import com.ali.android.record.controller.recorder.task.step.MagicTask;
import com.ali.android.record.controller.recorder.task.step.MusicPrepareStep;
import com.ali.android.record.controller.recorder.task.step.OriginPrepareStep;
import com.ali.android.record.controller.recorder.task.step.PrepareStep;
import com.ali.android.record.controller.recorder.task.step.RecordSettingsStep;
import com.ali.android.record.controller.recorder.task.step.RecordStep;

class TaskFactory {

    /**
     * Returns a new PrepareStep for TASK_ORIGIN, TASK_FILTER, TASK_MAGIC or TASK_MUSIC. Any other
     * value returns null, including the item types 0 and 1.
     */
    static PrepareStep createTask(int taskType) {
        switch (taskType) {
            case TaskProgress.TASK_ORIGIN:
                return new OriginPrepareStep();

            case TaskProgress.TASK_FILTER:
                return new FilterTask();

            case TaskProgress.TASK_MAGIC:
                return new MagicTask();

            case TaskProgress.TASK_MUSIC:
                return new MusicPrepareStep();
        }
        return null;
    }

    /**
     * Returns a RecordStep for TASK_ITEM_BASE (0) or TASK_ITEM_DUET (1), and null for anything
     * else; the dispatcher asserts the result is non-null.
     */
    static RecordStep createItem(int taskType) {
        switch (taskType) {
            case TaskProgress.TASK_ITEM_BASE:
                return new RecordSettingsStep();
            case TaskProgress.TASK_ITEM_DUET:
                return new DuetDetailStep();
        }
        return null;
    }
}
