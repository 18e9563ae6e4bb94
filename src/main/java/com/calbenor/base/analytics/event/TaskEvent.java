/*
 * Builds a task event on the current page with refer info; callers add status, reason, request id
 * and current time as strings.
 */
package com.calbenor.base.analytics.event;

import com.calbenor.base.analytics.AnalyticsManager;

public class TaskEvent extends LogEvent {

    public TaskEvent() {
        setEventType("task");
        setPage(AnalyticsManager.getInstance().getProperty("page"));
        fillReferInfo();
    }

    public TaskEvent setCurTime(String time) {
        params.put("cur_time", time);
        return this;
    }

    public TaskEvent setRequestId(String id) {
        params.put("request_id", id);
        return this;
    }

    public TaskEvent setReason(String reason) {
        params.put("reason", reason);
        return this;
    }

    public TaskEvent setStatus(String status) {
        params.put("status", status);
        return this;
    }
}
