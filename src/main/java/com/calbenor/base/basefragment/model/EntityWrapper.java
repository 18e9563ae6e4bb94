/*
 * Wraps an Entity with list-side state: a position, a timestamp, and lazily created ExposureInfo
 * and CustomInfo objects. Getters read detail fields of the wrapped entity but differ on absence:
 * most return null, while getIndexDetail, getTestDetail, getVideoList and getUserList return a
 * fresh empty object that is not stored, so changes to it are lost. The wrapper itself is not
 * Serializable, unlike the objects it holds.
 */
package com.calbenor.base.basefragment.model;

import com.calbenor.base.basefragment.model.detail.BannerDetail;
import com.calbenor.base.basefragment.model.detail.BaseDetail;
import com.calbenor.base.basefragment.model.detail.FacebookDetail;
import com.calbenor.base.basefragment.model.detail.GiftUserDetail;
import com.calbenor.base.basefragment.model.detail.IndexDetail;
import com.calbenor.base.basefragment.model.detail.MissionDetail;
import com.calbenor.base.basefragment.model.detail.PictureDetail;
import com.calbenor.base.basefragment.model.detail.TestDetail;
import com.calbenor.base.basefragment.model.detail.TopicFavDetail;
import com.calbenor.base.basefragment.model.detail.TopicRankDetail;
import com.calbenor.base.basefragment.model.detail.TopicSceneDetail;
import com.calbenor.base.basefragment.model.detail.UserDetail;
import com.calbenor.base.basefragment.model.detail.VideoDetail;
import com.calbenor.base.basefragment.model.detail.VideoRankDetail;
import com.calbenor.base.basefragment.model.exposure.ExposureInfo;

import java.util.ArrayList;
import java.util.List;

public class EntityWrapper {
    private Entity entity;
    private int position;
    private transient long timestamp;
    private ExposureInfo exposureInfo;// 上报额外信息
    private CustomInfo customInfo;

    /**
     * A null entity is accepted; the null-safe getters then fall back, but getTemplateType and
     * getReportType throw NullPointerException.
     */
    public EntityWrapper(Entity entity) {
        this.entity = entity;
    }

    /**
     * Copies only the entity reference and timestamp, so both wrappers then share the same Entity;
     * position, exposureInfo and customInfo of this wrapper stay as they were. A null argument
     * throws NullPointerException.
     */
    public void copyFrom(EntityWrapper from) {
        this.entity = from.entity;
        this.timestamp = from.getTimestamp();
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public Entity getEntity() {
        return entity;
    }

    /**
     * No null check on entity here, unlike the detail getters below.
     */
    public String getTemplateType() {
        return entity.templateType;
    }

    public String getReportType() {
        return entity.reportType;
    }

    public UserDetail getUserDetail() {
        // The ternary yields the field itself or null, so in effect it only guards against a null
        // entity.
        return entity != null && entity.userDetail != null ? entity.userDetail : null;
    }

    public IndexDetail getIndexDetail() {
        // Fallback is a new IndexDetail per call: two calls on an entity without one return
        // different objects, and nothing written to them reaches the entity.
        return entity != null && entity.indexDetail != null ? entity.indexDetail : new IndexDetail();
    }

    public VideoDetail getVideoDetail() {
        return entity != null && entity.videoDetail != null ? entity.videoDetail : null;
    }

    public PictureDetail getPictureDetail() {
        return entity != null && entity.pictureDetail != null ? entity.pictureDetail : null;
    }

    public FacebookDetail getFacebookDetail() {
        return entity != null && entity.facebookDetail != null ? entity.facebookDetail : null;
    }

    public List<Entity> getVideoList() {
        // Returns the entity's own list when present, so adding to it changes the entity; the
        // empty fallback is a throwaway ArrayList.
        return entity != null && entity.videoList != null ? entity.videoList : new ArrayList<>();
    }

    public List<Entity> getUserList() {
        return entity != null && entity.userList != null ? entity.userList : new ArrayList<>();
    }

    public ExposureInfo getExposureInfo() {
        // Created on first access and kept, so later calls return the same object and its changes
        // persist on this wrapper.
        if (exposureInfo == null) {
            exposureInfo = new ExposureInfo();
        }
        return exposureInfo;
    }

    public CustomInfo getCustomInfo() {
        if (customInfo == null) {
            customInfo = new CustomInfo();
        }
        return customInfo;
    }

    public TestDetail getTestDetail() {
        return entity != null && entity.testDetail != null ? entity.testDetail : new TestDetail();
    }

    public BaseDetail getBaseDetail() {
        return entity != null && entity.baseDetail != null ? entity.baseDetail : null;
    }

    public BannerDetail getBannerDetail() {
        return entity != null && entity.bannerDetail != null ? entity.bannerDetail : null;
    }

    public TopicSceneDetail getTopicSceneDetail() {
        return entity != null && entity.topicSceneDetail != null ? entity.topicSceneDetail : null;
    }

    public TopicFavDetail getTopicFavorDetail() {
        return entity != null && entity.topicFavorDetail != null ? entity.topicFavorDetail : null;
    }

    public MissionDetail getMissionDetail() {
        return entity != null && entity.missionDetail != null ? entity.missionDetail : null;
    }

    public GiftUserDetail getGiftUserDetail() {
        return entity != null && entity.giftUserDetail!= null ? entity.giftUserDetail : null;
    }

    public TopicRankDetail getTopicRankDetail() {
        return entity != null && entity.topicRankDetail != null ? entity.topicRankDetail : null;
    }

    public VideoRankDetail getRankDetail() {
        return entity != null && entity.rankDetail != null ? entity.rankDetail : null;
    }

    public List<Entity> getSubEntity() {
        // Returns null when absent, so callers must check before iterating.
        return entity != null && entity.sub_entity != null ? entity.sub_entity : null;
    }
}
