/*
 * OkHttp interceptor that sets the User-Agent header of every request to
 * CommonParams.getUserAgent(), replacing any value the request already had.
 */
package com.calbenor.base.net.interceptor;

import com.calbenor.base.net.CommonParams;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Class UserAgentInterceptor
 * 统一 User-Agent 添加
 */
public class UserAgentInterceptor implements Interceptor {

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request.Builder requestBuilder = chain.request().newBuilder();
        requestBuilder.header("User-Agent", CommonParams.getUserAgent());
        return chain.proceed(requestBuilder.build());
    }
}
