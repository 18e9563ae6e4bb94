/*
 * Holds one topic set's display and playback fields as a serializable bean, filled by one of
 * several constructors depending on where the data comes from. Song and magic details are copied
 * field by field, and magic details also bring magicType and mark. A media info is read as the
 * source of a duet: it takes the duet owner's name, poster and id, plus a play URL chosen by
 * UgcVideoHelper. Fields that no constructor sets, such as followed, shareUrl or brief, stay at
 * Java defaults until they are assigned directly.
 */
package com.calbenor.android.ui.ugc.topicset.bean;

import android.support.annotation.Keep;

import com.calbenor.android.ui.ugc.UgcVideoHelper;
import com.calbenor.base.basefragment.model.detail.MagicDetail;
import com.calbenor.base.basefragment.model.detail.TopicSongDetail;
import com.calbenor.base.model.play.MGMediaInfo;
import com.calbenor.base.model.play.Video;
import com.calbenor.base.model.play.VideoUri;

import java.io.Serializable;

@Keep
public class TopicSetInfo implements Serializable {
    /**
     * Kept fixed so that instances serialized earlier can still be read back while the field
     * layout stays compatible.
     */
    private static final long serialVersionUID = -2884675093136962310L;
    public String id;
    public String title;
    public String singer;
    public boolean isDeleted;
    public String poster;
    public String url;
    public String md5;
    public int videoNum;
    public int topicType;
    public String userId;
    public boolean allowRecord;
    public boolean followed;
    /**
     * 该话题身份
     */
    public String identity;
    /**
     * 是否违规
     */
    public boolean isBreakRule;
    public int magicType;
    public String mark;
    public String playSDUrl;
    public int activeType;
    public String shareUrl;
    public String shareMsg;
    public int musicSource;
    public String musicId;
    public int creationType;
    public String brief;

    public TopicSetInfo() {
    }

    /**
     * Builds a stub that carries only the id and type; every other field is null, false or 0.
     */
    public TopicSetInfo(String id, int topicType) {
        this.id = id;
        this.topicType = topicType;
    }

    /**
     * Copies the fields shared by both detail types; allowRecord, magicType, mark and playSDUrl
     * are left at their defaults.
     */
    public TopicSetInfo(TopicSongDetail detail) {
        this.id = detail.id;
        this.title = detail.title;
        this.singer = detail.singer;
        this.isDeleted = detail.isDeleted;
        this.poster = detail.poster;
        this.url = detail.url;
        this.md5 = detail.md5;
        this.videoNum = detail.videoNum;
        this.topicType = detail.topicType;
        this.userId = detail.userId;
        this.isBreakRule = detail.isBreakRule;
    }

    public TopicSetInfo(MagicDetail detail) {
        this.id = detail.id;
        this.title = detail.title;
        this.singer = detail.singer;
        this.isDeleted = detail.isDeleted;
        this.poster = detail.poster;
        this.url = detail.url;
        this.md5 = detail.md5;
        this.videoNum = detail.videoNum;
        this.topicType = detail.topicType;
        this.userId = detail.userId;
        this.magicType = detail.magicType;
        this.mark = detail.mark;
        this.isBreakRule = detail.isBreakRule;
    }

    /**
     * When getVideo() returns null, nothing is assigned and the object stays all-default, like one
     * built with the no-arg constructor.
     */
    public TopicSetInfo(MGMediaInfo mediaInfo) {
        if (mediaInfo.getVideo() != null) {
            Video video = mediaInfo.getVideo();
            this.id = video.getDuetVid();
            this.title = "";
            this.singer = video.getDuetOwnerName();
            this.isDeleted = video.isDuetSourceDeleted();
            this.poster = video.getDuetOwnerPoster();
            // Type 5 is the value that TopicSetTracker.getMusicTypeName reports as "DUET".
            this.topicType = 5;
            if (mediaInfo.getVideo() != null) {
                // url and playSDUrl get the same address; when no URI is selected, both stay null.
                VideoUri uri = UgcVideoHelper.selectVideoUri(mediaInfo.getVideo().getPlayUrls());
                if (uri != null) {
                    url = uri.getUrl();
                    playSDUrl = uri.getUrl();
                }
            }
            userId = video.getDuetOwnerId();
            allowRecord = video.isAllowDuet();
            isBreakRule = video.isDuetSourceBreakRule();
        }
    }
}
