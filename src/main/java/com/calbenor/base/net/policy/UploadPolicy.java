/*
 * Runs upload requests through two OkHttp clients that share interceptors, a dispatcher and one
 * timing listener, and differ only in timeouts. newCall picks the long-timeout client for requests
 * already carrying a RequestTag, and otherwise assigns an UPLOAD tag whose priority depends on the
 * path. enqueue passes each TrackedCall through a one-thread executor that orders waiting tasks by
 * priority before handing it to OkHttp's dispatcher. The queued and running lists come from that
 * dispatcher.
 */
package com.calbenor.base.net.policy;

import android.text.TextUtils;

import com.calbenor.base.net.interceptor.AesInterceptor;
import com.calbenor.base.net.interceptor.CommonParamsInterceptor;
import com.calbenor.base.net.interceptor.UserAgentInterceptor;
import com.calbenor.base.util.log.Logger;

import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class UploadPolicy extends PolicyBase {
    private Dispatcher dispatcher = new Dispatcher();
    private NetworkTimingListener eventListener = new NetworkTimingListener();
    private OkHttpClient client;
    private OkHttpClient longTimeoutClient;

    //call dispatcher
    private final static Executor dispatchExecutor = new ThreadPoolExecutor(0, 1, 60, TimeUnit.SECONDS,
            new PriorityBlockingQueue<Runnable>(), r -> {
        // The pool runs at most one thread and ends it after 60 idle seconds. The
        // PriorityBlockingQueue sorts waiting PrioritizedTask objects by their natural ordering,
        // and daemon threads don't keep the process alive.
        Thread thread = new Thread(r, "acme upload http dispatch");
        thread.setDaemon(true);
        return thread;
    });

    UploadPolicy() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .addInterceptor(new UserAgentInterceptor())
                .addInterceptor(new CommonParamsInterceptor())
                .addInterceptor(new AesInterceptor())
                .dispatcher(dispatcher)
                .eventListener(eventListener);

        // The first build keeps the builder's default timeouts. The timeouts set next apply only
        // to longTimeoutClient, so this order must stay.
        client = builder.build();

        builder.connectTimeout(200, TimeUnit.SECONDS)
                .readTimeout(200, TimeUnit.SECONDS)
                .writeTimeout(300, TimeUnit.SECONDS);
        longTimeoutClient = builder.build();
    }

    @Override
    public Call newCall(Request request) {
        if (request.tag() != null && request.tag() instanceof RequestTag) {
            // A caller-supplied tag is kept as it is.
            return new TrackedCall(longTimeoutClient.newCall(request), (RequestTag) request.tag(), eventListener);
        } else {
            RequestTag tag;
            String path = request.url().url().getPath();
            // Only the ugc_upload gateway path is raised to IMMEDIATE; every other untagged
            // request goes out at LOW.
            if (!TextUtils.isEmpty(path) && path.equals("/gateway/settings/v1/ugc_upload")) {
                tag = new RequestTag(MGHttpType.UPLOAD, MGHttpPriority.IMMEDIATE, false, null);
            } else {
                tag = new RequestTag(MGHttpType.UPLOAD, MGHttpPriority.LOW, false, null);
            }

            return new TrackedCall(client.newCall(request), tag, eventListener);
        }
    }

    @Override
    public void enqueue(final TrackedCall call) {
        // The log line reads the request body and shows it only when it is non-empty.
        Logger.debug("MGHttp", "MGCall(" + call.getPriority().getPriority().name() + "):"
                + call.request().url()
                + (TextUtils.isEmpty(RequestBodies.readBody(call.request())) ? "" : " body is:" + RequestBodies.readBody(call.request()))
                + " enqueued!"
                + " running calls count:" + dispatcher.runningCallsCount() + " queued calls count:" + dispatcher.queuedCallsCount());

        // The task only calls enqueue on the OkHttp call with the TrackedCall's callback. The
        // network work then runs on OkHttp's dispatcher threads, so the single executor thread
        // just sets the order in which calls reach it.
        dispatchExecutor.execute(new PrioritizedTask(call.getPriority().getPriority(), () ->
                call.getDelegate().enqueue(call.getCallback())));
    }

    @Override
    public void setProxyHost(String newHost) {
    }

    /**
     * Empty, so the dispatcher keeps OkHttp's default limits.
     */
    @Override
    public void setConcurrency(int c) {
    }

    @Override
    public List<Call> getQueued() {
        // Both clients share this dispatcher, so the list holds calls from either one.
        return dispatcher.queuedCalls();
    }

    @Override
    public List<Call> getRunning() {
        return dispatcher.runningCalls();
    }

}
