/*
 * Static helpers that branch on a topic's numeric topicType to prepare recording inputs. Types 1
 * to 4 are audio topics, 5 carries an origin video and 6 a magic package. buildMediaUrl derives a
 * local storage path, and buildVideo assembles a Video with music, magic or origin data attached.
 * Every method reads fields of the topic directly, so passing a null topic throws
 * NullPointerException.
 */
package com.calbenor.android.ui.ugc.topicset.util;

import android.text.TextUtils;

import com.ali.android.record.nier.model.Magic;
import com.ali.android.record.nier.model.Music;
import com.ali.android.record.nier.model.Origin;
import com.ali.android.record.nier.model.Video;
import com.ali.android.record.utils.StoragePaths;
import com.calbenor.android.R;
import com.calbenor.android.ui.ugc.topicset.bean.TopicSetInfo;
import com.calbenor.base.app.AppContext;
import com.calbenor.base.model.play.MGMediaInfo;

public class TopicMediaHelper {

    /**
     * Returns true for every type other than 5 and 6, including types outside 1 to 4 such as 0.
     */
    public static boolean isStandardTopic(TopicSetInfo topic) {
        return 5 != topic.topicType && 6 != topic.topicType;
    }

    public static boolean isAudioTopic(TopicSetInfo topic) {
        int type = topic.topicType;
        switch (type) {
            case 1:
            case 2:
            case 3:
            case 4:
                return true;
            default:
                return false;
        }
    }

    /**
     * Type 4 and type 6 use md5 as the file name, while the other types use id. Example: type 6
     * with md5 "m1" gives the overlay directory followed by "m1.zip", and type 2 gives the music
     * directory followed by id.
     */
    public static String buildMediaUrl(TopicSetInfo topic) {
        if (topic.topicType == 4) {
            return StoragePaths.getMusicDir() + topic.md5;
        } else if (topic.topicType == 6) {
            return StoragePaths.getOverlayDir() + topic.md5 + ".zip";
        } else if (topic.topicType == 5) {
            return StoragePaths.getVideoDir() + topic.id;
        } else {
            return StoragePaths.getMusicDir() + topic.id;
        }
    }

    public static Video buildVideo(TopicSetInfo topicInfo, MGMediaInfo mediaInfo) {
        switch (topicInfo.topicType) {
            case 1:
            case 2:
            case 3:
            case 4:
                return buildMusicVideo(topicInfo);
            case 6:
                return buildMagicVideo(topicInfo);
            case 5:
                return buildOriginVideo(topicInfo, mediaInfo);
            // Unknown types get a bare Video with resType 1 and nothing attached.
            default:
                return buildDefaultVideo();
        }
    }

    /**
     * Type 4 titles come from topic.title, and the other audio types format the singer into the
     * origin_sound string. If the needed field is empty, the bare default Video is returned with
     * no Music set.
     */
    private static Video buildMusicVideo(TopicSetInfo topicInfo) {
        Video video = buildDefaultVideo();
        String title = null;
        if (topicInfo.topicType == 4) {
            if (!TextUtils.isEmpty(topicInfo.title)) {
                title = topicInfo.title;
            } else {
                return video;
            }
        } else {
            if (!TextUtils.isEmpty(topicInfo.singer)) {
                title = String.format(AppContext.getAppContext().getResources().getString(R.string.origin_sound), topicInfo.singer);
            } else {
                return video;
            }
        }
        Music music = new Music();
        music.setId(topicInfo.id);
        music.setType(topicInfo.topicType);
        music.setTitle(title);
        music.setPoster(topicInfo.poster);
        music.setSinger(topicInfo.singer);
        music.setMusicTheme(true);
        video.setMusic(music);
        return video;
    }

    private static Video buildMagicVideo(TopicSetInfo topicInfo) {
        Magic magic = new Magic();
        // parseInt throws NumberFormatException unless id is a decimal integer, so magic topics
        // need numeric ids.
        magic.setId(Integer.parseInt(topicInfo.id));
        magic.setDeleted(topicInfo.isDeleted);
        magic.setName(topicInfo.mark);
        magic.setType(topicInfo.magicType);
        magic.setImg(topicInfo.poster);
        magic.setMd5(topicInfo.md5);
        magic.setZip(topicInfo.url);
        Video video = buildDefaultVideo();
        video.setResType(1);
        video.setMagic(magic);
        return video;
    }

    private static Video buildOriginVideo(TopicSetInfo topicInfo, MGMediaInfo mediaInfo) {
        // Built directly rather than from buildDefaultVideo because the origin variant uses
        // resType 3.
        Video recordVideo = new Video();
        Origin origin = new Origin();
        origin.setVid(topicInfo.id);
        // A null mediaInfo leaves both dimensions at 0.
        origin.setWidth(mediaInfo != null ? mediaInfo.getCoverWidth() : 0);
        origin.setHeight(mediaInfo != null ? mediaInfo.getCoverHeight() : 0);
        origin.setDueted(true);
        recordVideo.setOrigin(origin);
        recordVideo.setResType(3);

        return recordVideo;
    }

    private static Video buildDefaultVideo() {
        Video video = new Video();
        video.setResType(1);
        return video;
    }
}
