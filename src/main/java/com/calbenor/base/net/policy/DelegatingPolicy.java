/*
 * Forwards every queue and call-factory method to a replaceable PolicyBase, so the behavior behind
 * one object can be swapped with setDelegate. Each method reads the delegate field at call time,
 * so a null delegate makes any forwarded call throw NullPointerException.
 */
package com.calbenor.base.net.policy;

import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

public class DelegatingPolicy extends PolicyBase {
    private PolicyBase delegate;

    public DelegatingPolicy(PolicyBase delegate) {
        this.delegate = delegate;
    }

    public void setDelegate(PolicyBase delegate) {
        this.delegate = delegate;
    }

    public PolicyBase getDelegate() {
        return this.delegate;
    }

    @Override
    public void enqueue(TrackedCall call) {
        this.delegate.enqueue(call);
    }

    @Override
    public List<Call> getQueued() {
        return this.delegate.getQueued();
    }

    @Override
    public List<Call> getRunning() {
        return this.delegate.getRunning();
    }

    @Override
    public void setConcurrency(int concurrency) {
        this.delegate.setConcurrency(concurrency);
    }

    @Override
    public void setProxyHost(String host) {
        this.delegate.setProxyHost(host);
    }

    @Override
    public Call newCall(Request request) {
        return this.delegate.newCall(request);
    }
}
