/*
 * Runs submitted tasks on a bounded set of worker threads so that tasks with the same key run one
 * at a time in submission order. submit puts tasks into a bounded queue. One dispatcher thread
 * takes each task and sends it to the first worker that still has unfinished work for its key.
 * Failing that, it starts a new worker while fewer than maxWorkers exist, or picks the worker with
 * the shortest queue. Both submit and routing lock on the SeqDistributor class object.
 */
package com.calbenor.base.net.socket.seq;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public final class SeqDistributor {

    private boolean stopped = false;

    private int maxWorkers = 0;

    private List<SeqWorker> workers = null;

    private BlockingQueue<SeqItem> queue = null;

    private Thread dispatcher = null;

    /**
     * bufferSize caps the waiting tasks, and submit blocks while the queue is full. The dispatcher
     * starts at once, and workers are started only as tasks need them.
     */
    public SeqDistributor(int maxThread, int bufferSize) {
        maxWorkers = maxThread;
        workers = new ArrayList<>(maxThread);
        queue = new LinkedBlockingQueue<>(bufferSize);

        startDispatcher();
    }

    private void startDispatcher() {
        this.stopped = false;
        dispatcher = new Thread(new Dispatcher(), "SeqDistributorThread");
        dispatcher.start();
    }

    private SeqWorker startWorker(String label) {
        final SeqWorker worker = new SeqWorker(label);
        worker.start();
        return worker;
    }

    private class Dispatcher implements Runnable {
        @Override
        public void run() {
            while (!isStopped()) {
                try {
                    SeqItem item = queue.take();
                    synchronized (SeqDistributor.class) {
                        for (SeqWorker worker : workers) {
                            // A worker reports a key only while it holds unfinished tasks for it.
                            // Later tasks with that key therefore queue behind the earlier ones on
                            // the same thread.
                            if (worker.hasSession(item.getKey())) {
                                worker.enqueue(item);
                                break;
                            }
                        }
                        // SeqWorker.enqueue sets done to true, so a task still not done here found
                        // no worker holding its key.
                        if (!item.isDone()) {
                            if (workers.size() < maxWorkers) {
                                SeqWorker worker = startWorker("SeqServiceThread-" + workers.size());
                                workers.add(worker);
                                worker.enqueue(item);
                            } else {
                                // Sorts by pending queue length, ascending, so index 0 is the
                                // least loaded worker. With pending counts 3, 0 and 5, the worker
                                // with 0 gets the task.
                                Collections.sort(workers, (o1, o2) -> o1.pendingCount() - o2.pendingCount());
                                workers.get(0).enqueue(item);
                            }
                        }
                    }
                } catch (Throwable e) {
                    // Catching everything, including an interrupt during take, keeps the
                    // dispatcher looping.
                    e.printStackTrace();
                }
            }
        }
    }

    public synchronized void restart() {
        startDispatcher();
    }

    /**
     * Throws if stopped. Otherwise it blocks while the queue is full, holding the class lock as it
     * waits.
     */
    public void submit(SeqTask task) throws InterruptedException {
        if (isStopped()) {
            throw new IllegalStateException("SeqService is stopped");
        }

            synchronized (SeqDistributor.class) {
            queue.put(task);
        }
    }

    public synchronized boolean isStopped() {
        return stopped;
    }
}
