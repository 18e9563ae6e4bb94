/*
 * Runs a video's preparation in two sequential phases and reports overall progress to a
 * ProgressListener. start() only stores the view and video and fills the item queue: a base item
 * always, plus a duet item when the origin is dueted. Nothing runs until runNextItem() is called.
 * Each finished item starts the next one. When the item queue is empty, buildTasks() fills the
 * task queue (origin, filter, magic, music) and the tasks run one at a time through taskCallback.
 * The controllers given to the setters are copied into each step when that step is built, so they
 * must be set before the step is created.
 */
package com.ali.android.record.controller.panel.task;

import android.text.TextUtils;

import com.ali.android.record.controller.component.BeautyPanel;
import com.ali.android.record.controller.component.FilterPanel;
import com.ali.android.record.controller.component.MagicController;
import com.ali.android.record.controller.component.MusicController;
import com.ali.android.record.controller.component.RecordPanel;
import com.ali.android.record.controller.panel.task.listener.ItemListener;
import com.ali.android.record.controller.panel.task.listener.ProgressListener;
import com.ali.android.record.controller.panel.task.listener.TaskListener;
import com.ali.android.record.controller.panel.task.model.TaskProgress;
import com.ali.android.record.controller.recorder.task.step.MusicPrepareStep;
import com.ali.android.record.controller.recorder.task.step.PrepareStep;
import com.ali.android.record.controller.recorder.task.step.RecordStep;
import com.ali.android.record.controller.ui.RecordViewHolder;
import com.ali.android.record.nier.model.Video;
import com.calbenor.base.util.CollectionUtils;

import java.util.LinkedList;
import java.util.Queue;

public class VideoTaskDispatcher {
    /**
     * 时间线
     */
    private RecordPanel context;
    /**
     * 滤镜配置
     */
    private FilterPanel config;
    /**
     * 贴纸
     */
    private MagicController sourceProvider;
    /**
     * 音乐
     */
    private MusicController resources;

    private BeautyPanel session;

    private Video video;

    private RecordViewHolder view;

    private Queue<PrepareStep> taskQueue = new LinkedList<>();

    private Queue<RecordStep> itemQueue = new LinkedList<>();

    /**
     * Number of tasks queued by buildTasks(); it is the divisor in the progress formula and stays
     * 0 until the tasks are built.
     */
    private int taskCount;

    /**
     * Most recently polled task. It is not cleared when the task completes, and cancel() marks it
     * cancelled and releases it.
     */
    private PrepareStep currentTask;

    private ProgressListener progressListener;

    public VideoTaskDispatcher() {
    }

    public void setContext(RecordPanel context) {
        this.context = context;
    }

    public void setConfig(FilterPanel config) {
        this.config = config;
    }

    public void setSourceProvider(MagicController sourceProvider) {
        this.sourceProvider = sourceProvider;
    }

    public void setResources(MusicController resources) {
        this.resources = resources;
    }

    public void setSession(BeautyPanel session) {
        this.session = session;
    }

    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    /**
     * Builds the item queue only; the caller must still call runNextItem() to begin. Items are
     * bound to the context and session that are set at this moment.
     */
    public void start(RecordViewHolder view, Video video) {
        this.video = video;
        this.view = view;
        buildItems();
    }

    /**
     * Polls the head item, attaches itemCallback and starts it. onItemComplete calls back here
     * until the queue drains. An empty queue does nothing.
     */
    public void runNextItem() {
        if (!CollectionUtils.isEmpty(itemQueue)) {
            RecordStep item = itemQueue.poll();
            if (item != null) {
                item.listener = itemCallback;
                item.start();
            }
        }
    }


    /**
     * Same pattern as runNextItem() for tasks, but it also records the polled task in currentTask
     * so cancel() can reach it.
     */
    private void runNextTask() {
        if (!CollectionUtils.isEmpty(taskQueue)) {
            currentTask = taskQueue.poll();
            if (currentTask != null) {
                currentTask.stepListener = taskCallback;
                currentTask.start();
            }
        }
    }


    ///////////////////////////////////////////////////
    // 初始化
    ///////////////////////////////////////////////////

    /**
     * 构建后处理item
     */
    private void buildItems() {
        // The base item is added first and the duet item second, so their positions are 0 and 1.
        addBaseItem(video);
        addDuetItem(video);
    }

    /**
     * 构建后处理任务
     */
    private void buildTasks() {
        /* 原素材任务*/
        addOriginTask(video);

        /* 滤镜任务*/
        addFilterTask(video);

        /* 贴纸任务*/
        addMagicTask(video);

        /* 音乐任务*/
        addMusicTask(video);
        // Counted after all adds. For example, origin, filter and music give 3 tasks, at positions
        // 0, 1 and 2.
        taskCount = taskQueue.size();
    }

