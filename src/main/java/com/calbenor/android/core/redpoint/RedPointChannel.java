package com.calbenor.android.core.redpoint;

import com.calbenor.base.manager.KeyValueStore;
import com.calbenor.base.model.redpoint.RedPointStatus;

import java.util.List;
import java.util.Map;

/**
 * One channel object is stored in the manager's map under its channel name and under every point
 * label it holds. key is the first label created, not the channel name.
 */
public class RedPointChannel {
    private String key;
    private RedPointSource source;
    /**
     * A plain list, only touched on the main thread.
     */
    private List<KeyValueStore.MapCallback> listeners;
    private Map<String, RedPointStatus> points;

    public void setSource(RedPointSource source) {
        this.source = source;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setListeners(List<KeyValueStore.MapCallback> listeners) {
        this.listeners = listeners;
    }

    public void setPoints(Map<String, RedPointStatus> points) {
        this.points = points;
    }

    public RedPointSource getSource() {
        return source;
    }

    public List<KeyValueStore.MapCallback> getListeners() {
        return listeners;
    }

    public Map<String, RedPointStatus> getPoints() {
        return points;
    }
}
