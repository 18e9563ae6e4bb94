/*
 * Flattens a feed Entity into one serializable media record. The constructor copies base fields
 * and cover data first. It then builds either a Video with its play URLs (videoType 0) or an Album
 * from picture items (videoType 1). Owner fields are copied last, so at most one of video and
 * album is set. Play URLs sit in a map keyed by quality label, which setLocalUri can extend once
 * the video exists. Static helpers build that map and compose video URLs from a vid, quality and
 * auth key.
 */
package com.calbenor.base.model.play;

import android.graphics.Color;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.calbenor.base.basefragment.model.Entity;
import com.calbenor.base.basefragment.model.detail.BaseDetail;
import com.calbenor.base.basefragment.model.detail.HashTag;
import com.calbenor.base.basefragment.model.detail.PictureDetail;
import com.calbenor.base.basefragment.model.detail.TopicDetail;
import com.calbenor.base.basefragment.model.detail.UserDetail;
import com.calbenor.base.basefragment.model.detail.VideoDetail;
import com.calbenor.base.net.ServerSettings;
import com.calbenor.base.util.image.ImageUrlBuilder;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Setter
@Getter
@ToString
public class MGMediaInfo implements Serializable {
    /**
     * Fixed serial version; changing it makes previously serialized instances fail to deserialize.
     */
    private static final long serialVersionUID = -9073392910359551024L;
    private String id;
    private String title;
    private boolean followed;
    private boolean liked;

    private int vvCount;
    private int commentCount;
    private int likeCount;
    private int shareCount;
    private String createTime;

    /**
     * Keyed by "ORIGIN", "FEED" and "MERGED", and filled only when the base detail has an image
     * cover; otherwise it stays empty.
     */
    private HashMap<String, String> covers = new HashMap<>();
    private int coverWidth;
    private int coverHeight;
    /**
     * Colour int parsed from the cover's average hue, or Color.BLACK when parsing fails; it stays
     * 0 when there is no cover.
     */
    private int coverDefColor;
    private String privateStatus;

    private String fixedOwnerCover;
    private String ownerCover;
    private String ownerId;
    private String ownerMageId;
    private String ownerName;
    private int ownerVip;
    private int ownerVideoNum;

    private boolean downloadPrivacy;
    private List<HashTag> hashTags;

    private String recoid;
    private String strategy;
    private String hostCardType;
    private String recoExtra;

    private TopicDetail topicDetail;
    protected String mediaSize;
    private String filterName;
    protected int sourceType;
    protected String shareUrl;
    protected String shareDuetUrl;

    /**
     * Set only for videoType 0 with a video detail, just as album is set only for videoType 1 with
     * a picture detail, so either may be null.
     */
    private Video video;
    private Album album;
    private List<AtUserBean> atUidBeans;
    /**
     * Starts as an empty Config so callers can read its settings without a null check; the
     * constructor never fills it.
     */
    private Config config = new Config();

    /**
     * Per-instance settings left at Java defaults (null, false, 0) by the constructor, for callers
     * to set afterwards.
     */
    @Setter
    @Getter
    public static class Config implements Serializable {
        private static final long serialVersionUID = -4836793694970524889L;
        private Rect cardRect;
        private String refer;
        private String targetCommentId;
        private boolean scrollToLikes;
        private boolean showRecordPopupGuide;
        private boolean isFromAutoPlay;
        private boolean isFeedDataMode;
        private boolean firstPage;
        private boolean userNavBack;
        private boolean showDislike;
        private int index;
    }

    /**
     * Four integer edges, each 0 until set; Config holds one as the card bounds.
     */
    @Setter
    @Getter
    public static class Rect implements Serializable {
        private static final long serialVersionUID = -4848238644514513306L;

        private int bottom;
        private int left;
        private int right;
        private int top;

    }

    /**
     * Entity and its base and user details must be non-null, since they are dereferenced without
     * checks. A videoType other than 0 or 1 leaves both video and album null.
     */
    public MGMediaInfo(Entity entity) {
        fillBaseInfo(entity);
        if (entity.baseDetail.videoType == 0) {
            fillVideoInfo(entity);
        } else if (entity.baseDetail.videoType == 1) {
            fillAlbum(entity);
        }
        fillOwnerInfo(entity);
    }

    /**
     * The new Album stores the picture detail's own album list, not a copy; with no picture
     * detail, album stays null.
     */
    private void fillAlbum(Entity entity) {
        PictureDetail pictureDetail = entity.pictureDetail;
        if (pictureDetail != null) {
            album = new Album();
            album.setAlbumItems(pictureDetail.albumList);
        }
    }

    /**
     * Requires a non-null userDetail; both ids are turned into strings with String.valueOf.
     */
    private void fillOwnerInfo(Entity entity) {
        UserDetail userDetail = entity.userDetail;
        ownerCover = userDetail.icon;
        ownerId = String.valueOf(userDetail.uid);
        ownerMageId = String.valueOf(userDetail.mageId);
        ownerName = userDetail.username;
        followed = userDetail.followed;
        topicDetail = entity.topicDetail;
        ownerVideoNum = userDetail.videoNum;
        ownerVip = userDetail.vipExtend;
    }

