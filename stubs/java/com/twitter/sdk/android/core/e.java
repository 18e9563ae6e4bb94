// Stand-in for Twitter Kit's guest session (not served by any registry): a session holding a guest token.
package com.twitter.sdk.android.core;

import com.twitter.sdk.android.core.internal.oauth.GuestAuthToken;

public class e extends k<GuestAuthToken> {
    public e(GuestAuthToken authToken) {
        super(authToken);
    }
}
