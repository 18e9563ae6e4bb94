package com.twitter.sdk.android.core.internal.a;

import com.twitter.sdk.android.core.internal.oauth.GuestAuthToken;

import java.io.IOException;

import okhttp3.Authenticator;
import okhttp3.Headers;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

/**
 * An {@link Authenticator} which re-authenticates with a Guest Token.
 */
public class c implements Authenticator {
    final com.twitter.sdk.android.core.f a;

    /**
     * Constructs an {@link Authenticator} that re-authenticates with a Guest Token.
     *
     * @param guestSessionManager The guest session manager.
     */
    public c(com.twitter.sdk.android.core.f guestSessionManager) {
        this.a = guestSessionManager;
    }

    /**
     * Returning null tells OkHttp not to retry, which happens when c(response) fails or no new
     * token is obtained.
     */
    @Override
    public Request authenticate(Route route, Response response) throws IOException {
        return a(response);
    }

    /**
     * Attempts to authenticate and returns an authenticated Request.
     *
     * @param response prior to this
     * @return request to send or null if authentication failed or retry limit encountered
     */
    Request a(Response response) {
        // Only a response whose chain counts exactly 1 is retried, so a retry never triggers
        // another retry.
        if(c(response)) {
            // The stale session is rebuilt from the headers the failed request carried. It is null
            // when either header was absent.
            final com.twitter.sdk.android.core.e staleGuestSession = b(response);
            final com.twitter.sdk.android.core.e guestSession = a.a(staleGuestSession);
            final GuestAuthToken guestAuthToken = guestSession == null ? null : guestSession.a();

            if (guestAuthToken != null) {
                return a(response.request(), guestAuthToken);
            }
        }
        return null;
    }

    /**
     * Extracts a guest session from the request headers.
     *
     * @param response the response whose request headers are parsed
     * @return guest session parsed from headers or null if not found
     */
     com.twitter.sdk.android.core.e b(Response response) {
        final Headers headers = response.request().headers();

        com.twitter.sdk.android.core.e guestSession = null;
        final String authHeader = headers.get("Authorization");
        final String guestTokenHeader = headers.get("x-guest-token");

        // Both headers must be present, otherwise no session is built and null is returned.
        if (authHeader != null && guestTokenHeader != null) {
            // The match is case-sensitive, e.g. "bearer abc" becomes "abc" but "Bearer abc" stays
            // whole.
            final GuestAuthToken guestAuthToken = new GuestAuthToken("bearer", authHeader.replace("bearer ", ""), guestTokenHeader);
            guestSession = new com.twitter.sdk.android.core.e(guestAuthToken);
        }

        return guestSession;
    }

    /**
     * Add headers for a guest session.
     */
    Request a(Request request, GuestAuthToken token) {
        Request.Builder builder = request.newBuilder();
        a_2.a(builder, token);
        return builder.build();
    }

    /**
     * Checks whether the response has no prior response.
     *
     * @param response prior to this
     * @return true if the response chain holds fewer than two responses.
     */
     boolean c(Response response) {
        // Counts this response plus each one reached through j(). For example, one link in the
        // chain counts 2 and returns false.
        int responseCount = 1;
        while((response = response.priorResponse()) != null) {
            responseCount++;
        }

        return responseCount < 2;
    }
}
