/*
 * Memoizes SharedPreferences by file name behind one lock. The context of the first call for a
 * name opens the file, and later calls get that same instance whatever context they pass.
 */
package com.calbenor.base.util.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps each private preferences file once opened, by name.
 */
public class SharedPrefsCache {
    private static final Map<String, SharedPreferences> CACHE = new HashMap<>();

    public static synchronized SharedPreferences getSharedPreferences(Context context, String name) {
        SharedPreferences prefs = CACHE.get(name);
        if (prefs == null) {
            prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
            CACHE.put(name, prefs);
        }
        return prefs;
    }
}
