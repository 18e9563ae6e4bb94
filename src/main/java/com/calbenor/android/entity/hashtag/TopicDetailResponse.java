/*
 * Holds a hashtag detail response: the tag, its share text and link, a video count and an embedded
 * user summary. Lombok generates getters and setters for the outer fields and full data methods
 * for the nested class.
 */
package com.calbenor.android.entity.hashtag;

import com.calbenor.base.net.model.BaseApiModel;

import lombok.Data;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class TopicDetailResponse extends BaseApiModel {
    private String hashTagId;
    private String hashTag;
    private String shareUrl;
    private String shareMsg;
    private String brief;
    private int videoNum;
    private TopicUserDetail userDetail;

    @Data
    public static class TopicUserDetail {
        private String uid;
        private String username;
        private String avatarUrl;
        private long followedNum;
        private long followNum;
        private String identity;
        private boolean followed;
    }
}
