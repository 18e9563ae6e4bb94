/*
 * Logs a click on the current page and remembers its module and action in shared properties, so
 * that events built later report them as their refer module and refer action.
 */
package com.calbenor.base.analytics.event;

import com.calbenor.base.analytics.AnalyticsManager;

public class ClickEvent extends LogEvent {

    @Override
    public LogEvent setModule(String module) {
        // Delegates so the value also reaches the shared "refer_module" property.
        return setModuleAndRecord(module);
    }

    @Override
    public LogEvent setAction(String action) {
        return setActionAndRecord(action);
    }

    /**
     * fillReferInfo runs before any module or action is set, so this event's refer fields come
     * from the previous click, not from this one.
     */
    public ClickEvent() {
        setPage(AnalyticsManager.getInstance().getProperty("page"));
        fillReferInfo();
        setEventType("click");
    }

    public ClickEvent setModuleAndRecord(String module) {
        AnalyticsManager.getInstance().putProperty("refer_module", module);
        params.put("module", module);
        return this;
    }

    public ClickEvent setActionAndRecord(String action) {
        AnalyticsManager.getInstance().putProperty("refer_action", action);
        params.put("action", action);
        return this;
    }
}
