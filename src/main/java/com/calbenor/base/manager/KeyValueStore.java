/*
 * Contract for the red-point service. A label can be asked whether its point shows and for its
 * status, consumed once seen, and refreshed from the server. Listeners receive the whole
 * label-to-status map of their channel.
 */
package com.calbenor.base.manager;

import com.calbenor.base.model.redpoint.RedPointStatus;

import java.util.Map;

/**
 * The red-point store: the service registered under this class in ServiceRegistry.
 */
public interface KeyValueStore {

    boolean isShowing(String label);

    RedPointStatus getStatus(String label);

    /**
     * Adds a listener on the channel that holds label.
     */
    void addListener(String label, MapCallback callback);

    /**
     * Removes a listener added with addListener.
     */
    void removeListener(String label, MapCallback callback);

    void refreshRemote();

    void consume(String label);

    interface MapCallback {
        void onMapLoaded(Map<String, RedPointStatus> map);
    }
}
