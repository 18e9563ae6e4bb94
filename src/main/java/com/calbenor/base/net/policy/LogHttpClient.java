package com.calbenor.base.net.policy;

import android.text.TextUtils;

import com.calbenor.base.net.interceptor.AesInterceptor;
import com.calbenor.base.net.interceptor.CommonParamsInterceptor;
import com.calbenor.base.net.interceptor.UserAgentInterceptor;
import com.calbenor.base.util.log.Logger;

import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.e;
import okhttp3.w;
import okhttp3.y;

/**
 * Client for log traffic. It builds its own client with the user-agent, common-params and AES
 * interceptors, and uses a private dispatcher.
 */
class LogHttpClient extends PolicyBase {
    private w client;
    private okhttp3.n dispatcher;

    public LogHttpClient() {
        dispatcher = new okhttp3.n();

        dispatcher.a(1);
        dispatcher.b(1);

        w cli = new w.a()
                .a(20000, TimeUnit.MILLISECONDS)
                .b(10000, TimeUnit.MILLISECONDS)
                .c(10000, TimeUnit.MILLISECONDS)
                .a(new UserAgentInterceptor())
                .a(new CommonParamsInterceptor())
                .a(new AesInterceptor())
                .a(dispatcher)
                .a();

        this.setClient(cli);
    }

    private void setClient(w client) {
        this.client = client;
    }

    private w getClient() {
        return client;
    }

    @Override
    public void enqueue(TrackedCall call) {
        // readBody is called twice here. It returns "" for the log-add path, so those bodies are
        // left out of this line.
        Logger.debug("MGHttp", "MGCall(" + call.getPriority().getPriority().name() + "):" + call.a().a() + (TextUtils.isEmpty(RequestBodies.readBody(call.a())) ? "" : " body is:" + RequestBodies.readBody(call.a())) + " enqueued! running calls count:" + dispatcher.f() + " queued calls count:" + dispatcher.e());
        // Hands the wrapped call its callback directly, with no extra queuing in this class.
        call.getDelegate().a(call.getCallback());
    }

    @Override
    public List<e> getQueued() {
        return dispatcher.c();
    }

    @Override
    public List<e> getRunning() {
        return dispatcher.d();
    }

    @Override
    public void setConcurrency(int concurrency) {

    }

    @Override
    public void setProxyHost(String host) {
        dispatcher.b();
    }

    @Override
    public e newCall(y request) {
        // Log calls are IDLE, not cancelable, with a null extra.
        RequestTag tag = new RequestTag(MGHttpType.LOG, MGHttpPriority.IDLE, false, null);
        // Passes no recorder, so log calls are never timed.
        return new TrackedCall(getClient().a(request), tag, null);
    }
}
