/*
 * Process-wide string settings held in a ConcurrentHashMap, so any thread may put and get. A null
 * value removes the key, because that map rejects null values; a null key throws.
 */
package com.garbeto.media.util;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Switches of the media library set by the host (for example from its online config), read by
 * name.
 */
public class ConfigManager {
    private static final ConfigManager instance = new ConfigManager();
    private final ConcurrentHashMap<String, String> values = new ConcurrentHashMap<>();

    public static ConfigManager getInstance() {
        return instance;
    }

    public void put(String key, String value) {
        if (value == null) {
            values.remove(key);
        } else {
            values.put(key, value);
        }
    }

    /**
     * Null when not set.
     */
    public String get(String key) {
        return values.get(key);
    }
}
