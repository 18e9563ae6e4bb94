/*
 * Static helpers that turn feed, duet and music-report actions into analytics events and send them
 * through AnalyticsReporter. Each public method builds a map of string arguments and wraps it in
 * an event whose page, module and action fields identify the source. Each also picks a report
 * channel: duet actions use reportShow, music dialog actions use reportTask, and feed request
 * start and end use reportEvent. Recommendation exposure and click use reportPageView and report.
 * Both request events carry the type feed_request and the locally formatted request time.
 */
package com.calbenor.base.basefragment.helper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.calbenor.base.analytics.AnalyticsReporter;
import com.calbenor.base.analytics.event.ClickEvent;
import com.calbenor.base.analytics.event.PageViewEvent;
import com.calbenor.base.analytics.event.ProduceEvent;
import com.calbenor.base.analytics.event.TaskEvent;
import com.calbenor.base.basefragment.model.Entity;
import com.calbenor.base.basefragment.model.EntityWrapper;
import com.calbenor.base.basefragment.model.FeedResponse;
import com.calbenor.base.basefragment.model.VideoLogEntity;
import com.calbenor.base.basefragment.page.DataObserver;
import com.calbenor.base.util.CollectionUtils;
import com.calbenor.base.util.ReportTipsUtils.ReportTipsLogInfo;
import com.calbenor.base.util.TimeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EventTracker {
    public static void logDuetAction(EntityWrapper item, String type, String intent) {
        // Requires non-null base and user details on the item, because both are dereferenced.
        Map<String, String> args = new HashMap<>();
        args.put("arg1", item.getBaseDetail().id);
        args.put("arg2", item.getUserDetail().uid + "");
        // Left-to-right evaluation adds 1 before concatenation, so position 0 is sent as "1".
        args.put("pos", item.getPosition() + 1 + "");
        args.put("action_detail", type);
        ProduceEvent event = new ProduceEvent();
        event.setPage("rec_duet_lib");
        event.setModuleAndRecord("duet_lib");
        event.setActionAndRecord("select");
        // The caller's intent becomes the event type, while logDuetShow always uses "duet".
        event.setType(intent);
        event.addArgs(args);
        // fastjson serializes the test details into a single string argument.
        event.addArg("test_infos", JSON.toJSONString(item.getTestDetail()));
        AnalyticsReporter.reportShow(event);
    }

    public static void logMusicReport(ReportTipsLogInfo reportLogInfo) {
        // The three music helpers send the same music fields and differ only in the action name.
        Map<String, String> args = new HashMap<>();
        args.put("music_id", reportLogInfo.getMusicId());
        args.put("music_title", reportLogInfo.getMusicTitle());
        args.put("music_type", reportLogInfo.getMusicType());
        logWindowEvent("report", "window", args);
    }

    public static void logMusicCopy(ReportTipsLogInfo reportLogInfo) {
        Map<String, String> args = new HashMap<>();
        args.put("music_id", reportLogInfo.getMusicId());
        args.put("music_title", reportLogInfo.getMusicTitle());
        args.put("music_type", reportLogInfo.getMusicType());
        logWindowEvent("copy", "window", args);
    }

    public static void logMusicGot(ReportTipsLogInfo reportLogInfo) {
        Map<String, String> args = new HashMap<>();
        args.put("music_id", reportLogInfo.getMusicId());
        args.put("music_title", reportLogInfo.getMusicTitle());
        args.put("music_type", reportLogInfo.getMusicType());
        logWindowEvent("got", "window", args);
    }

    public static void logDuetShow(EntityWrapper item) {
        Map<String, String> args = new HashMap<>();
        args.put("duet_id", item.getBaseDetail().id);
        args.put("avatar_id", item.getUserDetail().uid + "");
        args.put("pos", item.getPosition() + 1 + "");
        ProduceEvent event = new ProduceEvent();
        event.setModuleAndRecord("duet_lib");
        event.setActionAndRecord("show");
        event.setType("duet");
        event.addArgs(args);
        event.addArg("test_infos", JSON.toJSONString(item.getTestDetail()));
        event.setPage("rec_duet_lib");
        AnalyticsReporter.reportShow(event);
    }

    public static void logRequestStart(DataObserver.PageRequest pageRequest, String requestUrl, String page) {
        TaskEvent taskEvent = new TaskEvent();
        taskEvent.setReason(pageRequest.reason);
        // The request id is the locally formatted request time, which logRequestEnd also records
        // as request_id_local.
        taskEvent.setRequestId(pageRequest.formatTime());
        taskEvent.setStatus("begin");
        taskEvent.setType("feed_request");
        taskEvent.setPage(page);
        // Wall-clock time is sent as a string, unlike the duration in logRequestEnd, which uses
        // elapsed realtime.
        taskEvent.setCurTime(System.currentTimeMillis() + "");
        Map<String, String> map = new HashMap<>();
        map.put("request_url", requestUrl);
        taskEvent.addArgs(map);
        sendFeedEvent(taskEvent);
    }

    public static void logRequestEnd(DataObserver.PageRequest pageRequest, String requestUrl, String page, FeedResponse response) {
        long now = System.currentTimeMillis();
        TaskEvent taskEvent = new TaskEvent();
        taskEvent.setReason(pageRequest.reason);
        taskEvent.setRequestId(pageRequest.formatTime());
        taskEvent.setStatus("end");
        taskEvent.setType("feed_request");
        taskEvent.setCurTime(now + "");
        taskEvent.setPage(page);
        Map<String, String> map = new HashMap<>();
        map.put("request_url", requestUrl);
        // pageRequest.requestId is treated as an elapsed-realtime start stamp: a request started
        // at 5000 and ended at 5350 gives 350 for both duration and time_cell.
        map.put("duration", (TimeUtils.elapsedRealtime() - pageRequest.requestId) + "");
        map.put("time_cell", (TimeUtils.elapsedRealtime() - pageRequest.requestId) + "");
        map.put("request_id_local", pageRequest.formatTime());
        if (response != null) {
            // A response replaces the local request id with the server's, and the local one stays
            // in request_id_local.
            taskEvent.setRequestId(response.request_id);
            map.put("receive_num", CollectionUtils.size(response.entities) + "");
            map.put("result", response.status + "");
            map.put("error_message", response.msg);
            map.put("response_time", response.cost);
            map.put("recoid", response.recoid);
            List<VideoLogEntity> list = new ArrayList<>();
            // vidlist is added only when entities exist, and entities without baseDetail are
            // skipped.
            if (!CollectionUtils.isEmpty(response.entities)) {
                for (Entity entity : response.entities) {
                    if (entity != null && entity.baseDetail != null) {
                        list.add(new VideoLogEntity(entity.baseDetail));
                    }
                }
                taskEvent.addJsonArrayArg("vidlist", (JSONArray) JSON.toJSON(list));
            }
        } else {
            // Without a response, the result is -1 and the message comes from the request's error,
            // or a fixed fallback when there is none.
            map.put("result", "-1");
            map.put("error_message", pageRequest.error != null ? pageRequest.error.getMessage() : "no message return");
        }
        taskEvent.addArgs(map);
        // Sent directly with reportEvent, the same channel that sendFeedEvent uses for the start
        // event.
        AnalyticsReporter.reportEvent(taskEvent);
    }

    /**
     * Both recommendation helpers send a PageViewEvent for page rec_duet_lib with rec_type duet;
     * only the reporter method differs.
     */
    public static void logRecDuetExposure() {
        Map<String, String> argMap = new HashMap<>();
        argMap.put("rec_type", "duet");
        logRecExposure("rec_duet_lib", argMap);
    }

    public static void logRecDuetClick() {
        Map<String, String> argMap = new HashMap<>();
        argMap.put("rec_type", "duet");
        logRecClick("rec_duet_lib", argMap);
    }

    private static void logWindowEvent(final String action,
                                       final String module,
                                       final Map<String, String> args) {
        ClickEvent event = new ClickEvent();
        event.setActionAndRecord(action);
        event.setModuleAndRecord(module);
        event.addArgs(args);
        // Music window actions are built as a ClickEvent but sent through reportTask.
        AnalyticsReporter.reportTask(event);
    }

    private static void logRecExposure(String page, final Map<String, String> args) {
        PageViewEvent event = new PageViewEvent();
        event.setPage(page);
        event.addArgs(args);
        // Exposure goes through reportPageView, while logRecClick uses report, with the same event shape.
        AnalyticsReporter.reportPageView(event);
    }

    private static void logRecClick(String page, final Map<String, String> args) {
        PageViewEvent event = new PageViewEvent();
        event.setPage(page);
        event.addArgs(args);
        AnalyticsReporter.report(event);
    }

    private static void sendFeedEvent(TaskEvent event) {
        // Single channel for feed request start events.
        AnalyticsReporter.reportEvent(event);
    }
}
