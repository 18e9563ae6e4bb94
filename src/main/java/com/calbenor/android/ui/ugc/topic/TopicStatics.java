/*
 * Holds a topic page's analytics context in static fields: topic id, referer, scene and page. It
 * also has helpers that build and report ClickEvents. TopicActivity writes these fields and clears
 * the page on destroy. Because they are static, a second topic page overwrites the first page's
 * values.
 */
package com.calbenor.android.ui.ugc.topic;

import com.calbenor.base.analytics.AnalyticsReporter;
import com.calbenor.base.analytics.event.ClickEvent;
import com.calbenor.base.basefragment.page.SimpleFeedPage;

import java.util.HashMap;
import java.util.Map;

public class TopicStatics {
    private static int sourceType;
    private static String topicId;
    private static String referer;
    private static String scene;
    private static SimpleFeedPage page;

    public static SimpleFeedPage getPage() {
        return page;
    }

    public static void setPage(SimpleFeedPage newPage) {
        page = newPage;
    }

    public static void clearPage() {
        page = null;
    }

    public static void setSourceType(int type) {
        sourceType = type;
    }

    public static void setTopicId(String id) {
        topicId = id;
    }

    public static void setReferer(String refer) {
        referer = refer;
    }

    public static String getTopicId() {
        return topicId;
    }

    public static String getReferer() {
        return referer;
    }

    public static void setScene(String str) {
        scene = str;
    }

    public static String getScene() {
        return scene;
    }

    public static void trackEvent(String module, String action) {
        // Reports the event with no extra arguments.
        trackEventWithParams(module, action, new HashMap<>());
    }

    public static void trackEventWithParams(String moudle, String action, Map<String, String> params) {
        ClickEvent event = new ClickEvent();
        event.setModuleAndRecord(moudle);
        event.setActionAndRecord(action);
        event.addArgs(params);
        AnalyticsReporter.report(event);
    }

    /**
     * Uses the fixed module "top" and action "exit", with the exit path, such as "slide", "button"
     * or "system", in action_detail.
     */
    public static void trackExit(String type) {
        ClickEvent event = new ClickEvent();
        event.setModuleAndRecord("top");
        event.setActionAndRecord("exit");
        event.addArg("action_detail", type);
        AnalyticsReporter.report(event);
    }
}
