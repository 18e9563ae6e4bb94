/*
 * Rewrites a 403 from the rest of the chain into a 401 with message "Unauthorized"; every other
 * response passes through unchanged.
 */
package com.twitter.sdk.android.core.internal.a;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * An {@link Interceptor} which modifies 403 responses to be 401 responses.
 */
public class b_2 implements Interceptor {

    public b_2() {
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        final Request chainRequest = chain.request();

        final Response response = chain.proceed(chainRequest);

        // Only the code and message change, because newBuilder() keeps the original headers and
        // body.
        return response.code() == 403 ?
            response.newBuilder().code(401).message("Unauthorized").build() : response;
    }
}
