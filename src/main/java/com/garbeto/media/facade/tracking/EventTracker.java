package com.garbeto.media.facade.tracking;

import android.util.Log;

/**
 * Where the media library reports events; the host can set its own tracker, otherwise they are
 * logged.
 */
public class EventTracker {
    public interface Tracker {
        /**
         * @param keyValues key, value, key, value...
         */
        void report(String category, String... keyValues);
    }

    private static final EventTracker instance = new EventTracker();
    private volatile Tracker tracker;

    public static EventTracker getInstance() {
        return instance;
    }

    public void setTracker(Tracker tracker) {
        this.tracker = tracker;
    }

    public Tracker getTracker() {
        Tracker current = tracker;
        if (current != null) {
            return current;
        }
        return (category, keyValues) -> {
            StringBuilder message = new StringBuilder(category);
            for (int i = 0; i + 1 < keyValues.length; i += 2) {
                message.append(' ').append(keyValues[i]).append('=').append(keyValues[i + 1]);
            }
            Log.i("LfMedia", message.toString());
        };
    }
}
