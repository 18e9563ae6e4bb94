package com.calbenor.android.core.push.analytics;

import com.alibaba.fastjson.JSONObject;
import com.calbenor.android.core.push.IPushAdapter;
import com.calbenor.android.core.push.PushMessage;
import com.calbenor.android.core.push.internal.util.NotificationPermissionChecker;
import com.calbenor.base.analytics.performance.AnalyticsReporter;
import com.calbenor.base.app.AppContext;
import com.calbenor.base.util.CollectionUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Writes the tracking events of push messages and push tokens.
 */
public class PushTracker {
    /**
     * track if a message gets into the queue
     *
     * @param message push message
     */
    public static void trackEnqueued(PushMessage message) {
        // nothing
    }

    /**
     * track if a message gets successfully alerted to user(localize)
     * @param message push message
     */
    public static void trackDisplayed(PushMessage message) {
        // nothing
    }

    /**
     * track when a user clicks a notification item(remote)
     * @param adapter the data coming from an adapter.
     */
    public static void trackClick(IPushAdapter adapter) {
        if (adapter != null) {
            Map<String, String> params = buildParams(adapter);
            // Reports whether notifications are enabled at the time of the event, not at delivery.
            String notifyState = NotificationPermissionChecker.areNotificationsEnabled(AppContext.getAppContext())? "on" : "off";
            AnalyticsReporter.reportPush(notifyState,
                    "pushclick", params , JSONObject.parseObject(adapter.getExtra()));
        }
    }

    /**
     * track when a message is not shown
     * @param adapter the data coming from an adapter.
     */
    public static void trackNoShow(IPushAdapter adapter) {
        if (adapter != null) {
            Map<String, String> params = buildParams(adapter);
            String notifyState = NotificationPermissionChecker.areNotificationsEnabled(AppContext.getAppContext())? "on" : "off";
            AnalyticsReporter.reportPush(notifyState, "pushnoshow", params, JSONObject.parseObject(adapter.getExtra()));
        }
    }

    /**
     * track when the device gets a new token
     * @param token the new token value
     */
    public static void trackTokenUpdate(String token) {
        Map<String, String> params = new HashMap<>();
        params.put("token", CollectionUtils.isEmpty(token) ? "" : token);
        String notifyState = NotificationPermissionChecker.areNotificationsEnabled(AppContext.getAppContext())? "on" : "off";
        AnalyticsReporter.reportPush(notifyState, "token_update", params, new JSONObject());
     }

    /**
     * track when a device gets new token success\failed
     * @param token the new token value
     * @param isFailed true when event name is fail,false is suc
     * @param failedStr failed reason, only reported when isFailed is true
     */
    public static void trackTokenResult(String token, boolean isFailed, String failedStr) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        if (isFailed) {
            // error_message is present only for failures.
            params.put("error_message", CollectionUtils.isEmpty(failedStr) ? "" : failedStr);
        }
        String notifyState = NotificationPermissionChecker.areNotificationsEnabled(AppContext.getAppContext())? "on" : "off";
        AnalyticsReporter.reportPush(notifyState, isFailed ? "token_fail" : "token_suc", params, new JSONObject());
    }


    /**
     * Builds the common event parameters of a push.
     * @param adapter the data coming from an adapter.
     */
    private static Map<String, String> buildParams(IPushAdapter adapter) {
        // adapter must not be null. Every caller checks this first.
        Map<String, String> params = new HashMap<>();

        params.put("push_id", adapter.getId());
        params.put("message_id", adapter.getMessageId());
        params.put("caller", adapter.getCaller());
        params.put("push_title", adapter.getTitle());
        params.put("push_info", adapter.getInfo());
        params.put("push_sub_type", adapter.getSubType());
        params.put("push_type", adapter.getType());
        params.put("push_class", remoteTypeName(adapter.getRemoteType()));
        params.put("push_url", adapter.getUrl());
        params.put("push_time", String.valueOf(adapter.getCreateTime()));

        // Example: created 600000 ms ago with ttl 3600 gives live_time 3600 - 600 = 3000. A future
        // createTime leaves ttl unchanged.
        long reachTime = System.currentTimeMillis() - adapter.getCreateTime();
        long liveTime = adapter.getTtl();
        if (reachTime > 0) {
            liveTime = liveTime - reachTime / 1000; // to second
        }

        // An expired push reports 0, never a negative value.
        params.put("live_time", String.valueOf(liveTime <= 0 ? 0 : liveTime));
        return params;
    }

    /**
     * 0 and 1 get names, and other values are reported as their number, for example 5 as "5".
     */
    private static String remoteTypeName(int type) {
        if (type == 0) {
            return "NOTIFICATION";
        } else if (type == 1) {
            return "DATA";
        }
        return String.valueOf(type);
    }
}
