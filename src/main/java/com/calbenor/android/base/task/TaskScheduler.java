package com.calbenor.android.base.task;

import android.os.Looper;
import android.os.MessageQueue;

import com.calbenor.android.base.task.launch.LaunchTaskFactory;
import com.calbenor.android.base.task.launch.LaunchType;
import com.calbenor.base.analytics.manager.PerformanceManager;
import com.calbenor.base.util.thread.WorkThreadPool;

import java.util.ArrayList;
import java.util.List;

/**
 * Sorts launch tasks into three queues by thread code and runs them all when start() is called.
 */
public class TaskScheduler {
    private List<LaunchTask> syncTasks = new ArrayList<>();
    private List<LaunchTask> idleTasks = new ArrayList<>();
    private List<LaunchTask> asyncTasks = new ArrayList<>();
    
    public TaskScheduler enqueue(LaunchType type, int runOnWhichThread) {
        return enqueueTask(LaunchTaskFactory.createTask(type), runOnWhichThread);
    }
    
    // runOnWhichThread: 0 = main thread at start, 1 = main thread when idle, 2 = worker thread
    public TaskScheduler enqueueTask(LaunchTask task, int runOnWhichThread) {
        // add timer log to task
        Runnable timedRunnable = TaskTimer.wrap(task.getName(), task.getRunnable(), runOnWhichThread != 2);
        task.setRunnable(timedRunnable);
        
        switch (runOnWhichThread) {
        case 0:
            syncTasks.add(task);
            break;
        case 1:
            idleTasks.add(task);
            break;
        case 2:
            asyncTasks.add(task);
            break;
        // An unknown code queues the task nowhere, so it never runs.
        default:
            break;
        }
        return this;
    }
    
    public void start() {
        // execute async task
        for (LaunchTask asyncTask : asyncTasks) {
            WorkThreadPool.execute(asyncTask.getRunnable(), true);
        }
        
        PerformanceManager.INSTANCE.beginTrack("main_thread_init");
        // execute sync task
        for (LaunchTask syncTask : syncTasks) {
            syncTask.runTask();
            PerformanceManager.INSTANCE.addEvent("main_thread_init", "initial_" + syncTask.getName(), null);
        }
        PerformanceManager.INSTANCE.finishTrack("main_thread_init");
        
        // add idle task to message queue
        for (LaunchTask idleTask : idleTasks) {
            // Looper.myQueue() uses the calling thread's queue, so start() needs a Looper on that
            // thread.
            Looper.myQueue().addIdleHandler(new IdleTaskHandler(idleTask));
        }
    }
    
    public class IdleTaskHandler implements MessageQueue.IdleHandler {
        LaunchTask task;
        
        public IdleTaskHandler(LaunchTask task) {
            this.task = task;
        }
        
        @Override
        public boolean queueIdle() {
            task.runTask();
            // Returning false removes the handler, so each idle task runs once.
            return false;
        }
    }
}
