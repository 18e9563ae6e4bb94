package com.calbenor.base.net.socket;

/**
 * cancel must remove a task whichever path execute gave it.
 */
public interface TaskExecutor {
    /**
     * 执行任务
     *
     * @param async true 提交到线程池，false 投递到 Handler 线程
     */
    void execute(Runnable task, boolean async);

    /**
     * 取消任务
     */
    void cancel(Runnable task);
}
