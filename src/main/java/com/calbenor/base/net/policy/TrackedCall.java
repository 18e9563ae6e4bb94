/*
 * Wraps an OkHttp Call with a RequestTag and an optional timing recorder, so starting the call
 * goes through HttpDispatcher instead of straight to OkHttp. enqueue stores the callback and hands
 * this object to the dispatcher. When HttpPolicyClient.enqueue receives this call, it starts the
 * wrapped call with that stored callback. execute is built on enqueue and blocks the calling
 * thread on a private lock until the callback reports a response or a failure. The query methods
 * forward to the wrapped call and return null or false when there is none.
 */
package com.calbenor.base.net.policy;

import android.text.TextUtils;

import com.calbenor.base.util.log.Logger;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

class TrackedCall implements Call {
    private Call delegate;
    private Callback callback;
    private RequestTag priority;
    private NetworkTimingListener recorder;


    public Callback getCallback() {
        return this.callback;
    }

    public RequestTag getPriority() {
        return this.priority;
    }

    public TrackedCall(Call call, RequestTag priority, NetworkTimingListener recorder) {
        delegate = call;
        // Stays null until enqueue stores a callback.
        callback = null;
        this.priority = priority;
        this.recorder = recorder;
    }

    @Override
    public Request request() {
        return this.delegate != null ? this.delegate.request() : null;
    }

    @Override
    public Response execute() throws IOException {
        Response response = null;
        final Response[] result = {null};
        final Exception[] exception = {null};
        final Object lock = new Object();
        if (this.delegate != null) {
            // The lock is held from before enqueue until wait releases it, so a callback that
            // fires at once blocks on the lock and cannot notify before this thread is waiting.
            synchronized (lock) {
                try {
                    this.enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            synchronized (lock) {

                                Logger.debug("MGHttp", "MGCall(" + TrackedCall.this.getPriority().getPriority().name() + "):" + call.request().url() + (TextUtils.isEmpty(RequestBodies.readBody(call.request())) ? "" : " body is:" + RequestBodies.readBody(call.request())) + " onFailure");
                                exception[0] = e;
                                lock.notify();
                            }
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            synchronized (lock) {

                                Logger.debug("MGHttp", "MGCall(" + TrackedCall.this.getPriority().getPriority().name() + "):" + call.request().url() + (TextUtils.isEmpty(RequestBodies.readBody(call.request())) ? "" : " body is:" + RequestBodies.readBody(call.request())) + " onResponse");
                                result[0] = response;
                                lock.notify();
                            }
                        }
                    });
                    // Releases the lock so the callback can enter, store its result and notify.
                    lock.wait();
                } catch (InterruptedException e1) {

                    Logger.debug("MGHttp", "MGCall(" + this.getPriority().getPriority().name() + "):" + this.delegate.request().url() + (TextUtils.isEmpty(RequestBodies.readBody(this.delegate.request())) ? "" : " body is:" + RequestBodies.readBody(this.delegate.request())) + " onInterrupt");
                    e1.printStackTrace();
                    // Interruption is reported as an IOException whose cause is the
                    // InterruptedException.
                    throw new IOException(e1);
                }

                if (exception[0] != null) {
                    // A failure is wrapped again, so callers see an IOException whose cause is the
                    // callback's exception.
                    throw new IOException(exception[0]);
                } else {
                    response = result[0];
                }
            }
        }
        // Stays null when there is no wrapped call.
        return response;
    }

    @Override
    public void enqueue(Callback callback) {
        this.callback = callback;
        // The dispatcher decides when the call actually starts; execute blocks until that leads to
        // one of the callback methods.
        HttpDispatcher.getInstance().dispatch(this);
    }

    @Override
    public void cancel() {
        if (this.delegate != null) {

            Logger.debug("MGHttp", "MGCall(" + this.getPriority().getPriority().name() + "):" + this.delegate.request().url() + (TextUtils.isEmpty(RequestBodies.readBody(this.delegate.request())) ? "" : " body is:" + RequestBodies.readBody(this.delegate.request())) + " canceled!");
            this.delegate.cancel();
            if (this.recorder != null) {
                // Reports the cancellation to the recorder as a failure with an
                // IOException("Canceled!"), so timing listeners see the call end.
                this.recorder.callFailed(this.delegate, new IOException("Canceled!"));
            }
        }

    }

    @Override
    public boolean isExecuted() {
        return this.delegate != null ? this.delegate.isExecuted() : false;
    }

    @Override
    public boolean isCanceled() {
        return this.delegate != null ? this.delegate.isCanceled() : false;
    }

    @Override
    public Call clone() {
        // Returns a clone of the wrapped OkHttp call, not a TrackedCall, so the copy skips the
        // dispatcher and carries no tag or recorder.
        return this.delegate != null ? this.delegate.clone() : null;
    }

    public Call getDelegate() {
        return delegate;
    }
}