    /**
     * 取消处理中任务，并释放已申请的资源
     */
    public void cancel() {
        // The running task is marked CANCELLED first; FilterTask and MagicTask check this state in
        // their apply methods and then skip reporting completion.
        if (currentTask != null) {
            currentTask.state.state = TaskProgress.CANCELLED;
            currentTask.release();
        }

        // Tasks still waiting in the queue were never started; each is removed, released and
        // marked cancelled, which leaves the queue empty.
        if (!CollectionUtils.isEmpty(taskQueue)) {
            while (taskQueue.peek() != null) {
                PrepareStep task = taskQueue.poll();
                if (task != null) {
                    task.release();
                    task.state.state = TaskProgress.CANCELLED;
                }
            }
        }
    }

    /**
     * 为视频后处理任务绑定资源依赖
     */
    private void bindTask(PrepareStep task) {
        // The RecordPanel is exposed to tasks as the timeline, the FilterPanel as sceneHelper, and
        // the magic and music controllers under their own names.
        task.timeline = context;
        task.sceneHelper = config;
        task.effectController = sourceProvider;
        task.musicController = resources;
    }

    /**
     * 绑定视频item依赖
     */
    private void bindItem(RecordStep item) {
        // Items receive the RecordPanel as playback controller and the BeautyPanel, not the
        // FilterPanel, as filter controller.
        item.playbackController = context;
        item.filterController = session;
    }

    ///////////////////////////////////////////////////
    // 判断条件
    ///////////////////////////////////////////////////

    /**
     * 判断是否有原视频
     */
    private boolean hasOrigin(Video video) {
        // An origin counts only when it exists and has a non-empty vid.
        return video.getOrigin() != null && !TextUtils.isEmpty(video.getOrigin().getVid());
    }

    /**
     * 判断是否使用贴纸
     */
    private boolean hasMagic(Video video) {
        return video.getMagic() != null;
    }

    /**
     * 判断是否使用音乐
     */
    private boolean hasMusic(Video video) {
        // Music is skipped when the resource type is 3, even if a music object is present.
        return video.getMusic() != null && video.getResType() != 3;
    }

    private boolean isDuet(Video video) {
        return video.getOrigin() != null && video.getOrigin().isDueted();
    }

    ///////////////////////////////////////////////////
    // 添加对应任务
    ///////////////////////////////////////////////////

    private void addOriginTask(Video video) {
        // The position is the queue size before offer(), so it equals the task's zero-based index
        // in run order.
        if (hasOrigin(video)) {
            PrepareStep originPrepareStep = TaskFactory.createTask(TaskProgress.TASK_ORIGIN);
            assert originPrepareStep != null;
            TaskProgress prepareState = new TaskProgress();
            prepareState.state = TaskProgress.PREPARED;
            prepareState.taskType = TaskProgress.TASK_ORIGIN;
            prepareState.position = taskQueue.size();
            originPrepareStep.state = prepareState;
            originPrepareStep.video = video;
            originPrepareStep.recordView = view;
            bindTask(originPrepareStep);
            taskQueue.offer(originPrepareStep);
        }
    }

    private void addFilterTask(Video video) {
        // Added unconditionally, unlike the other tasks; FilterTask itself decides whether
        // anything needs to be applied.
        PrepareStep filterTask = TaskFactory.createTask(TaskProgress.TASK_FILTER);
        assert filterTask != null;
        TaskProgress prepareState = new TaskProgress();
        prepareState.state = TaskProgress.PREPARED;
        prepareState.taskType = TaskProgress.TASK_FILTER;
        prepareState.position = taskQueue.size();
        filterTask.state = prepareState;
        filterTask.video = video;
        filterTask.recordView = view;
        bindTask(filterTask);
        taskQueue.offer(filterTask);
    }

    private void addMagicTask(Video video) {
        if (hasMagic(video)) {
            PrepareStep magicTask = TaskFactory.createTask(TaskProgress.TASK_MAGIC);
            assert magicTask != null;
            TaskProgress prepareState = new TaskProgress();
            prepareState.state = TaskProgress.PREPARED;
            prepareState.taskType = TaskProgress.TASK_MAGIC;
            prepareState.position = taskQueue.size();
            magicTask.state = prepareState;
            magicTask.video = video;
            magicTask.recordView = view;
            bindTask(magicTask);
            taskQueue.offer(magicTask);
        }
    }

