package com.calbenor.android.base.task;

/**
 * Named unit of startup work; TaskScheduler replaces its runnable with a timed wrapper before it
 * ever runs.
 */
public class LaunchTask {
    private final String name;
    private Runnable runnable;
    
    public LaunchTask(String name, Runnable task) {
        this.name = name;
        this.runnable = task;
    }
    
    public void runTask() {
        runnable.run();
    }
    
    public Runnable getRunnable() {
        return runnable;
    }
    
    public void setRunnable(Runnable runnable) {
        this.runnable = runnable;
    }
    
    public String getName() {
        return name;
    }
}
