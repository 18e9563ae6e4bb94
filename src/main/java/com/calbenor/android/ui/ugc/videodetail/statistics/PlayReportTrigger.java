/*
 * Sends a detail-page play report when playback starts and a closing report when it ends, both
 * through the statistics object tied to the activity. A started flag pairs the calls, so an end
 * report goes out only after a start.
 */
package com.calbenor.android.ui.ugc.videodetail.statistics;

import android.app.Activity;

import com.calbenor.android.ui.ugc.videodetail.Scenes;
import com.calbenor.base.model.play.MGMediaInfo;

/**
 * 在播放开始和结束时上报详情页播放统计
 */
public class PlayReportTrigger {

    /**
     * Set by onPlayStart and cleared by onPlayEnd, so repeated end calls without a new start send
     * nothing.
     */
    private boolean started = false;

    private Activity activity;

    public PlayReportTrigger(Activity activity) {
        this.activity = activity;
    }

    public void onPlayStart(MGMediaInfo mediaInfo, Scenes scenes) {
        String videoId;
        String cardType = "";
        // With no media info the id comes from the scenes' single-detail-mode video id and the
        // card type stays empty.
        if (mediaInfo != null) {
            videoId = mediaInfo.getId();
            cardType = mediaInfo.getHostCardType();
        } else {
            videoId = scenes.getSingleDetailModeUGCVideoId();
        }
        VideoDetailStatistics.getInstance(activity).reportPlayDetail(videoId, scenes, cardType);

        started = true;
    }

    public void onPlayEnd(MGMediaInfo mediaInfo, Scenes scenes) {
        if (started) {
            String videoId;
            String cardType = "";
            if (mediaInfo != null) {
                videoId = mediaInfo.getId();
                cardType = mediaInfo.getHostCardType();
            } else {
                videoId = scenes.getSingleDetailModeUGCVideoId();
            }
            VideoDetailStatistics.getInstance(activity).reportWithCardType(mediaInfo, videoId, cardType);
            started = false;
        }
    }
}
