/*
 * Holds arbitrary objects by string key in one process-wide map reached through getInstance, which
 * creates the instance lazily with double-checked locking. Objects built with the public
 * constructor get their own separate map.
 */
package com.ali.android.record.helper;

import java.util.HashMap;
import java.util.Map;

public class ParamCache {

    private static ParamCache instance;

    private Map<String, Object> cache;

    public ParamCache() {
        cache = new HashMap<>();
    }

    public static ParamCache getInstance() {
        if (instance == null) {
            synchronized (ParamCache.class) {
                if (instance == null) {
                    instance = new ParamCache();
                }
            }
        }
        return instance;
    }

    public void put(String key, Object val) {
        cache.put(key, val);
    }

    public Object get(String key) {
        return cache.get(key);
    }

    public void clear() {
        cache.clear();
    }

}
