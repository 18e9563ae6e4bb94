// Stand-in for Twitter Kit's guest auth token (not served by any registry): token type, access token and guest token.
package com.twitter.sdk.android.core.internal.oauth;

public class GuestAuthToken {
    private final String tokenType;
    private final String accessToken;
    private final String guestToken;

    public GuestAuthToken(String tokenType, String accessToken, String guestToken) {
        this.tokenType = tokenType;
        this.accessToken = accessToken;
        this.guestToken = guestToken;
    }

    public String a() {
        return guestToken;
    }

    public String c() {
        return tokenType;
    }

    public String d() {
        return accessToken;
    }
}
