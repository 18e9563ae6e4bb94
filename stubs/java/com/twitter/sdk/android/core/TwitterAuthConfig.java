// Stand-in for Twitter Kit's app credentials (not served by any registry): consumer key and secret.
package com.twitter.sdk.android.core;

public class TwitterAuthConfig {
    private final String consumerKey;
    private final String consumerSecret;

    /**
     * Accepts null; Twitter Kit throws on null key or secret.
     */
    public TwitterAuthConfig(String consumerKey, String consumerSecret) {
        this.consumerKey = consumerKey;
        this.consumerSecret = consumerSecret;
    }

    public String a() {
        return consumerKey;
    }

    public String b() {
        return consumerSecret;
    }
}
