package com.calbenor.android.core.push;

import com.calbenor.android.core.push.queue.PushQueue;

import java.util.ArrayList;
import java.util.List;

/**
 * A pipeline bundles the components that process push messages:
 *
 * - Filters:   decide when queued messages may be shown
 * - Listener:  sink for push events (analytics)
 * - Queue:     how messages are queued
 * - Presenter: how a push message is displayed
 *
 * Usage:
 *
 *    pipeline.createAction(message).execute();
 */
public class PushPipeline {
    private PushQueue queue;
    private final List<PushFilter> filters;
    private PushPresenter presenter;
    private PushListener.ListenerFactory listenerFactory;

    private PushPipeline(PipelineBuilder builder) {
        filters = new ArrayList<>();
        this.queue = builder.queue;

        // filters stays null in the builder when addFilter was never called.
        if (builder.filters != null && !builder.filters.isEmpty()) {
            this.filters.addAll(builder.filters);
        }

        this.presenter = builder.presenter;
        this.listenerFactory = builder.listenerFactory;

        // A missing queue falls back to a base PushQueue, whose canShow rejects every session.
        if (queue == null) {
            queue = new PushQueue();
        }

        // A pipeline always has at least one filter. presenter and listenerFactory get no default,
        // yet PushSession uses both.
        if (filters.isEmpty()) {
            filters.add(new FlagPushFilter());
        }

        // Connect every filter to the queue so an accepting filter shows the next push.
        for (PushFilter filter : filters) {
            filter.addCallback(queue);
        }
    }

    public PushQueue getQueue() {
        return queue;
    }

    public PushPresenter getPresenter() {
        return presenter;
    }

    /**
     * Returns the live list, so changes to it affect this pipeline.
     */
    public List<PushFilter> getFilters() {
        return filters;
    }

    /**
     * Each call makes a new session, and nothing is queued until execute() is called.
     */
    public PushAction createAction(PushMessage message) {
        return PushSession.newSession(this, message);
    }

    public PushListener.ListenerFactory getListenerFactory() {
        return listenerFactory;
    }

    /**
     * Builder for the pipeline.
     */
    public static class PipelineBuilder {
        PushQueue queue;
        List<PushFilter> filters;
        PushPresenter presenter;
        PushListener.ListenerFactory listenerFactory;

        public PipelineBuilder setQueue(PushQueue queue) {
            this.queue = queue;
            return this;
        }

        /**
         * Null filters are dropped. The list is created on the first call.
         */
        public PipelineBuilder addFilter(PushFilter filter) {
            if (filters == null) {
                filters = new ArrayList<>();
            }
            if (filter != null) {
                filters.add(filter);
            }
            return this;
        }

        public PipelineBuilder setPresenter(PushPresenter presenter) {
            this.presenter = presenter;
            return this;
        }

        public PipelineBuilder setListenerFactory(PushListener.ListenerFactory listenerFactory) {
            this.listenerFactory = listenerFactory;
            return this;
        }

        public PushPipeline build() {
            return new PushPipeline(this);
        }
    }
}
