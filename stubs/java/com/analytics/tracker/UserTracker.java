// Stand-in for the UserTracker analytics SDK (not served by any registry): it takes the set-up call and tracks nothing.
package com.analytics.tracker;

import android.app.Application;

public final class UserTracker {
    private static final UserTracker INSTANCE = new UserTracker();

    private UserTracker() {
    }

    public static UserTracker getInstance() {
        return INSTANCE;
    }

    public void init(Application application) {
    }
}
