package com.calbenor.android.base.task;

import com.calbenor.base.util.log.Logger;

public class TaskTimer {
    /**
     * Wraps a runnable so each run logs its wall-clock cost; runOnUiThread only appears in the log
     * and does not pick a thread.
     */
    public static Runnable wrap(String name, Runnable runnable, boolean runOnUiThread) {
        return new TimedRunnable(name, runnable, runOnUiThread);
    }
    
    private static class TimedRunnable implements Runnable {
        private final String name;
        private final Runnable runnable;
        private final boolean runOnUi;
        
        public TimedRunnable(String name, Runnable runnable, boolean runOnUi) {
            this.name = name;
            this.runnable = runnable;
            this.runOnUi = runOnUi;
        }
        
        @Override
        public void run() {
            long start = System.currentTimeMillis();
            runnable.run();
            // If the wrapped runnable throws, no cost is logged.
            long cost = System.currentTimeMillis() - start;
            Logger.debug("LaunchPerformance task.run() RunOnUI:" + runOnUi + ", Task " + name + ", cost " + cost
                + "ms");
        }
    }
}
