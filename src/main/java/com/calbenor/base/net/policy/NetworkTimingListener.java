package com.calbenor.base.net.policy;

import com.calbenor.base.analytics.manager.LogSender;
import com.calbenor.base.analytics.performance.AnalyticsReporter;
import com.calbenor.base.model.log.NetworkLogEntity;
import com.calbenor.base.util.CollectionUtils;
import com.calbenor.base.util.NetworkLogUtil;
import com.calbenor.base.util.log.Logger;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Protocol;
import okhttp3.e;
import okhttp3.y;

/**
 * Times the phases of one call. Each start method stamps a field, and the matching overload turns
 * the elapsed milliseconds into a record* call that fills logEntity and adds to totalCost.
 */
class NetworkTimingListener extends okhttp3.p {
    private long dnsStartTime = 0;
    private long connectStartTime = 0;
    private long requestHeaderStartTime = 0;
    private long requestBodyStartTime = 0;
    private long responseHeaderStartTime = 0;
    private long responseBodyStartTime = 0;
    private long totalCost = 0;
    private okhttp3.q requestBody = null;

    /**
     * Held weakly so this listener never keeps the CallListener alive. Once it is collected,
     * start, end and failure notices are dropped.
     */
    private WeakReference<CallListener> callback;
    private NetworkLogEntity logEntity = new NetworkLogEntity();

    void setCallback(CallListener callback) {
        this.callback = new WeakReference<>(callback);
    }

    @Override
    public void a(e call) {
        super.a(call);
        if (callback != null && callback.get() != null) {
            callback.get().onStart(call);
        }
    }

    @Override
    public void b(e call) {
        super.b(call);
        if (callback != null && callback.get() != null) {
            callback.get().onEnded(call);
        }
    }

    @Override
    public void a(e call, IOException ioe) {
        super.a(call, ioe);
        if (callback != null && callback.get() != null) {
            callback.get().onFailed(call);
        }
    }

    @Override
    public void a(e call, String domainName) {
        super.a(call, domainName);
        this.dnsStartTime = nowMillis();
    }

    @Override
    public void a(e call, String domainName, List<InetAddress> inetAddressList) {
        super.a(call, domainName, inetAddressList);
        // Elapsed time since the dnsStartTime stamp. Math.abs keeps the logged value non-negative.
        this.recordDns(call, Math.abs(nowMillis() - dnsStartTime));
    }

    @Override
    public void a(e call, InetSocketAddress inetSocketAddress, Proxy proxy) {
        super.a(call, inetSocketAddress, proxy);
        this.connectStartTime = nowMillis();
    }

    @Override
    public void a(e call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol) {
        super.a(call, inetSocketAddress, proxy, protocol);
        long now = nowMillis();
        // Falls back to "" when the socket address or its InetAddress is null, so recordConnect
        // always gets a non-null string.
        String ip = inetSocketAddress != null
                ? inetSocketAddress.getAddress() != null ? inetSocketAddress.getAddress().getHostAddress() : ""
                : "";
        this.recordConnect(call, Math.abs(now - connectStartTime), ip);
    }

    @Override
    public void a(e call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol, IOException ioe) {
        super.a(call, inetSocketAddress, proxy, protocol, ioe);
        // Only logs the elapsed time. It adds nothing to totalCost or logEntity.
        Logger.debug("MGHttpLog", "conn Failed:" + (nowMillis() - connectStartTime) + " url is:" + call.a().a());
    }

    @Override
    public void c(e call) {
        super.c(call);
        this.requestHeaderStartTime = nowMillis();
    }

    @Override
    public void a(e call, long byteCount) {
        super.a(call, byteCount);
        this.recordSendBody(call, Math.abs(nowMillis() - requestHeaderStartTime));
    }

    @Override
    public void d(e call) {
        super.d(call);
        this.requestBodyStartTime = nowMillis();
    }

    @Override
    public void a(e call, y request) {
        super.a(call, request);
        this.recordSendHeader(call, Math.abs(nowMillis() - requestBodyStartTime), request);
    }

    @Override
    public void e(e call) {
        super.e(call);
        this.responseHeaderStartTime = nowMillis();
    }

    @Override
    public void a(e call, okhttp3.aa response) {
        super.a(call, response);
        this.recordReceiveHeader(call, Math.abs(nowMillis() - responseHeaderStartTime));
    }

    @Override
    public void f(e call) {
        super.f(call);
        this.responseBodyStartTime = nowMillis();
    }

    @Override
    public void b(e call, long byteCount) {
        super.b(call, byteCount);
        this.recordReceiveBody(call, Math.abs(nowMillis() - responseBodyStartTime), byteCount);
    }

    /**
     * Every record* method adds its phase to totalCost, so the reported duration is the sum of the
     * phases, not wall-clock time.
     */
    protected void recordDns(e call, long consumeTime) {
        totalCost += consumeTime;
        logEntity.setDns(String.valueOf(consumeTime));
    }

    protected void recordConnect(e call, long consumeTime, String addr) {
        totalCost += consumeTime;
        logEntity.setConnect(String.valueOf(consumeTime));
    }

    protected void recordSendHeader(e call, long consumeTime, y request) {
        totalCost += consumeTime;
        logEntity.setSendHeader(String.valueOf(consumeTime));
        String requestId = null;
        // The request id comes from the request tag only when that tag is a RequestTag.
        if (null != request.e() && request.e() instanceof RequestTag) {
            requestId = ((RequestTag) request.e()).getExtra();
        }
        // Stored as "" instead of whatever CollectionUtils.isEmpty treats as empty.
        logEntity.setRequestId(CollectionUtils.isEmpty(requestId) ? "" : requestId);
    }

    protected void recordSendBody(e call, long consumeTime) {
        totalCost += consumeTime;
        logEntity.setSendBody(String.valueOf(consumeTime));
    }

    protected void recordReceiveHeader(e call, long consumeTime) {
        totalCost += consumeTime;
        logEntity.setReceiveHeader(String.valueOf(consumeTime));
    }

    protected void recordReceiveBody(e call, long consumeTime, long byteCount) {
        totalCost += consumeTime;
        logEntity.setRequest_url(call.a().a().toString());
        logEntity.setReceiveBody(String.valueOf(consumeTime));
        // For example, phases of 12, 40, 3, 1, 80 and 25 ms give a duration of "161".
        logEntity.setDuration(String.valueOf(totalCost));
        logEntity.setByteCount(byteCount);

        NetworkLogUtil.logNetworkEntity(logEntity, "MGHttpLog");

        // The runnable reads logEntity when it runs on LogSender, not when it is posted.
        LogSender.getInstance().post(new Runnable() {
            @Override
            public void run() {
                AnalyticsReporter.addNetworkLog(logEntity);
            }
        });
    }

    /**
     * System.nanoTime has an arbitrary origin, so only differences between two calls mean
     * anything.
     */
    private long nowMillis() {
        return TimeUnit.NANOSECONDS.toMillis(System.nanoTime());
    }
}
