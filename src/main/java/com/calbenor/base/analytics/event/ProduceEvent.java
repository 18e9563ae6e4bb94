/*
 * Logs a produce event. Module and action are saved as shared refer values, as in ClickEvent, and
 * the shared enter action, module and page are added as args.
 */
package com.calbenor.base.analytics.event;

import com.calbenor.base.analytics.AnalyticsManager;
import com.calbenor.base.analytics.AnalyticsUtils;

public class ProduceEvent extends LogEvent {

    public ProduceEvent() {
        setEventType("produce");
        // Unlike putRecId, this puts rec_id among the top-level params.
        putRecIdParam();
        setPage(AnalyticsManager.getInstance().getProperty("page"));
        // Runs before setModule and setAction, so the refer fields come from earlier events.
        fillReferInfo();
        addEnterArgs();
    }

    @Override
    public LogEvent setModule(String module) {
        return setModuleAndRecord(module);
    }

    @Override
    public LogEvent setAction(String action) {
        return setActionAndRecord(action);
    }

    public ProduceEvent setModuleAndRecord(String module) {
        AnalyticsManager.getInstance().putProperty("refer_module", module);
        params.put("module", module);
        return this;
    }

    public ProduceEvent setActionAndRecord(String action) {
        AnalyticsManager.getInstance().putProperty("refer_action", action);
        params.put("action", action);
        return this;
    }


    /**
     * Each value is read from a shared property and becomes an "args_enter_*" field when the event
     * is sent.
     */
    private void addEnterArgs() {
        addArg("enter_action", AnalyticsManager.getInstance().getProperty("enter_action"));
        addArg("enter_module", AnalyticsManager.getInstance().getProperty("enter_module"));
        addArg("enter_page", AnalyticsManager.getInstance().getProperty("enter_page"));
    }

    private void putRecIdParam() {
        params.put("rec_id", AnalyticsUtils.getRecId());
    }
}
