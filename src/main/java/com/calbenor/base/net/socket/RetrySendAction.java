/*
 * Sends one SocketRequest and reports failures as ErrorEvents on the SocketManager. Requests of
 * type 3 get one attempt over the current connection. All others go through a ScheduledTask that
 * first tries the live connection and, if there is none, retries on the handler thread with a send
 * that may open a new connection. The task's execute method reports a timeout.
 */
package com.calbenor.base.net.socket;

import com.calbenor.base.net.socket.exception.ErrorEvent;
import com.calbenor.base.net.socket.exception.MGSocketException;
import com.calbenor.base.net.socket.timer.ScheduledTask;

import java.util.concurrent.RejectedExecutionException;

public class RetrySendAction implements SendAction {
    private SocketRequest request;
    private SocketConfig config;
    private ConnectionManager connections;

    RetrySendAction(SocketRequest req, SocketConfig cfg) {
        request = req;
        config = cfg;
        connections = cfg.getManager();
    }

    @Override
    public void send(long timeout) {
        // A failure here is reported at once, with no retry or timeout task.
        if (3 == request.getType()) {
            if (!new SendJob(request, connections).trySend()) {
                connections.getDispatcher().onError(new ErrorEvent(request.getType(), false, new MGSocketException("send failed, please retry"), null, request));
            }
        } else {
            scheduleTimeout(timeout);
        }
    }

    @Override
    public void scheduleTimeout(long timeout) {
        ScheduledTask task = new ScheduledTask(timeout) {

            SendJob job = new SendJob(request, connections);
            private boolean syncAttempt = true;

            // Removing itself from the executor keeps a pending run from sending after the timeout
            // has been reported.
            @Override
            public void execute() {
                config.getExecutor().cancel(this);
                connections.getDispatcher().onError(new ErrorEvent(request.getType(), false, new MGSocketException("send timeout"), null, request));
            }

            // The first run sends over the live connection, and success cancels the task. Failure
            // posts the task to the handler thread, where the second run cancels it and calls
            // sendAsync, which connects if needed. Runs are skipped once isDone reports true.
            @Override
            public void run() {
                if (!isDone()) {
                    if (syncAttempt) {
                        syncAttempt = job.trySend();
                        if (!syncAttempt) {
                            config.getExecutor().execute(this, false);
                        } else {
                            cancel();
                            config.getExecutor().cancel(this);
                        }
                    } else {
                        cancel();
                        job.sendAsync();
                        config.getExecutor().cancel(this);
                    }
                }
            }
        };

        task.enqueue();

        try {
            config.getExecutor().execute(task, true);
        } catch (RejectedExecutionException e) {
            // The first run then happens on the handler thread, which queues tasks instead of
            // rejecting them.
            e.printStackTrace();
            // ThreadPoolExecutor的任务队列是同步的
            config.getExecutor().execute(task, false);
        }
    }
}
