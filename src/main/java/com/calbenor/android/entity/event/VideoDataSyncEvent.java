/*
 * Carries one change to a video as a SyncType and a video id, with an optional entity and duet
 * vote figures. It holds data only: nothing validates the fields, and every field can still be
 * changed through its setter.
 */
package com.calbenor.android.entity.event;

import com.calbenor.base.basefragment.model.Entity;

import java.beans.ConstructorProperties;

public class VideoDataSyncEvent {

    /**
     * Nothing here ties a type to the fields it needs, so any value can be paired with any videoId
     * and any vote figures.
     */
    public enum SyncType {
        WATCH,
        COMMENT,
        SHARE,
        DELETE,
        LIKE,
        DISLIKE,
        FOLLOW,
        UNFOLLOW,
        DUET_PK,
        REPLAY
    }

    private SyncType type;
    private String videoId;

    private Entity entity;

    private int voteFlag;

    /**
     * 投票数
     */
    private int voteLeftCount;
    private int voteRightCount;

    /**
     * Leaves entity null and the three vote ints at zero, so readers of such an event get 0 from
     * every vote getter.
     */
    public VideoDataSyncEvent(SyncType type, String videoId) {
        this.type = type;
        this.videoId = videoId;
    }

    /**
     * Names each parameter for java.beans tools that rebuild the object from its properties; the
     * names must follow the parameter order or values land in the wrong fields.
     */
    @ConstructorProperties({"type", "videoId", "entity", "voteFlag", "voteLeftCount", "voteRightCount"})
    public VideoDataSyncEvent(SyncType type, String videoId, Entity entity, int voteFlag, int voteLeftCount, int voteRightCount) {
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
}
