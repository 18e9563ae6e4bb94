/*
 * Plays back the edited item on one of two players. When isPhotoAlbum() is true (res type 5), it
 * uses an AlbumPlayer that shows the local pictures as pages with music; otherwise it uses a
 * MagicPlayerView that plays the video with stickers, filters, music and speed effects. init()
 * must run first, because it inflates the chosen view stub and leaves the other player null. Most
 * public methods branch on isPhotoAlbum(), and many video-only calls do nothing for albums. The
 * prepared flag is set by prepareVideo and cleared by stopPlayer, and resumePlayer uses it to
 * decide whether to set the data source again.
 */
package com.ali.android.record.controller.edit;

import android.support.constraint.ConstraintLayout;
import android.view.ViewGroup;
import android.view.ViewStub;

import com.ali.android.R;
import com.ali.android.record.nier.model.Effect;
import com.ali.android.record.nier.model.Video;
import com.ali.android.record.utils.CoverUtil;
import com.ali.android.record.utils.EffectEditConverter;
import com.ali.android.record.utils.PreviewLayoutUtils;
import com.ali.android.record.utils.VideoTypeUtil;
import com.garbeto.media.facade.play.MagicPlayerView;
import com.garbeto.media.facade.timeline.SpeedCurve;
import com.garbeto.media.facade.timeline.TransitionCurve;
import com.garbeto.media.nier.bean.effect.FilterEffectList;
import com.garbeto.media.nier.effect.EffectManager;
import com.calbenor.base.app.AppContext;
import com.calbenor.base.ppt.AlbumInfo;
import com.calbenor.base.ppt.AlbumPlayer;
import com.calbenor.base.ppt.Picture;
import com.calbenor.base.util.CollectionUtils;
import com.calbenor.base.util.thread.WorkThreadPool;

import java.util.ArrayList;
import java.util.List;

public class PlayerController {

    private MagicPlayerView playerView;
    private AlbumPlayer albumPlayer;

    private Video video;
    private boolean prepared;
    private ViewGroup container;

    public PlayerController(ViewGroup container, Video video) {
        this.container = container;
        this.video = video;
    }

    /**
     * Only one of the two stubs is inflated, so calls made for the other mode must not reach the
     * player that was never created.
     */
    public void init() {
        if (isPhotoAlbum()) {
            inflateAlbumPlayer();
            bindAlbumInfo();
        } else {
            inflateVideoPlayer();
            prepareVideo();
        }
    }

    //图集播放调用
    private void inflateAlbumPlayer() {
        ViewStub albumPlayerStub = (ViewStub) container.findViewById(R.id.record_pic_player_stub);
        albumPlayer = (AlbumPlayer) albumPlayerStub.inflate();
    }

