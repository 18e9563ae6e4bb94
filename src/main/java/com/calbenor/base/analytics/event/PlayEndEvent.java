/*
 * Closes a playback by reusing the "playid" that PlayStartEvent stored in the shared properties,
 * so the start and end events share one id. The setters record playback metrics as
 * caller-formatted strings.
 */
package com.calbenor.base.analytics.event;

import com.calbenor.base.analytics.AnalyticsManager;
import com.calbenor.base.analytics.AnalyticsUtils;

public class PlayEndEvent extends LogEvent {

    public PlayEndEvent() {
        setType("end");
        fillReferInfo();
        setEventType("play");
        // Null when no PlayStartEvent.setVideoId call has stored a play id.
        setPlayId(AnalyticsManager.getInstance().getProperty("playid"));
        setPage(AnalyticsManager.getInstance().getProperty("page"));
    }

    private PlayEndEvent setPlayId(String playId) {
        params.put("playid", playId);
        return this;
    }

    public PlayEndEvent setTs(String ts) {
        params.put("ts", ts);
        return this;
    }

    public PlayEndEvent setVideoId(String videoId) {
        params.put("video_id", videoId);
        return this;
    }

    public PlayEndEvent setVideoTitle(String title) {
        params.put("video_title", title);
        return this;
    }

    public PlayEndEvent setVideoTime(String videoTime) {
        params.put("video_time", videoTime);
        return this;
    }

    public PlayEndEvent setEndStatus(String status) {
        params.put("end_status", status);
        return this;
    }

    public PlayEndEvent setPrepareTime(String time) {
        params.put("prepare_time", time);
        return this;
    }

    public PlayEndEvent setDecodeTime(String time) {
        params.put("decode_time", time);
        return this;
    }

    public PlayEndEvent setReadyTime(String time) {
        params.put("ready_time", time);
        return this;
    }

    public PlayEndEvent setPlayCodes(String codes) {
        params.put("play_codes", codes);
        return this;
    }

    public PlayEndEvent setBufferTime(String time) {
        params.put("buffer_time", time);
        return this;
    }

    public PlayEndEvent setBufferNum(String times) {
        params.put("buffer_num", times);
        return this;
    }

    public PlayEndEvent setAvgBufferTime(String time) {
        params.put("avg_buffer_time", time);
        return this;
    }

    public PlayEndEvent setEndPos(String pos) {
        params.put("end_pos", pos);
        return this;
    }

    @Override
    protected void fillReferInfo() {
        super.fillReferInfo();
        if (!params.containsKey("refer_page")
                || params.get("refer_page") == null
        ) {
            setReferPage(AnalyticsUtils.getReferPage());
        }
        setReferModule(AnalyticsManager.getInstance().getProperty("refer_module"));
    }

}
