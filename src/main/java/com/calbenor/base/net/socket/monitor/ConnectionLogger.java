/*
 * Static helpers that turn long-connection lifecycle events into
 * AnalyticsReporter.reportLongConnection calls. Each public method picks an event name (HANDSHAKE,
 * FAST_CONNECT, PING, DIS_CONNECTION or CLOSE) and hands off to a private reporter. The reporter
 * builds a String map, usually keyed by lc_id, and passes a formatted time and a phase of begin,
 * end, fail or an empty string. Handshake and fast-connect results branch on the success flag into
 * the end or fail reporter. logClose maps a numeric cause to a server or client side and to a
 * detail name.
 */
package com.calbenor.base.net.socket.monitor;

import com.calbenor.base.analytics.performance.AnalyticsReporter;
import com.calbenor.base.net.socket.ping.PingBean;
import com.calbenor.base.net.socket.internal.handshake.HandshakeSession;
import com.calbenor.base.util.CollectionUtils;

import java.util.HashMap;
import java.util.Map;

public class ConnectionLogger {

    public static void logHandshakeStart(HandshakeSession session) {
        // The handshake begin and fail reports send an empty lc_id, and only success carries
        // session.getSessionId(); fast connect sends the session id in all three cases.
        reportBegin("HANDSHAKE", "", session.getFormattedTime());
    }

    public static void logHandshakeResult(boolean success, HandshakeSession session) {
        if (success) {
            // The duration field is the value of session.getTimestamp(), passed through as is.
            reportEnd("HANDSHAKE", session.getSessionId(), session.getTimestamp(), session.getFormattedTime());
        } else {
            reportFail("HANDSHAKE", "", session.getFormattedTime(), session.getErrorMessage());
        }
    }


    public static void logPing(PingBean pingBean, HandshakeSession session) {
        reportPing("PING", session.getFormattedTime(), pingBean);
    }

    public static void logFastConnectStart(HandshakeSession session) {
        reportBegin("FAST_CONNECT", session.getSessionId(), session.getFormattedTime());
    }

    public static void logFastConnectResult(boolean success, HandshakeSession session) {
        if (success) {
            reportEnd("FAST_CONNECT", session.getSessionId(), session.getTimestamp(), session.getFormattedTime());
        } else {
            reportFail("FAST_CONNECT", session.getSessionId(), session.getFormattedTime(), session.getErrorMessage());
        }
    }

    /**
     * Sent without a time or a phase, both as empty strings; an empty description becomes an empty
     * string.
     */
    public static void logDisconnect(String id, String description) {
        Map<String, String> map = new HashMap<>();
        map.put("lc_id", id);
        map.put("error_msg", CollectionUtils.isEmpty(description) ? "" : description);
        AnalyticsReporter.reportLongConnection("", "", "DIS_CONNECTION", map, null);
    }



    public static void logClose(String id, int cause) {
        // 2 和 5 为服务端导致的断开
        String errorMsg = cause == 2 || cause == 5 ? "server" : "client";
        String detail = describeFailure(cause);
        reportClose(id, errorMsg, detail);
    }

    private static void reportClose(String id, String errorMsg, String detail) {
        Map<String, String> map = new HashMap<>();
        map.put("lc_id", id);
        map.put("error_msg", errorMsg);
        map.put("detail", detail);
        AnalyticsReporter.reportLongConnection("", "", "CLOSE", map, null);
    }

    private static void reportBegin(String event, String id, String time) {
        Map<String, String> map = new HashMap<>();
        map.put("lc_id", id);
        AnalyticsReporter.reportLongConnection(time, "begin", event, map, null);
    }

    private static void reportEnd(String event, String id, long duration, String time) {
        Map<String, String> map = new HashMap<>();
        map.put("lc_id", id);
        map.put("duration", String.valueOf(duration));
        AnalyticsReporter.reportLongConnection(time, "end", event, map, null);
    }

    private static void reportFail(String event, String id, String time, String description) {
        Map<String, String> map = new HashMap<>();
        map.put("lc_id", id);
        map.put("error_msg", CollectionUtils.isEmpty(description) ? "" : description);
        AnalyticsReporter.reportLongConnection(time, "fail", event, map, null);
    }

    /**
     * Has no lc_id; the ip and the result buffer's toString become empty strings when
     * CollectionUtils.isEmpty reports them empty, and the result is sent as TRUE or FALSE.
     */
    private static void reportPing(String event, String time, PingBean pingBean) {
        Map<String, String> map = new HashMap<>();
        map.put("host", CollectionUtils.isEmpty(pingBean.getIp()) ? "" : pingBean.getIp());
        map.put("result", pingBean.isResult() ? "TRUE" : "FALSE");
        map.put("detail", CollectionUtils.isEmpty(pingBean.getResultBuffer()) ? "" : pingBean.getResultBuffer().toString());
        AnalyticsReporter.reportLongConnection(time, "", event, map, null);
    }

    /**
     * Names causes 1 through 6; any other value falls back to unknown_failure.
     */
    private static String describeFailure(int cause) {
        String detail;
        switch (cause) {
            case 1:
                detail = "connect_failure";
                break;
            case 2:
                detail = "server_failure";
                break;
            case 3:
                detail = "handshake_failure";
                break;
            case 4:
                detail = "packet_parse_failure";
                break;
            case 5:
                detail = "server_not_handshake";
                break;
            case 6:
                detail = "test_server_reset";
                break;
            default:
                detail = "unknown_failure";
                break;
        }
        return detail;
    }
}
