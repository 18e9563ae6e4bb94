// Stand-in for the LINE SDK's login result (not served by any registry): profile and access token; with no LINE app here no one is signed in unless a test's own call sets the account.
package com.linecorp.linesdk.auth;

import android.net.Uri;

public class LineLoginResult {
    public static class Profile {
        private final String displayName;
        private final String userId;
        private final Uri pictureUrl;

        public Profile(String displayName, String userId, Uri pictureUrl) {
            this.displayName = displayName;
            this.userId = userId;
            this.pictureUrl = pictureUrl;
        }

        public String a() {
            return displayName;
        }

        public String b() {
            return userId;
        }

        public Uri c() {
            return pictureUrl;
        }
    }

    public static class AccessToken {
        private final String token;

        public AccessToken(String token) {
            this.token = token;
        }

        public String a() {
            return token;
        }
    }

    public static class Credential {
        private final AccessToken accessToken;

        public Credential(AccessToken accessToken) {
            this.accessToken = accessToken;
        }

        public AccessToken a() {
            return accessToken;
        }
    }

    /**
     * The LINE SDK's LineLoginResult keeps no process-wide signed-in result; this stub adds one,
     * which stays null until setCurrent is called.
     */
    private static volatile LineLoginResult signedIn;

    private final Profile profile;
    private final Credential credential;

    public static LineLoginResult current() {
        return signedIn;
    }

    public static void setCurrent(LineLoginResult result) {
        signedIn = result;
    }

    public LineLoginResult(Profile profile, Credential credential) {
        this.profile = profile;
        this.credential = credential;
    }

    public Profile b() {
        return profile;
    }

    public Credential c() {
        return credential;
    }
}
