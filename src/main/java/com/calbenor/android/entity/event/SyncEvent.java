/*
 * Event that pairs a SyncType with a video id, plus an optional Entity and vote state made of a
 * flag and left and right counts. Every field can be changed through its setter after the event is
 * built.
 */
package com.calbenor.android.entity.event;

import com.calbenor.base.basefragment.model.Entity;

import java.beans.ConstructorProperties;

/**
 * 视频状态同步事件
 *
 */
public class SyncEvent {

    private SyncType type;
    private String videoId;

    private Entity entity;

    private int voteFlag;
    private int voteLeftCount;
    private int voteRightCount;

    /**
     * The names are listed in parameter order, so bean tools that read this annotation can match
     * each constructor argument to its property.
     */
    @ConstructorProperties({"type", "videoId", "entity", "voteFlag", "voteLeftCount", "voteRightCount"})
    public SyncEvent(SyncType type, String videoId, Entity entity, int voteFlag, int voteLeftCount, int voteRightCount) {
        this.type = type;
        this.videoId = videoId;
        this.entity = entity;
        this.voteFlag = voteFlag;
        this.voteLeftCount = voteLeftCount;
        this.voteRightCount = voteRightCount;
    }

    public void setEntity(Entity entity) {
        this.entity = entity;
    }

    public void setType(SyncType type) {
        this.type = type;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public void setVoteFlag(int voteFlag) {
        this.voteFlag = voteFlag;
    }

    public void setVoteLeftCount(int voteLeftCount) {
        this.voteLeftCount = voteLeftCount;
    }

    public void setVoteRightCount(int voteRightCount) {
        this.voteRightCount = voteRightCount;
    }

    public SyncType getType() {
        return type;
    }

    public String getVideoId() {
        return videoId;
    }

    public Entity getEntity() {
        return entity;
    }

    public int getVoteFlag() {
        return voteFlag;
    }

    public int getVoteLeftCount() {
        return voteLeftCount;
    }

    public int getVoteRightCount() {
        return voteRightCount;
    }

    /**
     * This form leaves entity null and the three vote ints at 0, so a receiver cannot tell a
     * missing vote from a zero count.
     */
    public SyncEvent(SyncType type, String videoId) {
        this.type = type;
        this.videoId = videoId;
    }

    //同步事件类型
    public enum SyncType {
        /**
         * Ordinals follow the order of declaration, so inserting a constant shifts the ordinal of
         * every constant after it.
         */
        WATCH, ADD_COMMENT, DELETE_COMMENT, SHARE, DELETE, LIKE, DISLIKE, FOLLOW, UNFOLLOW, DUET_PK, REPLAY,
        FAV_ADD, FAV_DEL, RECREATE_CLICK, REWARD_UPDATE, REPORT,REWARD_GO
    }
}
