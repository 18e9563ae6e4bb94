/*
 * Starts the recording screen to recreate the current video. launchRecord needs setMediaInfo to
 * have been called, and it returns silently when there is no media info or video. When the duet
 * source is deleted it shows a toast instead of launching. Otherwise buildVideo copies the
 * source's origin data into a Video, and for non-duet videos also its filter, magic effect and
 * topic song; that Video goes to RecordNav with the recreate flag set.
 */
package com.calbenor.android.ui.ugc.videodetail.controls;

import android.app.Activity;

import com.ali.android.record.bean.ToRecordExtra;
import com.ali.android.record.nier.model.Filter;
import com.ali.android.record.nier.model.Magic;
import com.ali.android.record.nier.model.Music;
import com.ali.android.record.nier.model.Origin;
import com.ali.android.record.nier.model.Video;
import com.ali.android.record.utils.RecordNav;
import com.calbenor.android.R;
import com.calbenor.android.ui.ugc.UgcVideoHelper;
import com.calbenor.base.app.AppContext;
import com.calbenor.base.basefragment.model.detail.MagicDetail;
import com.calbenor.base.basefragment.model.detail.TopicSongDetail;
import com.calbenor.base.model.play.MGMediaInfo;
import com.calbenor.base.model.play.VideoUri;
import com.calbenor.base.util.CollectionUtils;
import com.calbenor.base.util.ToastUtils;

public class VideoRecreateHelper {
    private MGMediaInfo mediaInfo;
    private Activity activity;

    public VideoRecreateHelper(final Activity activity) {
        this.activity = activity;
    }

    public void setMediaInfo(final MGMediaInfo mediaInfo) {
        this.mediaInfo = mediaInfo;
    }

    public void launchRecord() {
        if (mediaInfo == null || mediaInfo.getVideo() == null) {
            return;
        }
        if (mediaInfo.getVideo().isDuetSourceDeleted()) {
            ToastUtils.showToastRes(R.string.ugc_video_duet_source_deleted);
        } else {
            final Video video = buildVideo(mediaInfo);
            video.setResType(4);
            final ToRecordExtra toRecordExtra = ToRecordExtra
                    .builder()
                    .video(video)
                    .recreate(true)
                    .build();
            RecordNav.navigateToRecord(activity, toRecordExtra);
        }
    }

    private VideoUri buildVideoUri(final MGMediaInfo mediaInfo) {
        return UgcVideoHelper.selectVideoUri(mediaInfo.getVideo().getPlayUrls());
    }

    /**
     * For a duet, the origin vid is the duet source's vid rather than this video's id, and no
     * filter, magic or music is copied.
     */
    private Video buildVideo(final MGMediaInfo mediaInfo) {
        final Video video = new Video();
        final boolean dueted = mediaInfo.getVideo().isDueted();
        final Origin origin = new Origin();
        origin.setDueted(dueted);
        origin.setVid(dueted ? mediaInfo.getVideo().getDuetVid() : mediaInfo.getId());
        origin.setUid(mediaInfo.getOwnerId());
        origin.setUserName(mediaInfo.getOwnerName());
        // The online URL comes from whichever play URI selectVideoUri picks from the play URLs;
        // getUrl is called directly on that result.
        origin.setOnlineUrl(buildVideoUri(mediaInfo).getUrl());
        origin.setWidth(mediaInfo.getCoverWidth());
        origin.setHeight(mediaInfo.getCoverHeight());
        origin.setAllowDuet(mediaInfo.getVideo().isAllowDuet());
        video.setOrigin(origin);
        if (!dueted) {
            // The filter is set only when the filter name passes the non-empty check.
            if (!CollectionUtils.isEmpty(mediaInfo.getFilterName())) {
                final Filter filter = new Filter();
                filter.setName(mediaInfo.getFilterName());
                video.setFilter(filter);
            }

            if (mediaInfo.getTopicDetail() != null) {
                final MagicDetail magic = mediaInfo.getTopicDetail().magicEmoji;
                if (magic != null) {
                    final Magic magicInfo = new Magic();
                    // The magic id is parsed with Integer.parseInt, so a non-numeric id throws
                    // NumberFormatException out of launchRecord.
                    magicInfo.setId(Integer.parseInt(magic.id));
                    magicInfo.setDeleted(magic.isDeleted);
                    magicInfo.setName(magic.mark);
                    magicInfo.setType(magic.magicType);
                    magicInfo.setImg(magic.poster);
                    magicInfo.setMd5(magic.md5);
                    magicInfo.setZip(magic.url);
                    video.setMagic(magicInfo);
                }
                final TopicSongDetail topicSong = mediaInfo.getTopicDetail().song;
                if (topicSong != null) {
                    String title;
                    // Topic type 4 uses the song's own title; every other type shows the
                    // origin-sound string filled in with the singer name.
                    if (topicSong.topicType == 4) {
                        title = topicSong.title;
                    } else {
                        title = String.format(AppContext.getAppContext().getResources().getString(R.string.origin_sound), topicSong.singer);
                    }
                    final Music music = new Music();
                    music.setId(topicSong.id);
                    music.setType(topicSong.topicType);
                    music.setMd5(topicSong.md5);
                    music.setUrl(topicSong.url);
                    music.setTitle(title);
                    music.setPoster(topicSong.poster);
                    music.setMusicTheme(true);
                    video.setMusic(music);
                }
            }
        }
        return video;
    }
}
