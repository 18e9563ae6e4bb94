/*
 * Base for asynchronous preparation steps. Subclasses start work, report start, progress and
 * completion through stepListener, and record the outcome in state. Subclasses use the public
 * fields directly, so they must be set before start. release undoes the step's effects, and
 * unregisterListener detaches download callbacks.
 */
package com.ali.android.record.controller.recorder.task.step;

import com.ali.android.record.controller.component.FilterPanel;
import com.ali.android.record.controller.component.MagicController;
import com.ali.android.record.controller.component.MusicController;
import com.ali.android.record.controller.component.RecordPanel;
import com.ali.android.record.controller.panel.task.model.TaskProgress;
import com.ali.android.record.controller.panel.task.listener.TaskListener;
import com.ali.android.record.controller.ui.RecordViewHolder;
import com.ali.android.record.nier.model.Video;

public abstract class PrepareStep {
    public abstract void start();

    public abstract void release();

    public abstract void unregisterListener();

    public FilterPanel sceneHelper;
    public TaskListener stepListener; // 步骤回调
    public RecordViewHolder recordView; // UI操作持有者
    public Video video; // 视频拍摄信息
    public TaskProgress state; // 当前步骤状态持有者
    public MusicController musicController; // 音乐控制器
    public MagicController effectController; // 特效控制器
    public RecordPanel timeline; // 时间轴控制器
}
