/*
 * An immutable pair that ProxyLoginActivity builds from the signed-in account and its
 * getIdToken(). The token is null when the sign-in did not request an id token.
 */
package com.calbenor.android.third.google;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

/**
 * A Google sign-in: the account and its id token.
 */
public class GoogleLoginResult {
    private final GoogleSignInAccount account;
    private final String token;

    public GoogleLoginResult(GoogleSignInAccount account, String token) {
        this.account = account;
        this.token = token;
    }

    public GoogleSignInAccount getAccount() {
        return account;
    }

    public String getToken() {
        return token;
    }
}
