// Stand-in for Twitter Kit's signed-in user session (not served by any registry): token, user id and user name.
package com.twitter.sdk.android.core;

public class u extends k<TwitterAuthToken> {
    private final long userId;
    private final String userName;

    public u(TwitterAuthToken authToken, long userId, String userName) {
        super(authToken);
        this.userId = userId;
        this.userName = userName;
    }

    public long c() {
        return userId;
    }

    public String d() {
        return userName;
    }
}
