/*
 * Maps each kind of analytics event to a priority and hands it to AnalyticsManager. Priorities 0
 * and 1 select LogSender's two persisted queues, 999 sends immediately, and reportTask and
 * reportEvent let AnalyticsUtils.classify choose. Every method funnels through dispatch, which
 * posts the work to the manager-package LogSender scheduler.
 */
package com.calbenor.base.analytics;

import com.calbenor.base.analytics.event.ClickEvent;
import com.calbenor.base.analytics.event.CrashEvent;
import com.calbenor.base.analytics.event.LaunchEvent;
import com.calbenor.base.analytics.event.LogEvent;
import com.calbenor.base.analytics.event.PageViewEvent;
import com.calbenor.base.analytics.event.PlayEndEvent;
import com.calbenor.base.analytics.event.PlayStartEvent;
import com.calbenor.base.analytics.event.ProduceEvent;
import com.calbenor.base.analytics.event.ShowEvent;
import com.calbenor.base.analytics.event.TaskEvent;

public class AnalyticsReporter {

    /**
     * Wraps the page name in a new PageViewEvent and sends it at priority 0.
     */
    public static void reportPageView(String page) {
        PageViewEvent pageViewEvent = new PageViewEvent();
        pageViewEvent.setPage(page);
        AnalyticsReporter.reportPageView(pageViewEvent);
    }

    public static void report(LogEvent event) {
        // Both report and reportPageView send at priority 0.
        AnalyticsReporter.dispatch(0, event);
    }

    public static void reportPageView(PageViewEvent pageViewEvent) {
        AnalyticsReporter.dispatch(0, pageViewEvent);
    }

    public static void reportLaunch(LaunchEvent launchEvent) {
        AnalyticsReporter.dispatch(999, launchEvent);
    }

    public static void reportTask(LogEvent clickEvent) {
        AnalyticsReporter.dispatch(AnalyticsUtils.classify(clickEvent), clickEvent);
    }

    public static void reportDownload(ShowEvent event) {
        AnalyticsReporter.dispatch(1, event);
    }

    public static void reportEvent(LogEvent event) {
        AnalyticsReporter.dispatch(AnalyticsUtils.classify(event), event);
    }

    public static void reportPlayStart(PlayStartEvent event) {
        AnalyticsReporter.dispatch(1, event);
    }

    public static void reportPlayEnd(PlayEndEvent event) {
        AnalyticsReporter.dispatch(1, event);
    }

    public static void reportClick(LogEvent event) {
        AnalyticsReporter.dispatch(1, event);
    }

    public static void reportShow(LogEvent event) {
        AnalyticsReporter.dispatch(1, event);
    }

    /**
     * event.build() runs inside the posted task rather than at the call, so changes made to the
     * event after reporting but before the task runs end up in the logged string.
     */
    private static void dispatch(final int priority, final LogEvent event) {
        com.calbenor.base.analytics.manager.LogSender.getInstance()
                .post(() -> AnalyticsManager.getInstance().log(priority, event.build()));
    }

}
