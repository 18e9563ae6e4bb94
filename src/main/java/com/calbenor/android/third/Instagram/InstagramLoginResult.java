/*
 * An immutable pair of a user and a token, set once in the constructor; nothing here checks either
 * value for null.
 */
package com.calbenor.android.third.Instagram;

/**
 * An Instagram sign-in: the user and the access token.
 */
public class InstagramLoginResult {
    private final User user;
    private final String accessToken;

    public InstagramLoginResult(User user, String accessToken) {
        this.user = user;
        this.accessToken = accessToken;
    }

    public User getUser() {
        return user;
    }

    public String getAccessToken() {
        return accessToken;
    }

    /**
     * Holds only the user's id.
     */
    public static class User {
        private final String id;

        public User(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
