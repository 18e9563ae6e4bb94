/*
 * Plain SeqItem holding a key, a job and a done flag that starts false. SeqWorker.enqueue sets the
 * flag to true, which is how the dispatcher sees that the task has been routed.
 */
package com.calbenor.base.net.socket.seq;

public final class SeqTask implements SeqItem {
    private String key;
    private Runnable job;
    private boolean done = false;

    public SeqTask(String key, Runnable job) {
        this.key = key;
        this.job = job;
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public Runnable getJob() {
        return job;
    }

    @Override
    public boolean isDone() {
        return done;
    }

    @Override
    public void setDone(boolean done) {
        this.done = done;
    }
}
