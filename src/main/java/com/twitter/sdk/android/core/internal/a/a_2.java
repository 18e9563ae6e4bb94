package com.twitter.sdk.android.core.internal.a;

import com.twitter.sdk.android.core.internal.oauth.GuestAuthToken;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * An {@link Interceptor} which applies the GuestAuthToken.
 */
public class a_2 implements Interceptor {
    final com.twitter.sdk.android.core.f a;

    /**
     * Constructs an {@link a_2} which automatically applies the GuestAuthToken.
     *
     * @param guestSessionManager The guest session manager.
     */
    public a_2(com.twitter.sdk.android.core.f guestSessionManager) {
        this.a = guestSessionManager;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        final Request chainRequest = chain.request();

        final com.twitter.sdk.android.core.e guestSession = a.a();
        final GuestAuthToken guestAuthToken = guestSession == null ? null : guestSession.a();

        // Without a token the original request is sent unchanged, so a missing session or token
        // never blocks the call.
        if (guestAuthToken != null) {
            final Request.Builder builder = chainRequest.newBuilder();
            a(builder, guestAuthToken);

            return chain.proceed(builder.build());
        }

        return chain.proceed(chainRequest);
    }

    /**
     * Applies guest headers to the request.
     */
    static void a(Request.Builder builder, GuestAuthToken guestAuthToken) {
        // The Authorization value joins c() and d() with one space, e.g. "bearer" and "abc" give
        // "bearer abc". c.b strips the lowercase "bearer " prefix again, and c.a(Request,
        // GuestAuthToken) calls this method so retries carry the same header pair.
        builder.header("Authorization", guestAuthToken.c() + " " + guestAuthToken.d());
        builder.header("x-guest-token", guestAuthToken.a());
    }
}
