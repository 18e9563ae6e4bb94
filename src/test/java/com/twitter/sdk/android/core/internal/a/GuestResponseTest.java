package com.twitter.sdk.android.core.internal.a;

import static org.junit.Assert.assertEquals;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Connection;
import okhttp3.Interceptor;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.Test;

public class GuestResponseTest {

    private static Response respond(int code) throws IOException {
        final Request request = new Request.Builder().url("https://api.twitter.com/1.1/x").build();
        final Response response = new Response.Builder().request(request).protocol(Protocol.HTTP_1_1)
                .code(code).message("m").build();
        return new b_2().intercept(new Interceptor.Chain() {
            @Override
            public Request request() {
                return request;
            }

            @Override
            public Response proceed(Request r) {
                return response;
            }

            @Override
            public Connection connection() {
                return null;
            }

            @Override
            public Call call() {
                return null;
            }

            @Override
            public int connectTimeoutMillis() {
                return 0;
            }

            @Override
            public Interceptor.Chain withConnectTimeout(int timeout, TimeUnit unit) {
                return this;
            }

            @Override
            public int readTimeoutMillis() {
                return 0;
            }

            @Override
            public Interceptor.Chain withReadTimeout(int timeout, TimeUnit unit) {
                return this;
            }

            @Override
            public int writeTimeoutMillis() {
                return 0;
            }

            @Override
            public Interceptor.Chain withWriteTimeout(int timeout, TimeUnit unit) {
                return this;
            }
        });
    }

    @Test
    public void forbiddenBecomesUnauthorizedSoGuestAuthRuns() throws IOException {
        Response response = respond(403);
        assertEquals(401, response.code());
        assertEquals("Unauthorized", response.message());
        assertEquals(200, respond(200).code());
    }
}
