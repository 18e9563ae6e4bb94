/*
 * Builds one OkHttpClient with fixed timeouts, three interceptors, its own Dispatcher and a
 * connection pool, and wraps each call it creates in a TrackedCall. The event-listener factory
 * creates a NetworkTimingListener per call and gives it the shared MGCallTracker as its callback.
 * It also stores the listener in recorders under the call's hash code, and newCall takes it back
 * out for the TrackedCall. The tracker forwards events to a CallPolicy that uses this object as
 * its queue, so the queued and running lists come from the Dispatcher.
 */
package com.calbenor.base.net.policy;

import com.calbenor.base.net.interceptor.AesInterceptor;
import com.calbenor.base.net.interceptor.CommonParamsInterceptor;
import com.calbenor.base.net.interceptor.UserAgentInterceptor;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.ConnectionPool;
import okhttp3.Dispatcher;
import okhttp3.EventListener;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class HttpPolicyClient extends PolicyBase {
    private OkHttpClient httpClient;
    private MGCallTracker callTracker;
    private Dispatcher dispatcher;
    private EventListener.Factory recorderFactory;
    ConcurrentHashMap<Integer, NetworkTimingListener> recorders;

    HttpPolicyClient() {

        this.dispatcher = new Dispatcher();
        // The lambda reads recorders only when a call is created, so assigning the map on the next
        // line is early enough; no call can exist before buildClient runs at the end of the
        // constructor.
        this.recorderFactory = call -> {
            NetworkTimingListener recorder = createRecorder();
            recorders.put(call.hashCode(), recorder);
            return recorder;
        };
        this.recorders = new ConcurrentHashMap<>();

        // The policy registers its network listener on construction; the tracker then adds it as a
        // listener on the tracker's own thread.
        CallPolicy policeman = new CallPolicy(this);
        this.callTracker = new MGCallTracker();
        this.callTracker.addListener(policeman);
        setClient(this.buildClient());
    }

    private void setClient(OkHttpClient client) {
        this.httpClient = client;
    }

    OkHttpClient getClient() {
        return this.httpClient;
    }

    NetworkTimingListener createRecorder() {
        NetworkTimingListener recorder = new NetworkTimingListener();
        recorder.setCallback(this.getCallTracker());
        return recorder;
    }


    /**
     * Connecting may take 20 s, and each read or write 10 s. The pool keeps up to 10 idle
     * connections for 5 minutes each, and the interceptors run in the order added.
     */
    OkHttpClient buildClient() {
        return new OkHttpClient.Builder()
                .connectTimeout(20000L, TimeUnit.MILLISECONDS)
                .readTimeout(10000L, TimeUnit.MILLISECONDS)
                .writeTimeout(10000L, TimeUnit.MILLISECONDS)
                .addInterceptor(new UserAgentInterceptor())
                .addInterceptor(new CommonParamsInterceptor())
                .addInterceptor(new AesInterceptor())
                .dispatcher(this.getDispatcher())
                .connectionPool(new ConnectionPool(10, 5L, TimeUnit.MINUTES))
                .eventListenerFactory(getRecorderFactory())
                .build();
    }

    Dispatcher getDispatcher() {
        return this.dispatcher;
    }

    MGCallTracker getCallTracker() {
        return this.callTracker;
    }

    EventListener.Factory getRecorderFactory() {
        return this.recorderFactory;
    }

    /**
     * Starts the original OkHttp call with the callback that TrackedCall.enqueue stored; when
     * there is no wrapped call, nothing happens.
     */
    private void notifyCallback(TrackedCall call) {
        if (call.getDelegate() != null) {
            call.getDelegate().enqueue(call.getCallback());
        }
    }

    @Override
    public Call newCall(Request request) {
        Call call = this.getClient().newCall(request);
        TrackedCall retCall = null;
        // A RequestTag on the request supplies its priority; an untagged request gets HIGH with
        // false as the second argument.
        if (request.tag() != null && request.tag() instanceof RequestTag) {
            retCall = new TrackedCall(call, (RequestTag) request.tag(), recorders.get(call.hashCode()));
        } else {
            retCall = new TrackedCall(call, new RequestTag(MGHttpPriority.HIGH, false), recorders.get(call.hashCode()));
        }
        // OkHttp runs the event-listener factory while creating the call, so the recorder is in
        // the map by now; removing it right after lookup keeps the map from growing with every
        // call.
        recorders.remove(call.hashCode());
        return retCall;

    }

    @Override
    public void enqueue(TrackedCall call) {
        this.notifyCallback(call);
    }

    @Override
    public List<Call> getQueued() {
        return this.dispatcher.queuedCalls();
    }

    @Override
    public List<Call> getRunning() {
        return this.dispatcher.runningCalls();
    }

    @Override
    public void setConcurrency(int concurrency) {

        switch (concurrency) {
        }


    }

    @Override
    public void setProxyHost(String host) {

    }


}