    private void inflateVideoPlayer() {
        // EffectManager is initialised on a worker thread, while the player stub is inflated on
        // the calling thread.
        WorkThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                EffectManager.getInstance().init(AppContext.getAppContext());
            }
        });
        ViewStub palyerStub = (ViewStub) container.findViewById(R.id.record_video_player_stub);
        playerView = (MagicPlayerView) palyerStub.inflate();
        playerView.setDisplayType(3);
    }

    //图集模式：用本地图片和配乐设置相册信息
    private void bindAlbumInfo() {
        // Each local media path becomes one Picture page; with no music, the music path is the
        // empty string.
        AlbumInfo albumInfo = new AlbumInfo();
        List<Picture> pictures = new ArrayList<>();
        List<String> localMedias = video.getLocalMediaList();
        for (String localMedia : localMedias) {
            pictures.add(new Picture(localMedia));
        }
        albumInfo.setPages(pictures);
        albumInfo.setLocalMusicPath(video.getMusic() == null ? "" : video.getMusic().getPath());
        albumPlayer.setAlbumInfo(albumInfo);
    }

    public void prepareVideo() {
        prepared = true;
        playerView.setDataSource(video.getPath());
        // sizeApplied makes only the first size report per listener resize the view; the centered
        // params are applied through AppContext.postToMain.
        playerView.setSizeChangedListener(new MagicPlayerView.SizeChangedListener() {
            boolean sizeApplied = false;

            @Override
            public void onVideoSizeChanged(int width, int height) {
                if (sizeApplied) {
                    return;
                }
                sizeApplied = true;
                final ConstraintLayout.LayoutParams params = PreviewLayoutUtils.createCenteredConstraintParams(width, height);
                AppContext.postToMain(new Runnable() {
                    @Override
                    public void run() {
                        playerView.setLayoutParams(params);
                    }
                });
            }

            @Override
            public void onLayoutSizeChanged(int width, int height) {
            }
        });

        //恢复滤镜特效
        if (!CollectionUtils.isEmpty(CoverUtil.createPasterTasks(video, false))) {
            playerView.setRenderTask(CoverUtil.createPasterTasks(video, false));
        }
        playerView.setFilterEffectList(EffectEditConverter.convertEffects(video.getFilterEffectInfos()));
    }

    public void resumePlayer() {
        if (isPhotoAlbum()) {
            if(albumPlayer != null){
                albumPlayer.onResume();
            }
        } else {
            // After stopPlayer clears prepared, only the data source is set again here, and
            // prepared itself stays false. The lookup filter is re-applied only for res type 2
            // videos that have a filter.
            if (!prepared && playerView != null) {
                playerView.setDataSource(video.getPath());
                if (video.getFilter() != null && VideoTypeUtil.isResType2(video)) {
                    setLookupFilter(video.getFilter().getPath());
                }
            }
        }
    }

    /**
     * Albums only pause, while video stops playback and marks the source as not prepared.
     */
    public void stopPlayer() {
        if (isPhotoAlbum()) {
            albumPlayer.onPause();
        } else {
            prepared = false;
            playerView.stopPlayback();
        }
    }

    /**
     * Albums only stop the music, while the video player is released.
     */
    public void releasePlayer() {
        if (isPhotoAlbum()) {
            albumPlayer.stopMusic();
        } else {
            playerView.release();
        }
    }

    public void setPlayerStateListener(MagicPlayerView.PlayerStateListener listener) {
        if (!isPhotoAlbum() && playerView != null) {
            playerView.setOnPlayerStateListener(listener);
        }
    }

    public void clearPlayerStateListener() {
        if (!isPhotoAlbum() && playerView != null) {
            playerView.setOnPlayerStateListener(null);
        }
    }

    void setDataSource(String path) {
        if (!isPhotoAlbum()) {
            playerView.setDataSource(path);
        }
    }

    public void setMusic(String music, long start, long end) {
        if (isPhotoAlbum()) {
            albumPlayer.setLocalMusic(music);
        } else {
            playerView.setMusic(music, start, end);
        }
    }

    public void setVolume(float volume) {
        if (!isPhotoAlbum()) {
            playerView.setVolume(volume);
        }
    }

    public void setMusicVolume(float volume) {
        if (!isPhotoAlbum()) {
            playerView.setMusicVolume(volume);
        }
    }

    public void setLookupFilter(String filePath) {
        if (!isPhotoAlbum()) {
            playerView.setLookupFilter(filePath);
        }
    }

    public long getDuration() {
        if (isPhotoAlbum()) {
            // Albums report a fixed 15 * 1000 = 15000 ms.
            return 15 * 1000;
        }
        return playerView.getDuration();
    }

    /**
     * Flips between paused and playing based on the current state; it does nothing for albums.
     */
    public void togglePlay() {
        if (!isPhotoAlbum()) {
            if (playerView.isPlaying()) {
                playerView.pausePlayback();
            } else {
                playerView.resumePlayback();
            }
        }
    }

    public void restart() {
        if (!isPhotoAlbum()) {
            playerView.refreshPlayer();
        }
    }

    public void stop() {
        if (!isPhotoAlbum()) {
            playerView.stopPlayback();
        }
    }

    public void start() {
        if (!isPhotoAlbum()) {
            playerView.startPlayback();
        }
    }

    public void pause() {
        if (!isPhotoAlbum()) {
            playerView.pausePlayback();
        }
    }

    /**
     * True while the video source is set, from prepareVideo until stopPlayer.
     */
    boolean isReady() {
        return prepared;
    }

    /**
     * Albums have no video size, so both size getters return 0 for them.
     */
    public int getVideoWidth() {
        if (isPhotoAlbum()) {
            return 0;
        }
        return playerView.getVideoWidth();
    }

    public int getVideoHeight() {
        if (isPhotoAlbum()) {
            return 0;
        }
        return playerView.getVideoHeight();
    }

    /**
     * Types 0 and 1 leave or enter reverse playback. Types 2 and 3 build a repeat or slow curve
     * from the effect's point; a point of -1 builds no curve and leaves reverse playback instead.
     * Other types do nothing.
     */
    public void applyEffect(Effect effect) {
        switch (effect.getType()) {
            case 0:
                playerView.exitReversePlayback();
                break;
            case 1:
                playerView.enterReversePlayback();
                break;
            case 2:
                if (effect.getRepeatPoint() == -1) {
                    playerView.exitReversePlayback();
                } else {
                    SpeedCurve speedCurve = new SpeedCurve();
                    speedCurve.setStartTime(effect.getRepeatPoint());
                    playerView.setRepeatEffect(speedCurve);
                }
                break;
            case 3:
                if (effect.getSlowPoint() == -1) {
                    playerView.exitReversePlayback();
                } else {
                    TransitionCurve transitionCurve = new TransitionCurve();
                    transitionCurve.setTotalDuration(effect.getSlowPoint());
                    playerView.setSlowEffect(transitionCurve);
                }
                break;
            default:
                break;
        }
    }

    boolean isFastEffect() {
        return playerView.isReverse();
    }

    /**
     * True when the player reports no special playback mode.
     */
    boolean isRawEffect() {
        return !playerView.hasSpecialPlayback();
    }

    boolean isRepeatEffect() {
        return playerView.getRepeatEffect() != null;
    }

    boolean isSlowEffect() {
        return playerView.getSlowEffect() != null;
    }

    TransitionCurve getSlowEffect() {
        return playerView.getSlowEffect();
    }

    SpeedCurve getRepeatEffect() {
        return playerView.getRepeatEffect();
    }

    private boolean isPhotoAlbum() {
        return VideoTypeUtil.isResType5Video(video);
    }

    /**
     * A null list or one with no effects clears the filter effects instead of setting an empty
     * list.
     */
    public void setFilterEffectList(FilterEffectList filterEffectList) {
        if (filterEffectList == null || CollectionUtils.isEmpty(filterEffectList.effects)) {
            playerView.clearFilterEffects();
        } else {
            playerView.setFilterEffectList(filterEffectList);
        }
    }
}
