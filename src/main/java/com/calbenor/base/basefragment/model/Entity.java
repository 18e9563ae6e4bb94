/*
 * Plain serializable record for one feed item, with public fields filled directly rather than
 * through accessors and one slot per kind of detail object. Entities nest: videoList, userList and
 * sub_entity each hold further Entity instances, so serializing one writes out its whole subtree,
 * and every non-null field value must itself be Serializable or writing fails. EntityWrapper reads
 * these fields with null checks.
 */
package com.calbenor.base.basefragment.model;

import com.calbenor.base.basefragment.model.detail.BannerDetail;
import com.calbenor.base.basefragment.model.detail.BaseDetail;
import com.calbenor.base.basefragment.model.detail.DuetDetail;
import com.calbenor.base.basefragment.model.detail.FacebookDetail;
import com.calbenor.base.basefragment.model.detail.GiftUserDetail;
import com.calbenor.base.basefragment.model.detail.IndexDetail;
import com.calbenor.base.basefragment.model.detail.MissionDetail;
import com.calbenor.base.basefragment.model.detail.PictureDetail;
import com.calbenor.base.basefragment.model.detail.TestDetail;
import com.calbenor.base.basefragment.model.detail.TopicDetail;
import com.calbenor.base.basefragment.model.detail.TopicFavDetail;
import com.calbenor.base.basefragment.model.detail.TopicRankDetail;
import com.calbenor.base.basefragment.model.detail.TopicSceneDetail;
import com.calbenor.base.basefragment.model.detail.UserDetail;
import com.calbenor.base.basefragment.model.detail.VideoDetail;
import com.calbenor.base.basefragment.model.detail.VideoRankDetail;

import java.io.Serializable;
import java.util.List;

public class Entity implements Serializable {
    private static final long serialVersionUID = -858466506312007877L;
    public BaseDetail baseDetail;
    public BannerDetail bannerDetail;
    /**
     * Read unchecked by EntityWrapper.getTemplateType, which therefore needs a non-null entity.
     */
    public String templateType;
    public UserDetail userDetail;
    public IndexDetail indexDetail;
    public VideoDetail videoDetail;
    public PictureDetail pictureDetail;
    public FacebookDetail facebookDetail;
    public List<Entity> videoList;
    public List<Entity> userList;
    public TestDetail testDetail;
    public TopicDetail topicDetail;
    public TopicSceneDetail topicSceneDetail;
    public TopicFavDetail topicFavorDetail;
    public TopicRankDetail topicRankDetail;
    public MissionDetail missionDetail;
    public GiftUserDetail giftUserDetail;
    public VideoRankDetail rankDetail;
    public String reportType; //report视频还是用户
    /**
     * Stored as a long; the code here never sets it, so it stays 0 unless a caller or
     * deserialization fills it.
     */
    public long requestTs; //请求的时间戳
    /**
     * Unlike videoList and userList, EntityWrapper returns null rather than an empty list when
     * this is unset.
     */
    public List<Entity> sub_entity;

    /************************推荐理由相关字段Start****************/
    public String recommendReason;      //推荐理由
    /************************推荐理由相关字段End****************/

    public DuetDetail duetDetail;
}
