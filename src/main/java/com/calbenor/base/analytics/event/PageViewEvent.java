/*
 * Tracks one page view as a start and end pair through shared AnalyticsManager properties.
 * onPageShow makes a new pvid, stores it under "pvid", and stores the show time under the pvid
 * itself as the key. onPageHide reads both to compute the dwell time. It then saves the page as
 * the stored refer page and resets the shared page state to "debug". A duration is produced only
 * when onPageShow was called first for the same pvid.
 */
package com.calbenor.base.analytics.event;

import android.text.TextUtils;
import android.util.Log;

import com.calbenor.base.analytics.AnalyticsManager;
import com.calbenor.base.analytics.AnalyticsUtils;
import com.calbenor.base.util.SpUtil;

public class PageViewEvent extends LogEvent {

    public PageViewEvent() {
        setEventType("pv");
    }

    private PageViewEvent setPvId(String pvId) {
        params.put("pvid", pvId);
        return this;
    }

    /**
     * Example: a start of "1000" and a current time of 4500 give duration "3500". A start value
     * that is not numeric makes Long.valueOf throw.
     */
    private PageViewEvent computeDuration() {
        String pvId = AnalyticsManager.getInstance().getProperty("pvid");
        if (!TextUtils.isEmpty(pvId)) {
            if (AnalyticsManager.getInstance().getProperty(pvId) != null) {
                long start = Long.valueOf(AnalyticsManager.getInstance().getProperty(pvId));
                long duration = System.currentTimeMillis() - start;
                params.put("duration", String.valueOf(duration));
            }
        }
        return this;
    }

    /**
     * Also updates the shared "page" property, so events built after this one are attributed to
     * this page.
     */
    @Override
    public LogEvent setPage(String page) {
        AnalyticsManager.getInstance().putProperty("page", page);
        params.put("page", page);
        return this;
    }

    public PageViewEvent onPageHide() {
        computeDuration();
        setType("end");
        ensureRecId();
        setPvId(AnalyticsManager.getInstance().getProperty("pvid"));
        setPage(AnalyticsManager.getInstance().getProperty("page"));
        Log.e("page", "hide: " + params.get("page"));
        // The next event's fillReferInfo and fillBackRefer read this stored value.
        SpUtil.putString("refer_page", params.get("page"));
        resetDebugState();
        return this;
    }

    /**
     * The pvid is tagged with the page already in params, so setPage should be called before this
     * method; otherwise the tag is null.
     */
    public PageViewEvent onPageShow() {
        setType("start");
        fillReferInfo();
        ensureRecId();
        setPvId(AnalyticsUtils.createRecordIdWithTag(params.get("page")));
        Log.e("page", "show: " + params.get("page"));
        AnalyticsManager.getInstance().putProperty("pvid", params.get("pvid"));
        // 记录页面展示的开始时间，用于计算停留时长
        AnalyticsManager.getInstance().putProperty(params.get("pvid"), String.valueOf(System.currentTimeMillis()));
        return this;
    }

    /**
     * Common params are cleared only when enabled was already false. Afterwards enabled is false,
     * the page property is "debug", and the pvid and its start time are removed.
     */
    private void resetDebugState() {
        if (!AnalyticsManager.getInstance().enabled) {
            AnalyticsManager.getInstance().clearCommonParams();
        }
        AnalyticsManager.getInstance().enabled = false;
        AnalyticsManager.getInstance().putProperty("page", "debug");
        AnalyticsManager.getInstance().removeProperty(AnalyticsManager.getInstance().getProperty("pvid"));
        AnalyticsManager.getInstance().removeProperty("pvid");
    }

    private void ensureRecId() {
        if (AnalyticsUtils.isRecordId(AnalyticsManager.getInstance().getProperty("page"))) {
            putRecId();
        }
    }
}
