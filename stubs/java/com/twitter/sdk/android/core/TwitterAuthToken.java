// Stand-in for Twitter Kit's user auth token (not served by any registry): token and secret.
package com.twitter.sdk.android.core;

import java.io.Serializable;

public class TwitterAuthToken implements Serializable {
    public final String b;
    public final String c;

    public TwitterAuthToken(String token, String secret) {
        this.b = token;
        this.c = secret;
    }
}
