/*
 * Builds analytics events and passes each one to the reporter in the parent analytics package.
 * Most methods fill a single CrashEvent or TaskEvent and send it straight away. Image, network and
 * video log entries are instead held in static lists. When a list reaches its size (30, 30 or 5),
 * it is serialized to a JSON string, parsed back into a JSONArray, cleared, and sent as one batch
 * event. A "launch" event also turns on LogSender's background sending.
 */
package com.calbenor.base.analytics.performance;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.calbenor.base.analytics.AnalyticsManager;
import com.calbenor.base.analytics.AnalyticsUtils;
import com.calbenor.base.analytics.event.CrashEvent;
import com.calbenor.base.analytics.event.TaskEvent;
import com.calbenor.base.analytics.manager.LogSender;
import com.calbenor.base.manager.onlineconfig.OnlineConfig;
import com.calbenor.base.model.log.NetworkLogEntity;
import com.calbenor.base.net.ImageRequest;
import com.calbenor.base.util.CollectionUtils;
import com.calbenor.base.util.NetworkLogUtil;
import com.calbenor.base.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AnalyticsReporter {

    /**
     * Filled by addImageLog and addNetworkError and emptied by addImageLog at 30 entries, so it
     * never holds more than 29 between calls.
     */
    private static List<NetworkLogEntity> imageLogs = new ArrayList<>();
    /**
     * Filled and emptied only by addNetworkLog, in batches of 30.
     */
    private static List<NetworkLogEntity> networkLogs = new ArrayList<>();
    /**
     * Filled and emptied only by addVideoLog, in batches of 5.
     */
    private static List<NetworkLogEntity> videoLogs = new ArrayList<>();

    /**
     * Sends a general event with the caller's type, timestamp and args, plus the current referring
     * page under "from", then logs the same args through NetworkLogUtil.
     */
    public static void reportAnalyticsEvent(String type, Map<String, String> args, String ts) {
        if ("launch".equals(type)) {
            // 启动打点时，同时打开后台发送开关
            LogSender.getInstance().setEnabled(true);
        }

        // CrashEvent is used here only as a container for the event fields, whatever the type.
        CrashEvent event = new CrashEvent();
        event.setType(type);
        event.setTs(ts);
        event.addArgs(args);
        event.addArg("from", AnalyticsUtils.getReferPage());
        // The fully qualified name points to the AnalyticsReporter in the parent package, not to
        // this class, so this is not recursion.
        com.calbenor.base.analytics.AnalyticsReporter.reportEvent(event);
        NetworkLogUtil.logMap(args, type, ts);
    }

    /**
     * Sends only the error message, with type and page both fixed to "crash".
     */
    public static void reportCrash(String exceptionMsg) {
        CrashEvent event = new CrashEvent();
        event.setType("crash");
        event.setPage("crash");
        event.addArg("error_message", exceptionMsg);

        // Unlike the other reports, this goes through AnalyticsManager.log rather than
        // AnalyticsReporter.reportEvent.
        AnalyticsManager.getInstance().log(0, event.build());
    }

    /**
     * Process crashes share the "crash" type and page; key and count are sent as decimal strings.
     */
    public static void reportProcessCrash(String processName, int key, int count) {
        CrashEvent event = new CrashEvent();
        event.setType("crash");
        event.setPage("crash");
        event.addArg("processName", processName);
        event.addArg("crash_key", String.valueOf(key));
        event.addArg("crash_count", String.valueOf(count));
        com.calbenor.base.analytics.AnalyticsReporter.reportEvent(event);
    }

    /**
     * Called only from addImageLog after a flush. The DNS-detection flag and fixed image width are
     * read at flush time, so they describe the state then, not when each entry was added.
     */
    private static void reportImageBatch(JSONArray jsonArray) {
        CrashEvent event = new CrashEvent();
        event.setType("image");
        event.addArg("cate", "2"); // 2 为cate用于区分image上报
        event.addJsonArrayArg("picList", jsonArray);
        event.addArg("useImageDns", StringUtils.booleanToFlag(ImageRequest.isDetectEnabled()));
        event.addArg("fixedImgWidth", "" + OnlineConfig.getFixedImgWidth());
        com.calbenor.base.analytics.AnalyticsReporter.reportEvent(event);
    }

    /**
     * The buffer fields are added only for a non-empty buffer. For example, bytes that decode to
     * 3000 characters send buffer_len as the byte count and the first 1024 characters as
     * buffer_text.
     */
    public static void reportInvalidImage(String url, byte[] buffer) {
        TaskEvent event = new TaskEvent();
        event.setType("invalidImage");
        event.setPage("invalidImage");
        event.addArg("useImageDns", StringUtils.booleanToFlag(ImageRequest.isDetectEnabled()));
        event.addArg("url", url);
        if (!CollectionUtils.isEmpty(buffer)) {
            event.addArg("buffer_len", buffer.length + "");
            try {
                // Decodes with the platform default charset. Any exception during decoding or
                // cutting is recorded as buffer_exp instead of buffer_text.
                String text = new String(buffer);
                event.addArg("buffer_text", "" + (CollectionUtils.length(text) > 1024 ? text
                        .substring(0, 1024) : text));
            } catch (Exception e) {
                event.addArg("buffer_exp", "" + e.toString());
            }
        }
        com.calbenor.base.analytics.AnalyticsReporter.reportEvent(event);
    }

    public static void reportHttpImageError(String url, String exp) {
        TaskEvent event = new TaskEvent();
        event.setType("httpImageError");
        event.setPage("httpImageError");
        event.addArg("useImageDns", StringUtils.booleanToFlag(ImageRequest.isDetectEnabled()));
        event.addArg("url", url);
        event.addArg("exp", exp);
        event.addArg("exp", exp);
        com.calbenor.base.analytics.AnalyticsReporter.reportEvent(event);
    }

    /**
     * Refer page, module and action are all fixed to "push". extraJson is attached as given, with
     * no null replacement, unlike reportLongConnection.
     */
    public static void reportPush(String status, String reason, Map<String, String> args,
                                  JSONObject extraJson) {
        TaskEvent event = new TaskEvent();
        event.setType("push");
        event.setPage("push");
        event.setReferPage("push");
        event.setReferModule("push");
        event.setReferAction("push");
        event.setReason(reason);
        event.setStatus(status);
        event.addArgs(args); // 通用客户端基础参数
        event.addJsonObjectArg("extraInfo", extraJson);
        com.calbenor.base.analytics.AnalyticsReporter.reportEvent(event);
    }

    private static void reportVideoBatch(JSONArray jsonArray) {
        CrashEvent event = new CrashEvent();
        event.setType("video_req_time");
        event.addJsonArrayArg("videoList", jsonArray);
        com.calbenor.base.analytics.AnalyticsReporter.reportEvent(event);
    }

    private static void reportNetworkBatch(JSONArray jsonArray) {
        CrashEvent event = new CrashEvent();
        event.setType("network_time");
        event.addJsonArrayArg("network_list", jsonArray);
        com.calbenor.base.analytics.AnalyticsReporter.reportEvent(event);
    }

    /**
     * The boolean is sent through booleanToFlag and the fold position as a decimal string.
     */
    public static void reportOnlineConfig(String error, String configJson, boolean isExist,
                                          int foldCover, String index) {
        CrashEvent event = new CrashEvent();
        event.setType("online_config");
        event.addArg("oc_result", error);
        event.addArg("oc_data", configJson);
        event.addArg("oc_preload", StringUtils.booleanToFlag(isExist));
        event.addArg("oc_underWater", String.valueOf(foldCover));
        event.addArg("oc_feed", index);
        com.calbenor.base.analytics.AnalyticsReporter.reportEvent(event);
    }

    /**
     * The error text goes into the action field and the first parameter goes into load_url; the
     * duration is sent as a decimal string.
     */
    public static void reportWebViewLoad(String load_failed, long l, String error) {
        CrashEvent event = new CrashEvent();
        event.setType("webView_load");
        event.setModule("webView_load");
        event.setAction(error);
        event.addArg("load_url", load_failed);
        event.addArg("duration", l + "");
        com.calbenor.base.analytics.AnalyticsReporter.reportEvent(event);
    }

    /**
     * The detect time is sent as a decimal string alongside the image and video IPs.
     */
    public static void reportServiceDetect(boolean isSuccess, long time, String ipImg,
                                           String ipVideo) {
        CrashEvent event = new CrashEvent();
        event.setType("service_detect");
        event.addArg("detect_result", StringUtils.booleanToFlag(isSuccess));
        event.addArg("detect_ts", "" + time);
        event.addArg("detect_ip_img", ipImg);
        event.addArg("detect_ip_vdo", ipVideo);
        com.calbenor.base.analytics.AnalyticsReporter.reportEvent(event);
    }

    /**
     * Network errors for pictures are queued in the image buffer, not the network buffer, so they
     * go out in the "image" batch.
     */
    public static void addNetworkError(String picUrl, String errorMsg) {
        NetworkLogEntity entity = new NetworkLogEntity();
        entity.setPic_url(picUrl);
        entity.setError(errorMsg);
        AnalyticsReporter.addImageLog(entity);
    }

    /**
     * Null entries are ignored. The exact check against 30 works because every batch is flushed
     * the moment it reaches 30: the 30th entry triggers the send and the 31st starts a new list.
     */
    public static void addImageLog(NetworkLogEntity entry) {
        if (entry != null) {
            imageLogs.add(entry);
            if (imageLogs.size() == 30) {
                // Serializing before clear() gives the JSONArray its own copy, so clearing the
                // list cannot empty the batch being sent.
                String imageStr = JSON.toJSONString(imageLogs);
                imageLogs.clear();
                reportImageBatch(JSONArray.parseArray(imageStr));
            }
        }
    }

    public static void addNetworkLog(NetworkLogEntity entry) {
        if (entry != null) {
            networkLogs.add(entry);
            if (networkLogs.size() == 30) {
                // Here the batch is sent before the list is cleared; the round trip through a JSON
                // string still makes the array independent of the list.
                reportNetworkBatch(
                        JSONArray.parseArray(JSON.toJSONString(networkLogs)));
                networkLogs.clear();
            }
        }
    }

    public static void addVideoLog(NetworkLogEntity entry) {
        if (entry != null) {
            videoLogs.add(entry);
            // Video batches flush at 5 entries, so the 5th call sends and empties the list.
            if (videoLogs.size() == 5) {
                reportVideoBatch(
                        JSONArray.parseArray(JSON.toJSONString(videoLogs)));
                videoLogs.clear();
            }
        }
    }

    /**
     * 长连接链路状态打点
     */
    public static void reportLongConnection(String networkType,
                                            String status,
                                            String reason,
                                            Map<String, String> args,
                                            JSONObject extraJson) {
        // networkType is stored as the request id. A null extraJson is replaced by an empty
        // JSONObject, so extraInfo is always present.
        TaskEvent event = new TaskEvent();
        event.setType("long_connection");
        event.setPage("long_connection");
        event.setReferPage("long_connection");
        event.setReferModule("long_connection");
        event.setReferAction("long_connection");
        event.setRequestId(networkType);
        event.setReason(reason);
        event.setStatus(status);
        event.addArgs(args); // 通用客户端基础参数
        if (extraJson != null) {
            event.addJsonObjectArg("extraInfo", extraJson); // 链路状态链接变化相关扩展参数
        } else {
            event.addJsonObjectArg("extraInfo", new JSONObject());
        }
        com.calbenor.base.analytics.AnalyticsReporter.reportEvent(event);
    }
}
