/*
 * A keyed job for SeqDistributor. The done flag is set once a worker accepts the item.
 */
package com.calbenor.base.net.socket.seq;

public interface SeqItem {
    public String getKey();

    public void setDone(boolean done);

    public Runnable getJob();

    public boolean isDone();
}
