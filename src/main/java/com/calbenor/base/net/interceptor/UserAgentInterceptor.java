package com.calbenor.base.net.interceptor;

import com.calbenor.base.net.CommonParams;

import java.io.IOException;

import okhttp3.aa;
import okhttp3.t;
import okhttp3.y;

/**
 * Class UserAgentInterceptor
 * 统一 User-Agent 添加
 */
public class UserAgentInterceptor implements t {

    @Override
    public aa a(t.a chain) throws IOException {
        y.a requestBuilder = chain.a().f();
        requestBuilder.b("User-Agent", CommonParams.getUserAgent());
        return chain.a(requestBuilder.a());
    }
}
