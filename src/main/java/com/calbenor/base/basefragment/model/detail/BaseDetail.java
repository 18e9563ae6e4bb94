/*
 * Serializable metadata for one published media item: view, comment, like and share counts,
 * creation time, cover image, hashtags, music, filter and upload state.
 */
package com.calbenor.base.basefragment.model.detail;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class BaseDetail implements Serializable {

    private static final long serialVersionUID = 5995052777668784548L;
    public String id;
    public String title;
    public int vvCount;
    public int commentCount;
    public int likeCount;
    public int shareCount;
    public String createTime;
    public boolean like;
    public String shareTokenUrl;
    public String atUserDetail;
    /**
     * fastjson reads and writes this field under the JSON key videoSize rather than mediaSize.
     */
    @JSONField(name = "videoSize")
    public String mediaSize;
    public String strategy;
    public int sourceType;
    public String recoExtra;
    public String debugInfo;
    public boolean downloadPrivacy;
    public ImageCoverDetail imageCover;
    public List<HashTag> hashTags;
    public String feature;
    public int videoType;
    /**
     * Starts at 1, so an object built from JSON without this key holds 1 rather than 0.
     */
    public int uploadStatus = 1;
    public String musicId;
    public int musicSource;
    public String filterName;
    public String magicEmojiIds;
    public String subscript;
    public String publishedTimeFormat;

    public void setMediaSize(String mediaSize) {
        this.mediaSize = mediaSize;
    }

}
