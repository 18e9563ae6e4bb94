/*
 * Base for setup steps that report only completion or failure through listener. Subclasses use the
 * public fields directly in start, so the caller must fill them before calling it.
 */
package com.ali.android.record.controller.recorder.task.step;

import com.ali.android.record.controller.component.BeautyPanel;
import com.ali.android.record.controller.component.RecordPanel;
import com.ali.android.record.controller.panel.task.model.TaskProgress;
import com.ali.android.record.controller.panel.task.listener.ItemListener;
import com.ali.android.record.controller.ui.RecordViewHolder;
import com.ali.android.record.nier.model.Video;

public abstract class RecordStep {
    public abstract void start();

    public TaskProgress stateHolder; // 状态持有者
    public ItemListener listener; // 步骤回调
    public RecordPanel playbackController; // 时间轴控制器
    public BeautyPanel filterController; // 美颜控制器
    public Video video; // 拍摄配置信息
    public RecordViewHolder pageView; // 界面持有者
}