    private void addMusicTask(Video video) {
        if (hasMusic(video)) {
            // The cast below holds because createTask returns a MusicPrepareStep for TASK_MUSIC.
            PrepareStep musicTask = TaskFactory.createTask(TaskProgress.TASK_MUSIC);
            assert musicTask != null;
            TaskProgress prepareState = new TaskProgress();
            prepareState.state = TaskProgress.PREPARED;
            prepareState.taskType = TaskProgress.TASK_MUSIC;
            prepareState.position = taskQueue.size();
            musicTask.state = prepareState;
            musicTask.video = video;
            musicTask.recordView = view;
            bindTask(musicTask);
            ((MusicPrepareStep) musicTask).music = video.getMusic();
            taskQueue.offer(musicTask);
        }
    }

    private void addBaseItem(Video video) {
        // Always queued. Its state field is never set here, so it keeps the int default of 0.
        RecordStep recordStep = TaskFactory.createItem(TaskProgress.TASK_ITEM_BASE);
        assert recordStep != null;
        TaskProgress baseRecordState = new TaskProgress();
        baseRecordState.taskType = TaskProgress.TASK_ITEM_BASE;
        baseRecordState.position = itemQueue.size();
        recordStep.stateHolder = baseRecordState;
        recordStep.video = video;
        recordStep.pageView = view;
        bindItem(recordStep);
        itemQueue.offer(recordStep);
    }

    private void addDuetItem(Video video) {
        if (isDuet(video)) {
            RecordStep duetDetailStep = TaskFactory.createItem(TaskProgress.TASK_ITEM_DUET);
            assert duetDetailStep != null;
            TaskProgress duetRecordState = new TaskProgress();
            duetRecordState.taskType = TaskProgress.TASK_ITEM_DUET;
            duetRecordState.position = itemQueue.size();
            duetDetailStep.stateHolder = duetRecordState;
            duetDetailStep.video = video;
            duetDetailStep.pageView = view;
            bindItem(duetDetailStep);
            itemQueue.offer(duetDetailStep);
        }
    }

    ///////////////////////////////////////////////////
    // 回调
    ///////////////////////////////////////////////////

    private ItemListener itemCallback = new ItemListener() {
        @Override
        public void onItemComplete(RecordStep item) {
            // Clears the listener so a late callback from this item cannot re-enter. When this was
            // the last item, the tasks are built now rather than at start(), and the first one is
            // started.
            item.listener = null;
            if (CollectionUtils.isEmpty(itemQueue)) {
                buildTasks();
                runNextTask();
            } else {
                runNextItem();
            }
        }

        @Override
        public void onItemFailed(RecordStep item) {
            // A failed item stops the whole chain: the remaining items and every task are never
            // started.
            item.listener = null;
            if (progressListener != null) {
                progressListener.onFail();
            }
        }
    };

    private TaskListener taskCallback = new TaskListener() {
        // Ensures onStart is reported once per dispatcher, on the first task that calls
        // onTaskStart; a task may complete without ever calling it.
        boolean isFirst = true;

        @Override
        public void onTaskStart(PrepareStep task) {
            if (isFirst && progressListener != null) {
                isFirst = false;
                progressListener.onStart();
            }
        }

        @Override
        public void onTaskProgress(PrepareStep task, int taskProgress) {
            if (progressListener != null && task.state.state != TaskProgress.CANCELLED) {
                // Integer math gives each task an equal slice. For example, with taskCount 3,
                // position 1 and taskProgress 60: 100/3=33, 33*1=33, 60/3=20, so the total is 53.
                // Because of truncation the last slice tops out at 99, and only onTaskComplete
                // sends 100.
                int progress = 100 / taskCount * task.state.position + taskProgress / taskCount;
                // 滤镜为原图时不上报滤镜进度
                if (task.state.taskType != TaskProgress.TASK_FILTER ||
                        (video.getFilter() != null && !"original".equals(video.getFilter().getName()))) {
                    // Filter progress is reported only when the video's filter is non-null and is
                    // not named exactly "original".
                    progressListener.onProgress(task.state.taskType,progress);
                }
            }
        }

        @Override
        public void onTaskComplete(PrepareStep task) {
            // Detaches this callback and the task's download listener before advancing, so the
            // finished task reports nothing further.
            task.stepListener = null;
            task.unregisterListener();
            if (CollectionUtils.isEmpty(taskQueue)) {
                if (progressListener != null) {
                    // The final 100 carries the last task's type. The listener is then nulled, so
                    // any later callback from this dispatcher reports nothing.
                    progressListener.onProgress(task.state.taskType,100);
                    progressListener.onComplete();
                    progressListener = null;
                }
            } else {
                runNextTask();
            }
        }

        @Override
        public void onTaskFailed(PrepareStep task) {
            // Only an origin failure is handled: the task is released, onFail is reported and the
            // task is detached. For any other type this method does nothing and the queue does not
            // advance from here.
            if (task.state.taskType == TaskProgress.TASK_ORIGIN) {
                task.release();
                if (progressListener != null) {
                    progressListener.onFail();
                }
                task.stepListener = null;
            }

        }
    };


}
