package com.calbenor.android.core.redpoint;

import com.calbenor.base.manager.KeyValueStore;

/**
 * Loads a channel's points and reports a single point as read.
 */
public interface RedPointSource {
    void requestRedPoints(RedPointChannel channel, KeyValueStore.MapCallback callback);

    void clearRedPoint(RedPointChannel channel, String key);
}
