/*
 * Builds an OkHttp client whose event listener times each phase of a call and, once the response
 * body is read, logs the phase times and their sum and hands them to the analytics reporter.
 * newCall wraps every call in a high-priority TrackedCall together with the recorder made for it.
 * createRecorder gives each recorder a fresh TimingListener that reports to the shared call
 * tracker.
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

public class TimingPolicy extends HttpPolicyClient {
    @Override
    public Call newCall(Request request) {
        // The recorder for this call is looked up by the delegate's hash code, and its map entry
        // is then removed so the wrapper carries it from here on.
        Call delegate = getClient().newCall(request);
        TrackedCall call = new TrackedCall(delegate, new RequestTag(MGHttpPriority.HIGH, false), recorders.get(delegate.hashCode()));
        recorders.remove(delegate.hashCode());
        return call;
    }

    @Override
    NetworkTimingListener createRecorder() {
        // A new listener per recorder, so totalTime and videoLogEntity belong to one call only.
        NetworkTimingListener timingListener = new TimingListener();
        timingListener.setCallback(getCallTracker());
        return timingListener;
    }

    @Override
    OkHttpClient buildClient() {
        return new OkHttpClient.Builder()
                .connectTimeout(20000, TimeUnit.MILLISECONDS)
                .readTimeout(10000, TimeUnit.MILLISECONDS)
                .writeTimeout(10000, TimeUnit.MILLISECONDS)
                .connectionPool(new ConnectionPool(10, 5, TimeUnit.MINUTES))
                .dispatcher(getDispatcher())
                .eventListenerFactory(getRecorderFactory())
                .build();
    }

    /**
     * Empty, so proxy host changes leave this client unchanged.
     */
    @Override
    public void setProxyHost(String newHost) {
    }

    /**
     * Each hook adds its phase time to totalTime and stores it as a string in the entity. Only
     * recordConnect also passes the value on to the base listener.
     */
    static class TimingListener extends NetworkTimingListener {

        private long totalTime = 0;
        private NetworkLogEntity videoLogEntity = new NetworkLogEntity();

        @Override
        protected void recordConnect(Call call, long spend, String conType) {
            super.recordConnect(call, spend, conType);

            totalTime += spend;
            videoLogEntity.setConnect(String.valueOf(spend));
        }

        @Override
        protected void recordDns(Call call, long spend) {
            totalTime += spend;
            videoLogEntity.setDns(String.valueOf(spend));
        }

        @Override
        protected void recordSendHeader(Call call, long delta, Request request) {
            totalTime += delta;
            videoLogEntity.setSendHeader(String.valueOf(delta));

        }

        @Override
        protected void recordSendBody(Call call, long delta) {
            totalTime += delta;
            videoLogEntity.setSendBody(String.valueOf(delta));

        }

        @Override
        protected void recordReceiveHeader(Call call, long delta) {
            totalTime += delta;
            videoLogEntity.setReceiveHeader(String.valueOf(delta));
        }

        /**
         * Body receipt is the last phase recorded, so duration is the running sum: dns 20, connect
         * 50, send header 5, send body 0, receive header 100 and receive body 30 give 205. The
         * entity is logged, then added to the analytics reporter through LogSender.post.
         */
        @Override
        protected void recordReceiveBody(Call call, long delta, long total) {
            totalTime += delta;
            videoLogEntity.setReceiveBody(String.valueOf(delta));
            videoLogEntity.setDuration(String.valueOf(totalTime));
            videoLogEntity.setVideoUrl(call.request().url().toString());
            NetworkLogUtil.logNetworkEntity(videoLogEntity, "MGVideoLog");
            LogSender.getInstance().post(() -> {
                AnalyticsReporter.addVideoLog(videoLogEntity);
            });
        }
    }
}
