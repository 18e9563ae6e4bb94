/*
 * Process-wide string map shared through a lazily created singleton; double-checked locking on a
 * volatile field creates exactly one instance, and the ConcurrentHashMap lets any thread put and
 * get.
 */
package com.garbeto.media.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class KeyValueCache {
    private static volatile KeyValueCache instance = null;

    private Map<String, String> entries;

    private KeyValueCache() {
        entries = new ConcurrentHashMap<>();
    }

    public static KeyValueCache getInstance() {
        if (instance == null) {
            synchronized (KeyValueCache.class) {
                if (instance == null) {
                    instance = new KeyValueCache();
                }
            }
        }
        return instance;
    }

    /**
     * ConcurrentHashMap rejects null keys and values with a NullPointerException; get returns null
     * for a key never put.
     */
    public void put(String key, String value) {
        entries.put(key, value);
    }

    public String get(String key) {
        return entries.get(key);
    }
}
