/*
 * Copies the id, title, strategy and feature of a BaseDetail into public fields for video
 * reporting.
 */
package com.calbenor.base.basefragment.model;

import com.calbenor.base.basefragment.model.detail.BaseDetail;

import java.io.Serializable;

/**
 * 视频上报主体entity
 */
public class VideoLogEntity implements Serializable {
    public String video_feature;
    public String video_strgy;
    public String video_id;
    public String video_title;

    /**
     * A null detail throws NullPointerException; strings are copied as references, so null fields
     * stay null.
     */
    public VideoLogEntity(BaseDetail videoDetail) {
        this.video_id = videoDetail.id;
        this.video_title = videoDetail.title;
        this.video_strgy = videoDetail.strategy;
        this.video_feature = videoDetail.feature;
    }
}
