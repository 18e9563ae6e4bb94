/*
 * Singleton entry point for push: init uploads the stored token and starts sockets, register
 * tracks a refreshed token and its upload result, and dispatch routes each message to a named
 * pipeline. Pipelines are built lazily on first use, each with a queue, presenter, flag filter and
 * analytics listener. Their filters go into the shared FilterRegistry so notifyFilters reaches
 * every pipeline's queue. Dispatch only enqueues; showing happens later when a reported flag is
 * accepted.
 */
package com.calbenor.android.core.push;

import android.text.TextUtils;

import com.calbenor.android.api.GatewayApi;
import com.calbenor.android.core.push.analytics.PushTracker;
import com.calbenor.android.core.push.internal.util.PushTokenHelper;
import com.calbenor.android.core.push.queue.GcmPushQueue;
import com.calbenor.android.core.push.queue.PushQueue;
import com.calbenor.base.net.ResponseCallback;
import com.calbenor.base.net.model.BaseApiModel;
import com.calbenor.base.net.socket.SocketApi;

import java.util.concurrent.ConcurrentHashMap;

/**
 * This is the singleton managing all push related entry points
 * and the push pipelines by name.
 */
public class PushManager {
    /**
     * volatile so the double-checked lock in getInstance publishes a fully built instance to other
     * threads.
     */
    private static volatile PushManager instance;

    private static final String TAG =  PushManager.class.getSimpleName();

    /**
     * Push pipelines by name; each pipeline has its own
     * filters / presenter / queue.
     */
    private ConcurrentHashMap<String, PushPipeline> pipelines;
    private FilterRegistry registry;

    private PushManager() {
        pipelines = new ConcurrentHashMap<>();
        registry = new FilterRegistry();
    }

    public static PushManager getInstance() {
        if (instance == null) {
            synchronized (PushManager.class) {
                if (instance == null) {
                    instance = new PushManager();
                }
            }
        }
        return instance;
    }

    public static void init() {
        // upload the stored token without tracking the result
        String token = PushTokenHelper.getToken();
        // A null or empty stored token is skipped inside uploadToken.
        getInstance().uploadToken(token,false);

        // init sockets
        SocketApi.initialize();
    }

    public void dispatch(String pipelineName, PushMessage message) {
        PushPipeline pipeline = getPipeline(pipelineName);
        // Each dispatch creates a new session; execute enqueues it once and reports it to the
        // listener.
        pipeline.createAction(message).execute();
    }

    /**
     * Passes a state flag to all registered filters.
     */
    public void notifyFilters(int flag) {
        // The flag reaches the filters of pipelines built so far; the registry keeps no flags, so
        // later pipelines never see earlier ones.
        getInstance().getRegistry().notifyFilters(flag);
    }

    public void register(String token) {
        reportTokenUpdate(token);
        uploadToken(token, true);
    }

    private void reportTokenUpdate(String token) {
        PushTracker.trackTokenUpdate(token);
        PushTokenHelper.log(token);
    }

    private FilterRegistry getRegistry() {
        return registry;
    }

    private PushPipeline getPipeline(String pipelineName) {
        PushPipeline pipeline = pipelines.get(pipelineName);
        if (pipeline == null) {
            PushQueue pushQueue;
            // Any name, including unknown ones, gets a GcmPushQueue, so every pipeline keeps only
            // messages of style type 1.
            switch (pipelineName) {
                case "gcm":
                default:
                    pushQueue = new GcmPushQueue();
                    break;
            }

            PushPipeline.PipelineBuilder builder = new PushPipeline.PipelineBuilder()
                    .setQueue(pushQueue)
                    .setPresenter(new PushPresenter())
                    .addFilter(new FlagPushFilter())
                    .setListenerFactory(action -> new AnalyticsListener());

            pipeline = builder.build();
            // Registering these filters lets notifyFilters reach this pipeline's queue;
            // FilterRegistry skips a filter it already holds.
            for (PushFilter filter : pipeline.getFilters()) {
                registry.register(filter);
            }
            pipelines.put(pipelineName, pipeline);
        }
        return pipeline;
    }

    private void uploadToken(final String token, boolean isRegister) {
        // Null or empty tokens are neither uploaded nor tracked.
        if (!TextUtils.isEmpty(token)) {
            ResponseCallback<BaseApiModel> callback = null;
            if (isRegister) {
                callback = new ResponseCallback<BaseApiModel>() {
                    @Override
                    public void onSuccess(BaseApiModel model) {
                        if (model != null) {
                            // A nonzero status counts as failure: status 3 reports token_fail with
                            // the model's message, while status 0 reports token_suc with an empty
                            // reason.
                            boolean hasError = model.getStatus() != 0;
                            PushTracker.trackTokenResult(token, hasError, hasError ? model.getMessage() : "");
                        }
                    }

                    @Override
                    public void onError(Throwable error) {
                        // Appending the empty string turns a null error message into the text
                        // null.
                        PushTracker.trackTokenResult(token, true, error.getMessage() + "");
                    }
                };
            }
            GatewayApi.updatePushToken(token, callback);
        }
    }
}
