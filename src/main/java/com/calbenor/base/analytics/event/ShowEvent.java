/*
 * Builds a show event tagged with the current shared page.
 */
package com.calbenor.base.analytics.event;

import com.calbenor.base.analytics.AnalyticsManager;

public class ShowEvent extends LogEvent {

    public ShowEvent() {
        setEventType("show");
        setPage(AnalyticsManager.getInstance().getProperty("page"));
    }
}
