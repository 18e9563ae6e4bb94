// Stand-in for Twitter Kit's session (not served by any registry): a session holds its auth token.
package com.twitter.sdk.android.core;

public class k<T> {
    private final T authToken;

    public k(T authToken) {
        this.authToken = authToken;
    }

    public T a() {
        return authToken;
    }
}
