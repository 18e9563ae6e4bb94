/*
 * Creates image calls, each wrapped in a TrackedCall with a HIGH, non-cancelable tag and the
 * recorder stored for it, on an OkHttp client with fixed timeouts and pool, the base dispatcher
 * and the recorder factory. Its timing listener sums one call's phase times into an image log
 * entry. When the response body ends, the listener logs the entry and posts it to the analytics
 * reporter through LogSender.
 */
package com.calbenor.base.net.policy;

import com.calbenor.base.analytics.manager.LogSender;
import com.calbenor.base.analytics.performance.AnalyticsReporter;
import com.calbenor.base.model.log.NetworkLogEntity;
import com.calbenor.base.util.NetworkLogUtil;

import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class ImageHttpClient extends HttpPolicyClient {

    @Override
    public Call newCall(Request request) {
        // The recorder is looked up by the underlying OkHttp call's hash code and then removed
        // from the map, so each entry is handed out once.
        Call call = getClient().newCall(request);
        TrackedCall result = new TrackedCall(call, new RequestTag(MGHttpPriority.HIGH, false), recorders.get(call.hashCode()));
        recorders.remove(Integer.valueOf(call.hashCode()));
        return result;
    }

    /**
     * Ignores the host, so the dispatcher's setProxyHost calls change nothing for this client or
     * its throttled subclass.
     */
    @Override
    public void setProxyHost(String host) {

    }

    /**
     * Each recorder reports call start, end and failure to the call tracker, which it holds
     * weakly.
     */
    @Override
    NetworkTimingListener createRecorder() {
        NetworkTimingListener listener = new TimingImageListener();
        listener.setCallback(getCallTracker());
        return listener;
    }

    @Override
    OkHttpClient buildClient() {
        // Connect timeout is 20 s and read and write 10 s each, with a pool of up to 10 idle
        // connections kept 5 minutes. Concurrency and per-call recorders come from the base
        // class's dispatcher and factory.
        return new OkHttpClient.Builder()
                .connectTimeout(20000, TimeUnit.MILLISECONDS)
                .readTimeout(10000, TimeUnit.MILLISECONDS)
                .writeTimeout(10000, TimeUnit.MILLISECONDS)
                .connectionPool(new ConnectionPool(10, 5, TimeUnit.MINUTES))
                .dispatcher(getDispatcher())
                .eventListenerFactory(getRecorderFactory()).build();
    }

    /**
     * Overrides every record step, so the base entry and total stay untouched except in
     * recordConnect, which also calls super.
     */
    static class TimingImageListener extends NetworkTimingListener {

        /**
         * Sum of the phases reported so far, written as the duration when the body ends. For
         * example, dns 12, connect 30, send header 1, receive header 40 and body 17 ms give 100.
         */
        private long imageTotalCost = 0;
        private NetworkLogEntity imageLogEntity = new NetworkLogEntity();

        @Override
        protected void recordConnect(Call call, long consumeTime, String addr) {
            super.recordConnect(call, consumeTime, addr);
            imageTotalCost += consumeTime;
            imageLogEntity.setConnect(String.valueOf(consumeTime));
        }

        @Override
        protected void recordDns(Call call, long consumeTime) {
            imageTotalCost += consumeTime;
            imageLogEntity.setDns(String.valueOf(consumeTime));
        }

        @Override
        protected void recordReceiveBody(Call call, long consumeTime, long byteCount) {
            imageTotalCost += consumeTime;
            imageLogEntity.setReceiveBody(String.valueOf(consumeTime));
            imageLogEntity.setDuration(String.valueOf(imageTotalCost));
            imageLogEntity.setPic_url(call.request().url().toString());
            imageLogEntity.setByteCount(byteCount);

            NetworkLogUtil.logNetworkEntity(imageLogEntity, "MGImageLog");

            // The runnable captures the entry by reference, so the reporter reads it on the
            // LogSender side after this method returns.
            LogSender.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    AnalyticsReporter.addImageLog(imageLogEntity);
                }
            });
        }

        @Override
        protected void recordReceiveHeader(Call call, long consumeTime) {
            imageTotalCost += consumeTime;
            imageLogEntity.setReceiveHeader(String.valueOf(consumeTime));
        }

        @Override
        protected void recordSendHeader(Call call, long consumeTime, Request request) {
            imageTotalCost += consumeTime;
            imageLogEntity.setSendHeader(String.valueOf(consumeTime));
        }

        @Override
        protected void recordSendBody(Call call, long consumeTime) {
            imageTotalCost += consumeTime;
            imageLogEntity.setSendBody(String.valueOf(consumeTime));
        }
    }
}
