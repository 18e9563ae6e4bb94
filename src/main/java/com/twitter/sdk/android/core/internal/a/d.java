package com.twitter.sdk.android.core.internal.a;

import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.k;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * An {@link Interceptor} which applies OAuth headers to the request.
 */
public class d implements Interceptor {
    final k<? extends TwitterAuthToken> a;
    final TwitterAuthConfig b;

    /**
     * Constructs a {@link d} which automatically applies OAuth headers.
     *
     * @param sessionManager The session manager.
     * @param authConfig     The Twitter app auth configuration.
     */
    public d(
            k<? extends TwitterAuthToken> sessionManager,
            TwitterAuthConfig authConfig) {

        this.a = sessionManager;
        this.b = authConfig;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        final Request chainRequest = chain.request();

        // Update request by encoding query params to a String
        // and signing with new encoded URL.
        final Request preSignedRequest = chainRequest.newBuilder()
                .url(a(chainRequest.url()))
                .build();

        // The header is computed from preSignedRequest, so the signature covers the exact
        // re-encoded URL that is sent rather than the original one.
        return chain.proceed(preSignedRequest.newBuilder()
                .header("Authorization", a(preSignedRequest))
                .build());
    }

    /**
     * Returns an HttpUrl with new encoded query params.
     */
    HttpUrl a(HttpUrl orig) {
        final HttpUrl.Builder builder = orig.newBuilder().query(null);

        // rebuild the query from each query param name and value by index
        final int querySize = orig.querySize();
        // Pairs are read by index, so a repeated name yields one call per occurrence in original
        // order. An empty query skips the loop.
        for (int i = 0; i < querySize; i++) {
            final String name = f.c(orig.queryParameterName(i));
            final String value = f.c(orig.queryParameterValue(i));
            builder.addEncodedQueryParameter(name, value);
        }

        return builder.build();
    }

    /**
     * Builds the OAuth Authorization header value for the request.
     */
    String a(Request request) throws IOException {
        // Form parameters enter the signature only through b(request). Non-POST and non-form
        // requests sign with an empty map.
        return new com.twitter.sdk.android.core.internal.oauth.b_2().a(b, a.a(), null, request.method(),
                request.url().toString(), b(request));
    }

    /**
     * Returns the form parameters of a POST request with a form body.
     */
    Map<String, String> b(Request request) throws IOException {
        final Map<String, String> params = new HashMap<>();
        // Uppercasing with Locale.US keeps the method comparison independent of the device locale.
        if ("POST".equals(request.method().toUpperCase(Locale.US))) {
            final RequestBody formBody = request.body();
            // Any other body type, including none, leaves the map empty.
            if (formBody instanceof FormBody) {
                final FormBody formEncodedBody = (FormBody) formBody;
                for (int i = 0; i < formEncodedBody.size(); i++) {
                    // A repeated field name keeps only the last value put.
                    params.put(formEncodedBody.encodedName(i), formEncodedBody.value(i));
                }
            }
        }
        return params;
    }
}
