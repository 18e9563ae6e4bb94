/*
 * Opens a playback event. Setting the video id creates a play id, tagged with that id, and shares
 * it with PlayEndEvent.
 */
package com.calbenor.base.analytics.event;

import com.calbenor.base.analytics.AnalyticsManager;
import com.calbenor.base.analytics.AnalyticsUtils;

public class PlayStartEvent extends LogEvent {

    public PlayStartEvent() {
        fillReferInfo();
        setType("start");
        setEventType("play");
        setPage(AnalyticsManager.getInstance().getProperty("page"));
    }

    /**
     * Each call makes a new play id and replaces the shared one, so calling setVideoId twice
     * breaks the link to the earlier play.
     */
    private PlayStartEvent startPlayId(String videoId) {
        String playId = AnalyticsUtils.createRecordIdWithTag(videoId);
        AnalyticsManager.getInstance().putProperty("playid", playId);
        params.put("playid", playId);

        return this;
    }

    public PlayStartEvent setVideoId(String videoId) {
        startPlayId(videoId);
        params.put("video_id", videoId);
        return this;
    }

    public PlayStartEvent setVideoTitle(String videoTitle) {
        params.put("video_title", videoTitle);
        return this;
    }
}
