/*
 * Holds the launch options of the video detail page, read once from the starting intent's extras
 * and passed to each pager fragment as a serializable argument. The getters expose the values read
 * in the constructor.
 */
package com.calbenor.android.ui.ugc.videodetail;

import android.os.Bundle;

import java.io.Serializable;

/**
 * description：视频详情页的信息封装
 *
 */

public class Scenes implements Serializable {
    private String refer;
    private boolean isSingleDetailMode;
    private String singleDetailModeUGCVideoId;
    private int mediaType;
    private String targetCommentId;

    public String getRefer() {
        return refer;
    }

    public boolean isSingleDetailMode() {
        return isSingleDetailMode;
    }

    public String getSingleDetailModeUGCVideoId() {
        return singleDetailModeUGCVideoId;
    }

    public int getMediaType() {
        return mediaType;
    }

    public String getTargetCommentId() {
        return targetCommentId;
    }

    /**
     * Reads each value under a fixed extras key. A missing "single_detail_mode" yields true and a
     * missing "media_type" yields 0, so an empty bundle gives single-detail mode with type 0 and
     * null strings.
     */
    Scenes(Bundle bundle) {
        this.refer = bundle.getString("refer");
        this.isSingleDetailMode = bundle.getBoolean("single_detail_mode", true);
        this.singleDetailModeUGCVideoId = bundle.getString("single_detail_mode_id");
        this.mediaType = bundle.getInt("media_type", 0);
        this.targetCommentId = bundle.getString("comment_id");
    }
}
