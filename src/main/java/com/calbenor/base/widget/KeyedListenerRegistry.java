/*
 * Keeps a separate ListenerRegistry for each string key, so listeners added under one key only
 * receive dispatches made with that same key.
 */
package com.calbenor.base.widget;

import java.util.HashMap;
import java.util.Map;

/**
 * 类说明：用于根据Key来区分多种情况的监听器
 */
public class KeyedListenerRegistry<LISTENER> {
    private Map<String, ListenerRegistry<LISTENER>> registries = new HashMap<>();

    public void addListener(String key, LISTENER listener) {
        getRegistry(key).addListener(listener);
    }

    public void removeListener(String key, LISTENER listener) {
        getRegistry(key).removeListener(listener);
    }

    public void dispatch(String key, ListenerRegistry.ListenerNotifier<LISTENER> notifier) {
        getRegistry(key).dispatch(notifier);
    }

    /**
     * Creates and stores an empty registry on first use, so removing from or dispatching to an
     * unknown key also adds a map entry.
     */
    private ListenerRegistry<LISTENER> getRegistry(String key) {
        ListenerRegistry<LISTENER> registry = registries.get(key);
        if (registry == null) {
            registry = new ListenerRegistry<>();
            registries.put(key, registry);
        }
        return registry;
    }
}
