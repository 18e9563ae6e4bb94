/*
 * Buffers reported IPs in a static list. Once more than 10 have built up, it removes duplicates,
 * sends them as the JSON array "connect_ip" in a TaskEvent, and clears the buffer. For example,
 * three calls of 4 IPs reach 12 and report on the third call.
 */
package com.calbenor.base.analytics.manager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.calbenor.base.analytics.AnalyticsReporter;
import com.calbenor.base.analytics.event.TaskEvent;
import com.calbenor.base.util.CollectionUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class IpReporter {
    private static ArrayList<String> ipHistory = new ArrayList<>();
    private static ArrayList<String> pipIps = new ArrayList<>();

    /**
     * 累计超过 10 个 ip 时去重后上报
     */
    public static void reportIps(List<String> ips) {
        // Null or empty input is ignored and does not count toward the threshold.
        if (CollectionUtils.isEmpty(ips)) {
            return;
        }
        pipIps.addAll(ips);
        if (pipIps.size() > 10) {
            // 去重
            ArrayList<String> list = new ArrayList<>(new HashSet<>(pipIps));
            pipIps.clear();
            TaskEvent taskEvent = new TaskEvent();
            taskEvent.setType("connect_ip");
            taskEvent.addArg("ip_type", "video");
            taskEvent.addJsonArrayArg("connect_ip", JSONArray.parseArray(JSON.toJSONString(list)));
            AnalyticsReporter.reportEvent(taskEvent);
        }
    }

}
