/*
 * Queue of calls that accepts tracked calls and tuning settings, and exposes lists of waiting and
 * running calls.
 */
package com.calbenor.base.net.policy;

import java.util.List;

import okhttp3.Call;

public interface CallQueue {
    void enqueue(TrackedCall call);

    void setConcurrency(int concurrency);

    void setProxyHost(String host);

    List<Call> getQueued();

    List<Call> getRunning();
}
