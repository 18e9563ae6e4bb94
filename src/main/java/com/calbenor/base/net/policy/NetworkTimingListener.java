/*
 * An OkHttp EventListener that times each phase of a call with the monotonic clock and fills a
 * network log entry. When the response body ends, it stamps the URL, body time, total and byte
 * count, logs the entry and posts it to the analytics reporter. Call start, end and failure go to
 * an optional, weakly held CallListener. The protected record methods are hooks that subclasses
 * override to keep their own entries. Start times and the running total are instance fields shared
 * by the start and end callbacks.
 */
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
import okhttp3.Call;
import okhttp3.Request;

class NetworkTimingListener extends okhttp3.EventListener {
    /**
     * Start times are milliseconds from System.nanoTime, which has no fixed origin, so only their
     * differences mean anything.
     */
    private long dnsStartTime = 0;
    private long connectStartTime = 0;
    private long requestHeaderStartTime = 0;
    private long requestBodyStartTime = 0;
    private long responseHeaderStartTime = 0;
    private long responseBodyStartTime = 0;
    /**
     * Running sum of every recorded phase in milliseconds, written as the duration when the body
     * ends.
     */
    private long totalCost = 0;
    private okhttp3.FormBody requestBody = null;

    /**
     * Held weakly so this listener does not keep the callback alive; each callback checks both the
     * reference and its target before calling.
     */
    private WeakReference<CallListener> callback;
    private NetworkLogEntity logEntity = new NetworkLogEntity();

    void setCallback(CallListener callback) {
        this.callback = new WeakReference<>(callback);
    }

    @Override
    public void callStart(Call call) {
        super.callStart(call);
        if (callback != null && callback.get() != null) {
            callback.get().onStart(call);
        }
    }

    @Override
    public void callEnd(Call call) {
        super.callEnd(call);
        if (callback != null && callback.get() != null) {
            callback.get().onEnded(call);
        }
    }

    @Override
    public void callFailed(Call call, IOException ioe) {
        super.callFailed(call, ioe);
        if (callback != null && callback.get() != null) {
            callback.get().onFailed(call);
        }
    }

    @Override
    public void dnsStart(Call call, String domainName) {
        super.dnsStart(call, domainName);
        this.dnsStartTime = nowMillis();
    }

    @Override
    public void dnsEnd(Call call, String domainName, List<InetAddress> inetAddressList) {
        super.dnsEnd(call, domainName, inetAddressList);
        // For example, a DNS start at 5000 ms and end at 5012 ms records 12.
        this.recordDns(call, Math.abs(nowMillis() - dnsStartTime));
    }

    @Override
    public void connectStart(Call call, InetSocketAddress inetSocketAddress, Proxy proxy) {
        super.connectStart(call, inetSocketAddress, proxy);
        this.connectStartTime = nowMillis();
    }

    @Override
    public void connectEnd(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol) {
        super.connectEnd(call, inetSocketAddress, proxy, protocol);
        long now = nowMillis();
        // An unresolved or missing address gives an empty IP string.
        String ip = inetSocketAddress != null
                ? inetSocketAddress.getAddress() != null ? inetSocketAddress.getAddress().getHostAddress() : ""
                : "";
        this.recordConnect(call, Math.abs(now - connectStartTime), ip);
    }

    @Override
    public void connectFailed(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol, IOException ioe) {
        super.connectFailed(call, inetSocketAddress, proxy, protocol, ioe);
        // A failed attempt is only logged; nothing is added to the total or the entry.
        Logger.debug("MGHttpLog", "conn Failed:" + (nowMillis() - connectStartTime) + " url is:" + call.request().url());
    }

    @Override
    public void requestBodyStart(Call call) {
        super.requestBodyStart(call);
        // The body phase stores into the field named for headers and the header phase into the one
        // named for body; each start and end pair still reads the field it wrote.
        this.requestHeaderStartTime = nowMillis();
    }

    @Override
    public void requestBodyEnd(Call call, long byteCount) {
        super.requestBodyEnd(call, byteCount);
        this.recordSendBody(call, Math.abs(nowMillis() - requestHeaderStartTime));
    }

    @Override
    public void requestHeadersStart(Call call) {
        super.requestHeadersStart(call);
        this.requestBodyStartTime = nowMillis();
    }

    @Override
    public void requestHeadersEnd(Call call, Request request) {
        super.requestHeadersEnd(call, request);
        this.recordSendHeader(call, Math.abs(nowMillis() - requestBodyStartTime), request);
    }

    @Override
    public void responseHeadersStart(Call call) {
        super.responseHeadersStart(call);
        this.responseHeaderStartTime = nowMillis();
    }

    @Override
    public void responseHeadersEnd(Call call, okhttp3.Response response) {
        super.responseHeadersEnd(call, response);
        this.recordReceiveHeader(call, Math.abs(nowMillis() - responseHeaderStartTime));
    }

    @Override
    public void responseBodyStart(Call call) {
        super.responseBodyStart(call);
        this.responseBodyStartTime = nowMillis();
    }

    @Override
    public void responseBodyEnd(Call call, long byteCount) {
        super.responseBodyEnd(call, byteCount);
        this.recordReceiveBody(call, Math.abs(nowMillis() - responseBodyStartTime), byteCount);
    }

    protected void recordDns(Call call, long consumeTime) {
        totalCost += consumeTime;
        logEntity.setDns(String.valueOf(consumeTime));
    }

    protected void recordConnect(Call call, long consumeTime, String addr) {
        totalCost += consumeTime;
        logEntity.setConnect(String.valueOf(consumeTime));
    }

    /**
     * Also copies the request id from a RequestTag tag into the entry. It writes an empty string
     * when there is no RequestTag or CollectionUtils.isEmpty reports its extra empty.
     */
    protected void recordSendHeader(Call call, long consumeTime, Request request) {
        totalCost += consumeTime;
        logEntity.setSendHeader(String.valueOf(consumeTime));
        String requestId = null;
        if (null != request.tag() && request.tag() instanceof RequestTag) {
            requestId = ((RequestTag) request.tag()).getExtra();
        }
        logEntity.setRequestId(CollectionUtils.isEmpty(requestId) ? "" : requestId);
    }

    protected void recordSendBody(Call call, long consumeTime) {
        totalCost += consumeTime;
        logEntity.setSendBody(String.valueOf(consumeTime));
    }

    protected void recordReceiveHeader(Call call, long consumeTime) {
        totalCost += consumeTime;
        logEntity.setReceiveHeader(String.valueOf(consumeTime));
    }

    /**
     * Final step, so the duration includes this body time. For example, dns 10, connect 25, send
     * header 2, receive header 50 and body 13 ms give 100.
     */
    protected void recordReceiveBody(Call call, long consumeTime, long byteCount) {
        totalCost += consumeTime;
        logEntity.setRequest_url(call.request().url().toString());
        logEntity.setReceiveBody(String.valueOf(consumeTime));
        logEntity.setDuration(String.valueOf(totalCost));
        logEntity.setByteCount(byteCount);

        NetworkLogUtil.logNetworkEntity(logEntity, "MGHttpLog");

        LogSender.getInstance().post(new Runnable() {
            @Override
            public void run() {
                AnalyticsReporter.addNetworkLog(logEntity);
            }
        });
    }

    /**
     * nanoTime is monotonic, so wall-clock changes do not skew durations; the conversion truncates
     * to whole milliseconds.
     */
    private long nowMillis() {
        return TimeUnit.NANOSECONDS.toMillis(System.nanoTime());
    }
}
