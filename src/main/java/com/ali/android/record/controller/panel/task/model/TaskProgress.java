/*
 * Holds a step's state, type and queue index, plus the integer constants for them. State and type
 * values overlap (CANCELLED and TASK_ORIGIN are both 2), so a constant has meaning only in its own
 * field.
 */
package com.ali.android.record.controller.panel.task.model;

public class TaskProgress {

    /**
     * 已准备
     */
    public static final int PREPARED = 1;

    /**
     * 已完成
     */
    public static final int COMPLETED = 3;

    /**
     * 已取消
     */
    public static final int CANCELLED = 2;


    /**
     * 原素材
     */
    public static final int TASK_ORIGIN = 2;

    /**
     * 滤镜
     */
    public static final int TASK_FILTER = 3;

    /**
     * 贴纸
     */
    public static final int TASK_MAGIC = 4;


    /**
     * 音乐
     */
    public static final int TASK_MUSIC = 5;


    /**基本item*/
    public static final int TASK_ITEM_BASE = 0;

    /**合拍item*/
    public static final int TASK_ITEM_DUET = 1;


    public int state;

    public int taskType;

    /**
     * Zero-based index within its queue, taken from the queue size just before the step is added.
     */
    public int position;

}
