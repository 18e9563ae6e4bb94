/*
 * One shared instance hands out trackers. Each tracker turns a category and key-value pairs into
 * one info-level log line under the tag LfMedia.
 */
package com.garbeto.media.facade.tracking;

import android.util.Log;

/**
 * Where the media library reports events: they are logged.
 */
public class EventTracker {
    public interface Tracker {
        /**
         * @param keyValues key, value, key, value...
         */
        void report(String category, String... keyValues);
    }

    private static final EventTracker instance = new EventTracker();

    public static EventTracker getInstance() {
        return instance;
    }

    public Tracker getTracker() {
        return (category, keyValues) -> {
            StringBuilder message = new StringBuilder(category);
            // Pairs are read two at a time, and a trailing key with no value is dropped:
            // report("rec", "a", "1", "b") logs "rec a=1".
            for (int i = 0; i + 1 < keyValues.length; i += 2) {
                message.append(' ').append(keyValues[i]).append('=').append(keyValues[i + 1]);
            }
            Log.i("LfMedia", message.toString());
        };
    }
}
