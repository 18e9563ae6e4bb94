// Stand-in for Twitter Kit's guest session source (not served by any registry): with no Twitter service to grant one, there is no guest session.
package com.twitter.sdk.android.core;

public class f {
    public e a() {
        return null;
    }

    public e a(e staleSession) {
        return null;
    }
}