    /**
     * With no video detail, video stays null. Duet fields are copied only when a duet detail is
     * present; pkLeftCount takes produceCount and pkRightCount takes originalCount.
     */
    private void fillVideoInfo(Entity entity) {
        VideoDetail videoDetail = entity.videoDetail;
        if (videoDetail != null) {
            video = new Video();
            video.getPlayUrls().putAll(buildPlayUrls(entity));
            video.allowDuet = videoDetail.allowDuet;
            video.dueted = videoDetail.isDueted;
            video.duetVid = videoDetail.duetVid;

            if (entity.duetDetail != null) {
                video.duetOwnerId = String.valueOf(entity.duetDetail.uid);
                video.duetOwnerName = entity.duetDetail.username;
                video.duetOwnerIcon = entity.duetDetail.icon;
                video.duetOwnerPoster = entity.duetDetail.poster;
                video.isVote = entity.duetDetail.isVote;
                video.pkLeftCount = entity.duetDetail.produceCount;
                video.pkRightCount = entity.duetDetail.originalCount;
                video.duetSourceDeleted = entity.duetDetail.isDelete;
                video.duetSourceBreakRule = entity.duetDetail.isBreakRule;
                video.isSupportAuthor = entity.duetDetail.isSupportAuthor;
                video.duetSourceUrl = entity.duetDetail.playSDUrl;
            }
        }
    }

    private void fillBaseInfo(Entity entity) {
        BaseDetail baseDetail = entity.baseDetail;
        // The card type comes from the entity's template type, not from the base detail.
        hostCardType = entity.templateType;
        id = baseDetail.id;
        title = baseDetail.title;
        liked = baseDetail.like;
        vvCount = baseDetail.vvCount;
        commentCount = baseDetail.commentCount;
        likeCount = baseDetail.likeCount;
        createTime = baseDetail.createTime;
        // atUserDetail holds a JSON array string, which fastjson parses into AtUserBean objects.
        atUidBeans = JSON.parseArray(baseDetail.atUserDetail, AtUserBean.class);
        if (baseDetail.imageCover != null) {
            covers.put("ORIGIN", baseDetail.imageCover.url);
            covers.put("FEED", ImageUrlBuilder.buildCoverUrl(baseDetail, 2));
            covers.put("MERGED", ImageUrlBuilder.buildCoverUrl(baseDetail, 3));
            coverWidth = baseDetail.imageCover.width;
            coverHeight = baseDetail.imageCover.height;
            // Color.parseColor throws on a missing or unrecognised hue string, so any exception
            // falls back to black instead of aborting construction.
            try {
                coverDefColor = Color.parseColor(baseDetail.imageCover.averageHue);
            } catch (Exception e) {
                coverDefColor = Color.BLACK;
            }
        }
        hashTags = baseDetail.hashTags;
        strategy = baseDetail.strategy;
        recoExtra = baseDetail.recoExtra;
        sourceType = baseDetail.sourceType;
        mediaSize = baseDetail.mediaSize;
        downloadPrivacy = baseDetail.downloadPrivacy;
        filterName = baseDetail.filterName;
        shareCount = baseDetail.shareCount;
    }

    /**
     * Precondition: video must exist (videoType 0 with a video detail), otherwise this throws
     * NullPointerException. It adds or replaces the "LOCAL" entry, tagged with this media's id.
     */
    public void setLocalUri(String localUri) {
        video.getPlayUrls().put("LOCAL", new VideoUri("LOCAL", id, localUri));
    }

    /**
     * Static, so it runs on an Entity without building an MGMediaInfo. It returns an empty map
     * when either detail is missing, and adds each key only for a non-empty source: sdAuthKey "s",
     * an empty ldAuthKey and playLDUrl "u" give just SD and BACKUP.
     */
    public static HashMap<String, VideoUri> buildPlayUrls(Entity entity) {
        HashMap<String, VideoUri> playUrls = new HashMap<>();
        if (entity.baseDetail == null || entity.videoDetail == null) return playUrls;
        if (!TextUtils.isEmpty(entity.videoDetail.sdAuthKey)) {
            playUrls.put("SD", new VideoUri("SD", entity.baseDetail.id, entity.videoDetail.sdAuthKey));
        }
        if (!TextUtils.isEmpty(entity.videoDetail.ldAuthKey)) {
            playUrls.put("LD", new VideoUri("LD", entity.baseDetail.id, entity.videoDetail.ldAuthKey));
        }
        if (!TextUtils.isEmpty(entity.videoDetail.playLDUrl)) {
            playUrls.put("BACKUP", new VideoUri("BACKUP", entity.baseDetail.id, entity.videoDetail.playLDUrl));
        }
        return playUrls;
    }

    public static String buildVideoUrl(String vid, String quality, String authkey) {
        // Example: vid "abc12345" with quality "sd" gives "video/23/45/mp4_sd/abc12345.mp4", while
        // a vid under four characters gives "video/mp4_sd/abc.mp4".
        String video = new StringBuilder().append("video")
                .append(buildPathSegment(vid))
                .append("/mp4_").append(quality)
                .append("/").append(vid)
                .append(".mp4").toString();
        // The auth key is appended verbatim after "?", so it must already be a query string; the
        // full address then passes through ServerSettings.url.
        return ServerSettings.url(new StringBuilder()
                .append("http://").append("video.cdn.example")
                .append("/").append(video)
                .append("?").append(authkey)
                .toString());
    }

    // Two-level directory built from the last four characters of the id, e.g. "/ab/cd"
    private static String buildPathSegment(String id) {
        // For "v98765", length 6 gives substring(2,4) "87" and substring(4,6) "65", hence
        // "/87/65".
        Integer length = id.length();
        if (length < 4) return "";
        return new StringBuilder()
                .append("/")
                .append(id.substring(length - 4, length - 2))
                .append("/")
                .append(id.substring(length - 2, length))
                .toString();
    }
}
