// Stand-in for the EventTracker analytics SDK (not served by any registry): it takes the events and sends them nowhere.
package com.tracker.core;

import java.util.Map;

public final class EventTracker {
    private static final EventTracker INSTANCE = new EventTracker();

    private EventTracker() {
    }

    public static EventTracker getInstance() {
        return INSTANCE;
    }

    public void onEvent(String page, Map<String, String> params) {
    }
}
