/*
 * Pairs a Runnable with a priority so that tasks sort by that priority; running it runs the
 * wrapped task when one is set.
 */
package com.calbenor.base.net.policy;

class PrioritizedTask implements Comparable, Runnable{
    private final MGHttpPriority priority;
    private final Runnable task;

    @Override
    public int compareTo(Object o) {
        return this.compareByPriority((PrioritizedTask)o);
    }

    PrioritizedTask(MGHttpPriority priority, Runnable task) {
        this.priority = priority;
        this.task = task;
    }

    @Override
    public void run() {
        if (null != task) {
            task.run();
        }
    }


    public int compareByPriority(PrioritizedTask o) {

        // Orders by enum declaration order, so a priority declared earlier compares as smaller.
        return priority.ordinal() - o.priority.ordinal();
    }
}
