/*
 * Builds analytics events for the permission flows and hands each to AnalyticsReporter, plus one
 * AppsFlyer event carrying the utdid. trackAuthority sets every TaskEvent field to "authority"
 * except reason and status, which carry the dialog type and the outcome. trackUtdid does the same
 * with "utdid_map", putting the build tag in reason and the utdid in status. Click events go
 * through reportTask and show events through reportDownload.
 */
package com.calbenor.base.permission;

import com.appsflyer.AppsFlyerLib;
import com.calbenor.base.analytics.AnalyticsReporter;
import com.calbenor.base.analytics.event.ClickEvent;
import com.calbenor.base.analytics.event.ShowEvent;
import com.calbenor.base.analytics.event.TaskEvent;
import com.calbenor.base.app.AppContext;
import com.calbenor.base.app.AppSettings;

import java.util.HashMap;
import java.util.Map;

public class PermissionTracker {
    public static void trackAuthority(String type, String status) {
        TaskEvent event = new TaskEvent();
        event.setPage("authority");
        event.setType("authority");
        event.setReason(type);
        event.setStatus(status);
        event.setReferPage("authority");
        event.setReferModule("authority");
        event.setReferAction("authority");
        AnalyticsReporter.reportEvent(event);
    }


    public static void trackUtdid() {
        TaskEvent event = new TaskEvent();
        event.setType("utdid_map");
        event.setPage("utdid_map");
        event.setReferPage("utdid_map");
        event.setReferModule("utdid_map");
        event.setReferAction("utdid_map");
        event.setReason(AppSettings.getBuildTag());
        event.setStatus(AppSettings.getUtdid());
        AnalyticsReporter.reportEvent(event);
    }

    public static void trackUtdidMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("utdid", AppSettings.getUtdid());
        // Sent under the event name "utdid" with the application context rather than a caller's
        // Activity, so it needs no Activity argument.
        AppsFlyerLib.getInstance().trackEvent(AppContext.getAppContext(), "utdid", map);
    }

    // 权限点击统计
    public static void trackPermissionEvent(String page, String permisson, String state) {
        ClickEvent clickEvent = new ClickEvent();
        clickEvent.setPage(page);
        // The permission name becomes the module and the outcome ("allow" or "deny") the action.
        clickEvent.setModuleAndRecord(permisson);
        clickEvent.setActionAndRecord(state);
        AnalyticsReporter.reportTask(clickEvent);
    }

    // 权限弹窗展示统计
    public static void trackRecordEvent(String page, String permisson, String state) {
        ShowEvent showEvent = new ShowEvent();
        showEvent.setPage(page);
        showEvent.setModule(permisson);
        showEvent.setAction(state);
        AnalyticsReporter.reportDownload(showEvent);
    }
}
