/*
 * Static helpers for analytics. They build record ids from the stored utdid and timestamps, choose
 * a send priority for an event, and read user ids. They also convert strings and maps to fastjson
 * output, and keep rec_id and refer_page both in AnalyticsManager properties and in SpUtil
 * storage.
 */
package com.calbenor.base.analytics;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.JSON;
import com.calbenor.base.account.ServiceRegistry;
import com.calbenor.base.analytics.event.LogEvent;
import com.calbenor.base.app.AppSettings;
import com.calbenor.base.model.user.User;
import com.calbenor.base.util.SpUtil;
import com.calbenor.base.util.log.Logger;

import java.util.Iterator;
import java.util.Map;

public class AnalyticsUtils {

    /**
     * Keeps ids unique per device by storing the last stamp. With 0 stored it uses the current
     * millis; otherwise it uses last + 1. For example, a stored 500 yields suffix 501 and stores
     * 501, whatever the clock says.
     */
    public static String createRecordId() {
        long last = AppSettings.getFirstTimestamp();
        long next = last == 0 ? System.currentTimeMillis() : last + 1;
        AppSettings.setFirstTimestamp(next);
        return AppSettings.getUtdid() + "_" + next;
    }

    public static String createRecordIdWithTag(String tag) {
        return AppSettings.getUtdid() + "_" + tag + "_" + System.currentTimeMillis();
    }

    public static String createTimestampId() {
        return AppSettings.getUtdid() + "_" + System.currentTimeMillis();
    }

    /**
     * True only for non-empty ids that contain rec_ anywhere in the string.
     */
    public static boolean isRecordId(String id) {
        return !TextUtils.isEmpty(id) && id.contains("rec_");
    }

    /**
     * Returns 0, 999 or 1, matching LogSender's queues. A click with action avatar gives 0, and a
     * task with type utdid_map gives 999. A click with action share, or any null field, gives 1,
     * because equals is called on the literals.
     */
    public static int classify(LogEvent logEvent) {
        String event = logEvent.getEventType();
        String action = logEvent.getAction();
        String type = logEvent.getType();
        if (("click".equals(event)
                && ("video".equals(action)
                || "avatar".equals(action)
                || "theme".equals(action)))
                || ("task".equals(event) && "feed_request".equals(type))
                || ("show".equals(event) && "window".equals(type))) {
            return 0;
        } else if ("task".equals(event) && "utdid_map".equals(type)) {
            return 999;
        } else {
            return 1;
        }
    }

    public static String nullToEmpty(String str) {
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        return str;
    }

    /**
     * Any Throwable from the user manager is logged and swallowed, leaving an empty string. A null
     * returned by getMageId is passed through as is.
     */
    public static String getUserId() {
        String userId = "";
        try {
            userId = ServiceRegistry.getUserManager().getMageId();
        } catch (Throwable e) {
            Logger.error("getUserId", e.getMessage());
        }
        return userId;
    }

    /**
     * Unlike getUserId, nothing is caught here; a missing user yields an empty string.
     */
    public static String getMageId() {
        String mageId = "";
        User user = ServiceRegistry.getUserManager().getUser();
        if (null != user) {
            mageId = user.getMageId();
        }
        return mageId;
    }

    public static JSONObject toJsonObject(Map<String, String> params) {
        JSONObject jsonObject = new JSONObject();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            jsonObject.put(entry.getKey(), entry.getValue());
        }
        return jsonObject;
    }

    /**
     * Wraps the single parsed JSON value in a one-element array; any parse failure returns null.
     */
    public static String encodeJsonString(String dataJson) {
        String result = null;
        try {
            JSONArray array = new JSONArray();
            array.add(JSON.parse(dataJson));
            result = array.toJSONString();
        } catch (Exception ignored) {
        }
        return result;
    }

    /**
     * All-or-nothing: if any stored line fails to parse or is not a String, the whole result is
     * null.
     */
    public static String serializeLogs(LogData logs) {
        Logger.debug("sendToServer count=" + logs.size());
        String result = null;
        try {
            JSONArray array = new JSONArray();
            for (Iterator iterator = logs.iterator(); iterator.hasNext(); ) {
                String s = (String) iterator.next();
                array.add(JSON.parse(s));
            }
            result = array.toJSONString();
        } catch (Exception ignored) {
        }
        return result;
    }

    public static void saveRecId() {
        String recId = createTimestampId();
        AnalyticsManager.getInstance().putProperty("rec_id", recId);
        SpUtil.putString("rec_id", recId);
    }

    public static String getReferPage() {
        return SpUtil.getString("refer_page", "debug");
    }

    public static void saveReferPage(String page) {
        SpUtil.putString("refer_page", page);
    }

    /**
     * Prefers the in-memory property set by saveRecId. When that is null or empty, it falls back
     * to the persisted value, or an empty string.
     */
    public static String getRecId() {
        String recId = AnalyticsManager.getInstance().getProperty("rec_id");
        return TextUtils.isEmpty(recId) ? SpUtil.getString("rec_id", "") : recId;
    }
}
