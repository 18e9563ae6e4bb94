/*
 * Fetches the details of the video being dueted, using the current origin's vid, and rebuilds the
 * shot settings from them. It always creates a fresh Origin, and adds a filter, magic effect and
 * music when the details carry them. The network callback drives the rest. An empty or unusable
 * response goes to onError, which shows a toast and reports the step as failed through listener. A
 * usable response goes to applyDetail, which finishes by reporting completion. start needs
 * video.getOrigin() to be non-null.
 */
package com.ali.android.record.controller.recorder.task.step;

import com.ali.android.R;
import com.ali.android.record.bridge.material.MaterialApi;
import com.ali.android.record.nier.model.Filter;
import com.ali.android.record.nier.model.Magic;
import com.ali.android.record.nier.model.Music;
import com.ali.android.record.nier.model.Origin;
import com.calbenor.base.app.AppContext;
import com.calbenor.base.basefragment.model.FeedResponse;
import com.calbenor.base.basefragment.model.detail.MagicDetail;
import com.calbenor.base.basefragment.model.detail.TopicSongDetail;
import com.calbenor.base.model.play.MGMediaInfo;
import com.calbenor.base.net.ResponseCallback;
import com.calbenor.base.util.CollectionUtils;
import com.calbenor.base.util.ToastUtils;

public class DuetDetailStep extends RecordStep {
    @Override
    public void start() {
        loadDuetDetail(video.getOrigin().getVid());
    }

    // 获取合拍原视频详情
    private void loadDuetDetail(String videoId) {
        MaterialApi.fetchVideoDetail(videoId, new ResponseCallback<FeedResponse>() {
            @Override
            public void onSuccess(FeedResponse s) {
                // Only the first entity is used. A null list, an empty list and a null first entry
                // all take the same failure path as a network error.
                if (s.entities == null || s.entities.size() == 0 || s.entities.get(0) == null) {
                    onError(new Exception("duetDetail not found"));
                } else {
                    applyDetail(new MGMediaInfo(s.entities.get(0)));
                }
            }

            @Override
            public void onError(Throwable error) {
                ToastUtils.showToastRes(R.string.sound_download_failed);
                listener.onItemFailed(DuetDetailStep.this);
            }
        });
    }

    private void applyDetail(MGMediaInfo data) {
        // 设置原视频相关属性
        Origin origin = new Origin();
        origin.setVid(data.getId());
        origin.setUid(data.getOwnerId());
        origin.setUserName(data.getOwnerName());
        origin.setOnlineUrl(VideoUrlResolver.resolvePlayUrl(data));
        origin.setWidth(data.getCoverWidth());
        origin.setHeight(data.getCoverHeight());
        origin.setVideoImg(data.getCovers().get("ORIGIN"));
        // The new Origin starts without the duet-resource flag, so it is copied over from the
        // origin being replaced.
        origin.setDuetRes(video.getOrigin() != null && video.getOrigin().isDuetRes());
        origin.setDueted(true);
        video.setOrigin(origin);
        // 滤镜
        if (!CollectionUtils.isEmpty(data.getFilterName())) {
            Filter filterEntity = new Filter();
            filterEntity.setName(data.getFilterName());
            video.setFilter(filterEntity);
        }
        if (data.getTopicDetail() != null) {
            // 特效
            MagicDetail detail = data.getTopicDetail().magicEmoji;
            if (detail != null) {
                Magic magicEntity = new Magic();
                // detail.id must be a decimal integer string, because Integer.parseInt throws
                // NumberFormatException otherwise.
                magicEntity.setId(Integer.parseInt(detail.id));
                magicEntity.setDeleted(detail.isDeleted);
                magicEntity.setName(detail.mark);
                magicEntity.setType(detail.magicType);
                magicEntity.setImg(detail.poster);
                magicEntity.setMd5(detail.md5);
                magicEntity.setZip(detail.url);
                video.setMagic(magicEntity);
            }
            // 音乐
            TopicSongDetail songDetail = data.getTopicDetail().song;
            if (songDetail != null) {
                String skillType;
                // Topic type 4 keeps the song title as it is; any other type gets the origin_sound
                // string with the singer filled in.
                if (songDetail.topicType == 4) {
                    skillType = songDetail.title;
                } else {
                    skillType = String.format(AppContext.getAppContext().getResources().getString(R.string.origin_sound), songDetail.singer);
                }
                Music music = new Music();
                music.setId(songDetail.id);
                music.setType(songDetail.topicType);
                music.setMd5(songDetail.md5);
                music.setUrl(songDetail.url);
                music.setTitle(skillType);
                music.setPoster(songDetail.poster);
                // Marking it as a theme means that if MusicPrepareStep.loadMusic has to fetch this
                // music, it requests topic details instead of material details.
                music.setMusicTheme(true);
                video.setMusic(music);
            }
        }
        // Completion is reported only after every field on video has been set, so later steps see
        // the full duet settings.
        listener.onItemComplete(this);
    }

}
