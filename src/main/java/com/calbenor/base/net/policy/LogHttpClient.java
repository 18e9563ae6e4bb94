/*
 * Log-upload client with its own OkHttp dispatcher limited to one request in total and one per
 * host, so log calls run one at a time. Calls get a LOG, IDLE, non-cancelable tag and no recorder.
 * enqueue writes a debug line with the priority, URL, form body and the dispatcher's running and
 * queued counts, then enqueues the underlying call. The queued and running lists come from that
 * dispatcher.
 */
package com.calbenor.base.net.policy;

import android.text.TextUtils;

import com.calbenor.base.net.interceptor.AesInterceptor;
import com.calbenor.base.net.interceptor.CommonParamsInterceptor;
import com.calbenor.base.net.interceptor.UserAgentInterceptor;
import com.calbenor.base.util.log.Logger;

import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import okhttp3.Request;

class LogHttpClient extends PolicyBase {
    private OkHttpClient client;
    private Dispatcher dispatcher;

    public LogHttpClient() {
        dispatcher = new Dispatcher();

        dispatcher.setMaxRequests(1);
        dispatcher.setMaxRequestsPerHost(1);

        // The three interceptors run in the order they are added.
        OkHttpClient cli = new OkHttpClient.Builder()
                .connectTimeout(20000, TimeUnit.MILLISECONDS)
                .readTimeout(10000, TimeUnit.MILLISECONDS)
                .writeTimeout(10000, TimeUnit.MILLISECONDS)
                .addInterceptor(new UserAgentInterceptor())
                .addInterceptor(new CommonParamsInterceptor())
                .addInterceptor(new AesInterceptor())
                .dispatcher(dispatcher)
                .build();

        this.setClient(cli);
    }

    private void setClient(OkHttpClient client) {
        this.client = client;
    }

    private OkHttpClient getClient() {
        return client;
    }

    @Override
    public void enqueue(TrackedCall call) {
        // readBody returns an empty string for a missing, non-form or log-add body; in that case
        // the body part is left out of the line.
        Logger.debug("MGHttp", "MGCall(" + call.getPriority().getPriority().name() + "):" + call.request().url() + (TextUtils.isEmpty(RequestBodies.readBody(call.request())) ? "" : " body is:" + RequestBodies.readBody(call.request())) + " enqueued! running calls count:" + dispatcher.runningCallsCount() + " queued calls count:" + dispatcher.queuedCallsCount());
        call.getDelegate().enqueue(call.getCallback());
    }

    @Override
    public List<Call> getQueued() {
        return dispatcher.queuedCalls();
    }

    @Override
    public List<Call> getRunning() {
        return dispatcher.runningCalls();
    }

    /**
     * Level changes leave the one-request limit in place.
     */
    @Override
    public void setConcurrency(int concurrency) {

    }

    @Override
    public void setProxyHost(String host) {
        // Ignores the host and cancels every queued and running call on this client's dispatcher.
        dispatcher.cancelAll();
    }

    @Override
    public Call newCall(Request request) {
        RequestTag tag = new RequestTag(MGHttpType.LOG, MGHttpPriority.IDLE, false, null);
        return new TrackedCall(getClient().newCall(request), tag, null);
    }
}
