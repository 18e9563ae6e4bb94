/*
 * Builds a crash event for the current page, with "is_first" taken from ShowLimiter's enabled
 * state as a string.
 */
package com.calbenor.base.analytics.event;

import com.calbenor.base.analytics.AnalyticsManager;
import com.calbenor.base.manager.ShowLimiter;

public class CrashEvent extends LogEvent {

    public CrashEvent() {
        setPage(AnalyticsManager.getInstance().getProperty("page"));
        setEventType("crash");
        setIsFirst(String.valueOf(ShowLimiter.getEnabledState()));
    }

    public CrashEvent setIsFirst(String isFirst) {
        params.put("is_first", isFirst);
        return this;
    }

    /**
     * The timestamp is stored exactly as the caller formats it.
     */
    public CrashEvent setTs(String ts) {
        params.put("ts", ts);
        return this;
    }
}
