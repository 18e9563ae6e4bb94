/*
 * Starts a new session on launch: the constructor makes a fresh timestamp id, saves it as the
 * session id, and puts it into the event.
 */
package com.calbenor.base.analytics.event;

import com.calbenor.base.analytics.AnalyticsUtils;
import com.calbenor.base.app.AppSettings;

public class LaunchEvent extends LogEvent {


    public LaunchEvent() {
        // This must run before the read on the next line of the constructor, or the event would
        // carry the previous session's id.
        refreshSessionId();
        setEventType("launch");
        params.put("session_id", AppSettings.getSessionId());
    }

    @Override
    public LogEvent setReferPage(String page) {
        return setReferPageRaw(page);
    }

    public LaunchEvent setReferPageRaw(String referPage) {
        params.put("refer_page", referPage);
        return this;
    }

    public LaunchEvent setSource(String source) {
        params.put("source", source);
        return this;
    }

    private void refreshSessionId() {
        AppSettings.saveSessionId(AnalyticsUtils.createTimestampId());
    }
}
