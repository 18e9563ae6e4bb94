/*
 * A process-wide event bus. Listeners register under one or more SyncType values, and post or
 * dispatch delivers a SyncEvent to only the listeners registered for its type. Listeners are
 * stored in a KeyedListenerRegistry keyed by each enum constant's name().
 */
package com.calbenor.android.manager;

import com.calbenor.android.entity.event.SyncEvent;
import com.calbenor.base.widget.KeyedListenerRegistry;

/**
 * 消息广播模块，模块间通信
 */
public class SyncManager {

    private static SyncManager instance;

    /**
     * Keys are SyncType.name() strings, so registering and dispatching must both go through the
     * enum.
     */
    private KeyedListenerRegistry<SyncListener> listeners = new KeyedListenerRegistry<>();

    //定义同步类型
    private SyncEvent.SyncType[] syncTypes = SyncEvent.SyncType.values();

    private SyncManager() {
    }

    public void post(SyncEvent.SyncType type, String action) {
        dispatch(new SyncEvent(type, action));
    }

    /**
     * Looks up listeners by the event type's name. A listener registered for other types does not
     * receive it.
     */
    public void dispatch(final SyncEvent event) {
        listeners.dispatch(event.getType().name(), listener -> {
            listener.onSyncEvent(event);
        });
    }

    public void register(SyncListener listener, SyncEvent.SyncType... types) {
        // Passing no types registers the listener for every SyncType.
        if (types == null || types.length == 0) {
            types = syncTypes;
        }
        for (SyncEvent.SyncType type : types) {
            listeners.addListener(type.name(), listener);
        }
    }

    public void unregister(SyncListener listener, SyncEvent.SyncType... types) {
        // Matching register, no types removes the listener from every SyncType.
        if (types == null || types.length == 0) {
            types = syncTypes;
        }
        for (SyncEvent.SyncType type : types) {
            listeners.removeListener(type.name(), listener);
        }
    }

    /**
     * Creates the single instance lazily on first call, with a locked second check so that
     * concurrent first callers build only one instance.
     */
    public static SyncManager getInstance() {
        if (instance == null) {
            synchronized (SyncManager.class) {
                if (instance == null) {
                    instance = new SyncManager();
                }
            }
        }
        return instance;
    }

    public interface SyncListener {
        void onSyncEvent(SyncEvent event);
    }
}
