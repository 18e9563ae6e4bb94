/*
 * Single shared instance, created when the class loads and called from activity lifecycle
 * callbacks. Each call builds a new PageViewEvent, sets what it needs and hands the result of
 * onPageShow or onPageHide to AnalyticsReporter. The tracker keeps no state between calls.
 */
package com.calbenor.android.manager.page;

import android.app.Activity;

import com.calbenor.base.analytics.AnalyticsReporter;
import com.calbenor.base.analytics.event.PageViewEvent;

/**
 * Reports a page view for each activity: a "start" event when it resumes and an "end" event,
 * with the time spent on it, when it pauses. The page is the activity's simple class name.
 */
public class PageTracker {
    private static final PageTracker INSTANCE = new PageTracker();

    public static PageTracker getInstance() {
        return INSTANCE;
    }

    public void onPageResumed(Activity activity) {
        PageViewEvent event = new PageViewEvent();
        event.setPage(activity.getClass().getSimpleName());
        AnalyticsReporter.report(event.onPageShow());
    }

    public void onPagePaused(Activity activity) {
        AnalyticsReporter.report(new PageViewEvent().onPageHide());
    }
}
