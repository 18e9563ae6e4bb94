// Stand-in for Twitter Kit's core (not served by any registry): no one is signed in unless a test's own call sets the active session.
package com.twitter.sdk.android.core;

public final class q {
    public static final class Sessions {
        /**
         * Starts null and is not saved, unlike Twitter Kit's persisted sessions.
         */
        private volatile u active;

        public u b() {
            return active;
        }

        public void a(u session) {
            active = session;
        }
    }

    private static final q INSTANCE = new q();

    private final Sessions sessions = new Sessions();

    private q() {
    }

    public static q a() {
        return INSTANCE;
    }

    public Sessions f() {
        return sessions;
    }
}
