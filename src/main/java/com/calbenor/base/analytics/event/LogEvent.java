/*
 * Holds one analytics event as two string maps and a JSON object, then serializes it and hands it
 * to the tracker. Subclass constructors fill the maps and may read shared properties from
 * AnalyticsManager and the stored refer page from SpUtil. build() merges the common and global
 * values, writes the JSON string, and sends a flattened copy to EventTracker. build() also empties
 * args, so the final contents depend on the order in which the event is used.
 */
package com.calbenor.base.analytics.event;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.calbenor.base.analytics.AnalyticsManager;
import com.calbenor.base.analytics.AnalyticsPlaceholder;
import com.calbenor.base.analytics.AnalyticsUtils;
import com.calbenor.base.analytics.CommonParams;
import com.calbenor.base.util.SpUtil;
import com.calbenor.base.util.log.Logger;
import com.tracker.core.EventTracker;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 定义了事件需要的基础信息
 *
 */
public class LogEvent extends AnalyticsPlaceholder {

    /**
     * Extra fields: they are nested under "args" in the JSON and sent to the tracker with an
     * "args_" prefix. dispatch empties this map.
     */
    protected Map<String, String> args = new HashMap<>();
    /**
     * Top-level event fields such as event_type, page and the refer values, all kept as strings.
     */
    protected Map<String, String> params = new HashMap<>();

    //JSON 类型的附加参数
    private JSONObject extras = new JSONObject();

    public LogEvent() {
        // Each instance gets its own record id when it is created, and getLogId returns it.
        params.put("log_id", AnalyticsUtils.createRecordId());
    }

    public LogEvent addArg(String key, String value) {
        args.put(key, value);
        return this;
    }

    public LogEvent setType(String type) {
        params.put("type", type);
        return this;
    }

    /**
     * Returns "" only when the key is absent; a key that is present with a null value returns
     * null.
     */
    public String getType() {
        if (params.containsKey("type")) {
            return params.get("type");
        }
        return "";
    }

    public String getEventType() {
        if (params.containsKey("event_type")) {
            return params.get("event_type");
        }
        return "";
    }

    public String getAction() {
        if (params.containsKey("action")) {
            return params.get("action");
        }
        return "";
    }


    public LogEvent setModule(String module) {
        params.put("module", module);
        return this;
    }

    public LogEvent setAction(String action) {
        params.put("action", action);
        return this;
    }

    protected LogEvent setEventType(String eventType) {
        params.put("event_type", eventType);
        return this;
    }

    public LogEvent setPage(String page) {
        params.put("page", page);
        return this;
    }

    public LogEvent setReferPage(String referPage) {
        params.put("refer_page", referPage);
        return this;
    }

    public LogEvent setReferModule(String referModule) {
        params.put("refer_module", referModule);
        return this;
    }

    public LogEvent setReferAction(String referAction) {
        params.put("refer_action", referAction);
        return this;
    }

    /**
     * Puts rec_id into args, so it ends up under "args" and not at the top level.
     */
    protected LogEvent putRecId() {
        args.put("rec_id", AnalyticsUtils.getRecId());
        return this;
    }


    /**
     * Order matters: refer_page is read from SpUtil (default "debug") only when it is unset.
     * fillBackRefer can then replace it. For example, with a stored refer page of "home" and a
     * current page property of "home", refer_page becomes "back".
     */
    protected void fillReferInfo() {
        setReferAction(AnalyticsManager.getInstance().getProperty("refer_action"));
        if (!params.containsKey("refer_page")
                || params.get("refer_page") == null
        ) {
            setReferPage(SpUtil.getString("refer_page", "debug"));
        }
        fillBackRefer();
        setReferModule(AnalyticsManager.getInstance().getProperty("refer_module"));
    }

    public LogEvent addArgs(Map<String, String> args) {
        this.args.putAll(args);
        return this;
    }

    public LogEvent addJsonObjectArg(String key, JSONObject arg) {
        extras.put(key, arg);
        return this;
    }

    public LogEvent addJsonArrayArg(String key, JSONArray arg) {
        extras.put(key, arg);
        return this;
    }

    public Map<String, String> getArgs() {
        return args;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public String getLogId() {
        if (params.containsKey("log_id")) {
            return params.get("log_id");
        }
        return "";
    }

    /**
     * Common params overwrite params with the same key, and global args overwrite args with the
     * same key. The args are turned into JSON before dispatch runs, because dispatch empties the
     * args map; if the two were swapped, "args" would hold only the extras.
     */
    public String build() {
        params.putAll(CommonParams.buildCommonParams());
        mergeGlobalArgs();
        JSONObject object = new JSONObject();
        object = toJson(object, params);
        // toJson writes the args into the extras object itself, so an args key replaces an extras
        // key of the same name.
        object.put("args", toJson(extras, args));
        dispatch();
        Logger.debug("mage_log", "buildLog: " + object.toJSONString());
        return object.toJSONString();
    }

    /**
     * Flattens params and the prefixed args into one map. For example, args {"ip_type":"video"} is
     * sent as "args_ip_type":"video". The extras are not sent here, and the page value is passed
     * to the tracker separately.
     */
    private void dispatch() {
        Map<String, String> param = new HashMap<>();
        Map<String, String> args = new HashMap<>();
        param.putAll(params);
        // 参数加上 args_ 前缀后并入，并从 args 中移除
        for (Iterator<Map.Entry<String, String>> it = this.args.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, String> item = it.next();
            args.put("args_" + item.getKey(), item.getValue());
            it.remove();
        }
        param.putAll(args);
        String page = params.get("page");
        EventTracker.getInstance().onEvent(page, param);
    }

    /**
     * Copies every entry into the given object and returns that same object, not a new one.
     */
    private JSONObject toJson(JSONObject jsonObject, Map<String, String> map) {
        Iterator<Map.Entry<String, String>> it = map.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> item = it.next();
            jsonObject.put(item.getKey(), item.getValue());
        }
        return jsonObject;
    }

    protected void fillBackRefer() {
        String referPage = SpUtil.getString("refer_page", "debug");
        String page = AnalyticsManager.getInstance().getProperty("page");
        if (referPage != null && referPage.equals(page)) {
            setReferPage("back");
        }
    }

    /**
     * Global args come from AnalyticsManager and are added on each build call.
     */
    private void mergeGlobalArgs() {
        if (AnalyticsManager.getInstance().getCommonParams().size() != 0) {
            addArgs(AnalyticsManager.getInstance().getCommonParams());
        }
    }
}
