/*
 * Receives filter acceptances; PushQueue implements it by showing its oldest queued session.
 */
package com.calbenor.android.core.push.queue;

import com.calbenor.android.core.push.PushFilter;

public interface PushQueueCallback {
    void onFilterAccepted(PushFilter filter);
}
