package com.calbenor.android.core.push;

import com.calbenor.base.util.thread.HandlerScheduler;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the filters of all pipelines. When a flag is reported, every
 * filter accepting it lets its queues show the next push.
 */
class FilterRegistry {

    /**
     * Filters reacting to reported flags.
     */
    private List<PushFilter> filters;

    FilterRegistry() {
        filters = new ArrayList<>();
    }

    /**
     * Registers the filter once.
     *
     * @param filter the filter to register
     */
    public void register(PushFilter filter) {
        // Both registering and notifying are posted to HandlerScheduler, the only place that
        // touches the filters list.
        HandlerScheduler.getInstance().post(() -> {
            // Prevent duplicate filters
            if (!filters.contains(filter)) {
                filters.add(filter);
            }
        });
    }

    /**
     * Every accepting filter lets all of its connected queues show their next push.
     */
    void notifyFilters(int flag) {
        HandlerScheduler.getInstance().post(() -> {
            for (PushFilter f : filters) {
                if (f.accepts(flag)) {
                    f.notifyCallbacks();
                }
            }
        });
    }
}
