/*
 * Times named steps for each event type and reports the results. beginTrack starts a list with a
 * baseline marker, and addEvent appends timestamped markers. finishTrack turns the gaps between
 * markers into per-step durations in speedMetrics and adds them to totalDuration.
 * reportPerformance takes a snapshot, resets both, and posts the snapshot to LogSender's thread.
 * All state is static and shared by every event type, so metrics from several tracks build up
 * until the next report.
 */
package com.calbenor.base.analytics.manager;

import com.calbenor.base.analytics.event.LogEvent;
import com.calbenor.base.analytics.performance.AnalyticsReporter;
import com.calbenor.base.util.CollectionUtils;
import com.calbenor.base.util.log.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * 用于性能统计
 */
public enum PerformanceManager {
    INSTANCE;
    private static final String TAG = PerformanceManager.class.getSimpleName();
    /**
     * Open tracks keyed by event type; finishTrack removes the entry for its type.
     */
    private static Map<String, List<TrackEvent>> trackMap = new HashMap<>();
    /**
     * Step durations in milliseconds, speeds and copied args, kept across finishTrack calls until
     * reportPerformance clears them.
     */
    private static Map<String, String> speedMetrics = new HashMap<>();
    /**
     * Running total in milliseconds, excluding the two main-init types; zero means there is
     * nothing to report.
     */
    private static long totalDuration = 0;

    /**
     * Replaces any open track of the same type and drops its markers. The baseline marker makes
     * the first real step measure from this call.
     */
    public synchronized void beginTrack(String eventType) {
        Logger.debug(TAG, "beginTrack() type=" + eventType);

        List<TrackEvent> eventsList = new ArrayList<>();
        eventsList.add(new TrackEvent(System.currentTimeMillis(), "EMPTY_EVENT", null));
        trackMap.put(eventType, eventsList);
    }

    public synchronized void addEvent(String eventType, String eventName, LogEvent logInfo) {
        Logger.debug(TAG, "addEvent() type=" + eventType + ", name=" + eventName);
        TrackEvent trackEvent = new TrackEvent(System.currentTimeMillis(), eventName, logInfo);
        // Markers for a type that has no open track are dropped.
        if (trackMap.get(eventType) != null) {
            trackMap.get(eventType).add(trackEvent);
        }
    }

    public synchronized void addEventName(String eventType, String eventName) {
        //传入null
        addEvent(eventType, eventName, null);
        Logger.debug(TAG, "addEvent() type=" + eventType + ", name=" + eventName);
    }

    /**
     * Needs the baseline plus at least one marker. Example: begin at 1000, "a" at 1300 and
     * "upload_image" at 1800 with imageLength "5000" give a=300 and upload_image=500.
     * totalDuration becomes 800, and image_speed = 5000/800 = 6 by integer division.
     */
    public synchronized void finishTrack(String eventType) {
        Logger.debug(TAG, "finishTrack() type=" + eventType);
        List<TrackEvent> events = trackMap.get(eventType);
        if (events == null || events.size() < 2) {
            return;
        }
        // Orders by timestamp; Collections.sort is stable, so markers in the same millisecond keep
        // their order.
        Collections.sort(events);
        long preEventTime = 0;
        for (int i = 0; i < events.size(); i++) {
            if (i != 0) {
                long durationTime = events.get(i).timeMs - preEventTime;
                // A gap over 60 seconds ends processing of the remaining markers, but the track is
                // still cleared and removed below.
                if (durationTime > 60 * 1000) {
                    //异常长耗时，停止统计
                    break;
                }
                // Steps of these two types are still recorded below but are left out of the total.
                if (!"main_page_init".equals(eventType) && !"main_thread_init".equals(eventType)) {
                    totalDuration += durationTime;
                }
                String name = events.get(i).name;
                LogEvent logInfo = events.get(i).logInfo;
                if ("upload_image".equals(name) && logInfo != null
                        && logInfo.getArgs().containsKey("imageLength") && totalDuration > 0) {
                    // Uses the cumulative total, including earlier tracks not yet reported; the
                    // totalDuration > 0 check prevents division by zero.
                    long imageLength = Long.valueOf(logInfo.getArgs().get("imageLength"));
                    long imageSpeed = imageLength / totalDuration;
                    speedMetrics.put("image_speed", String.valueOf(imageSpeed));
                }
                if ("upload_video".equals(name) && logInfo != null
                        && logInfo.getArgs().containsKey("videoLength") && totalDuration > 0) {
                    long videoLength = Long.valueOf(logInfo.getArgs().get("videoLength"));
                    long videoSpeed = videoLength / totalDuration;
                    speedMetrics.put("video_speed", String.valueOf(videoSpeed));
                }
                // The marker's args, such as imageLength, are copied into the metrics too.
                if (logInfo != null && !CollectionUtils.isEmpty(logInfo.getArgs())) {
                    speedMetrics.putAll(logInfo.getArgs());
                }
                // A repeated step name keeps only its last duration.
                speedMetrics.put(name, String.valueOf(durationTime));
            }
            preEventTime = events.get(i).timeMs;
        }
        events.clear();
        trackMap.remove(eventType);
    }

    public synchronized void reportPerformance(String type) {
        if (totalDuration == 0) {
            return;
        }
        // The values are copied and reset before posting, so tracking done after this call goes
        // into the next report.
        long recordTotalCost = totalDuration;
        totalDuration = 0;
        Map<String, String> metrics = new HashMap<>();
        metrics.putAll(speedMetrics);
        speedMetrics.clear();
        LogSender.getInstance().post(() -> {
            AnalyticsReporter.reportAnalyticsEvent(type, metrics, String.valueOf(recordTotalCost));
        });
    }

    /**
     * Ordered by timestamp alone; two markers in the same millisecond are treated as equal.
     */
    public class TrackEvent implements Comparable {

        private long timeMs;
        private String name;
        private LogEvent logInfo;

        @Override
        public int compareTo(Object obj) {
            return this.compareTime((TrackEvent) obj);
        }

        public TrackEvent(long timeMS, String name, LogEvent logInfo) {
            this.timeMs = timeMS;
            this.name = name;
            this.logInfo = logInfo;
        }

        @Override
        public String toString() {
            return "Event{" + "timeMS=" + timeMs + ", name='" + name + '\'' + ", logInfo=" + logInfo + '}';
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            TrackEvent event = (TrackEvent) o;
            return timeMs == event.timeMs;
        }

        @Override
        public int hashCode() {
            return Objects.hash(timeMs);
        }

        public int compareTime(TrackEvent other) {
            return Long.compare(this.timeMs, other.timeMs);
        }
    }
}
