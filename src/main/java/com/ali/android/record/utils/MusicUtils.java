/*
 * Formats millisecond times as mm:ss text and copies a MusicInfo's fields into a Music model or a
 * MusicLog builder.
 */
package com.ali.android.record.utils;

import com.ali.android.record.nier.model.Music;
import com.ali.android.record.nier.model.log.MusicLog;
import com.calbenor.base.basefragment.model.detail.MusicInfo;

import java.util.Locale;

public class MusicUtils {
    /**
     * Whole seconds are taken by integer division, and minutes are not capped. For example,
     * 125,999 ms becomes 125 s, shown as "02:05", and 3,600,000 ms shows as "60:00".
     */
    public static String formatDuration(int duration) {
        int time = duration / 1000;
        int minute = time / 60;
        int remainSecond = time % 60;
        return String.format(Locale.ENGLISH, "%1$02d:%2$02d", minute, remainSecond);
    }

    /**
     * Formats the end position start + duration the same way. For example, 15,000 + 30,000 ms
     * gives "00:45".
     */
    public static String formatTimeSum(int start, int duration) {
        int time = (start + duration) / 1000;
        int minute = time / 60;
        int remainSecond = time % 60;
        return String.format(Locale.ENGLISH, "%1$02d:%2$02d", minute, remainSecond);
    }

    /**
     * The end time is derived as startTime + finalDuration, so 15000 and 30000 give 45000. All
     * other fields are copied as they are from musicInfo or its musicBean.
     */
    public static Music buildMusic(MusicInfo musicInfo, int startTime, int finalDuration, int type) {
        Music mMusic = new Music();
        mMusic.setId(musicInfo.musicBean.id);
        mMusic.setMd5(musicInfo.musicBean.md5);
        mMusic.setUrl(musicInfo.musicBean.url);
        mMusic.setPath(musicInfo.path);
        mMusic.setStartTime(startTime);
        mMusic.setEndTime(startTime + finalDuration);
        mMusic.setTitle(musicInfo.musicBean.title);
        mMusic.setPoster(musicInfo.musicBean.poster);
        mMusic.setDur(musicInfo.musicBean.duration);
        mMusic.setCreationType(musicInfo.musicBean.creationType);
        mMusic.setVideoCount(musicInfo.musicBean.videoCount);
        mMusic.setHasSubtitle(musicInfo.musicBean.hasSubtitle);
        mMusic.setSubtitlePath(musicInfo.subtitlePath);
        mMusic.setSinger(musicInfo.musicBean.singer);
        mMusic.setType(type);

        return mMusic;
    }

    /**
     * musicDuration becomes musicType, and the music id is logged only when it equals 4. Otherwise
     * musicId is null. The tab id is sent as decimal text.
     */
    public static MusicLog buildMusicLog(MusicInfo musicInfo, String musicStartPosInVideo, String musicEndPosInVideo, int musicDuration, int creationLastTabId) {
        return MusicLog.builder()
                .musicClass(musicInfo.srcPosition)
                .musicCate(musicInfo.musicBean.newTabName)
                .musicPos(String.valueOf(musicInfo.position))
                .creationType(musicInfo.musicBean.creationType)
                .musicStart(musicStartPosInVideo)
                .musicEnd(musicEndPosInVideo)
                .musicThumbnail(musicInfo.thumbnail)
                .musicTitle(musicInfo.musicBean.title)
                .musicPoster(musicInfo.musicBean.poster)
                .musicTabId("" + creationLastTabId)
                .musicId(musicDuration == 4 ? musicInfo.musicBean.id : null)
                .musicSinger(musicInfo.musicBean.singer)
                .musicType(musicDuration)
                .build();
    }
}
