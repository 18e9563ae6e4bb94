/*
 * A serializable header for a topic board, filled field by field and passed as a whole; getUserId
 * is its only accessor, and the other fields are read directly.
 */
package com.calbenor.base.basefragment.model.detail;

import java.io.Serializable;

/**
 * The header of a topic leader board: the topic, its owner, the diamonds given and the event time.
 */
public class TopicRankDetail implements Serializable {
    private static final long serialVersionUID = 1L;

    public String topicEncodeId;
    public String topicTitle;
    public String userId;
    public String userAvatar;
    public long totalDiamond;
    public long startTime;
    public long endTime;
    public int status;

    public String getUserId() {
        return userId;
    }
}
