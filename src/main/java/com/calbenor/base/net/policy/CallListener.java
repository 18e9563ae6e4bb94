/*
 * Callbacks for the lifecycle stages of an OkHttp call, one method per stage.
 */
package com.calbenor.base.net.policy;

import okhttp3.Call;

public interface CallListener {
    void onPending(Call call);

    void onStart(Call call);

    void onExecuted(Call call);

    void onEnded(Call call);

    void onFailed(Call call);
}
