/*
 * Plays the recreate source video in a small looping view in the top-left corner of a
 * ConstraintLayout container. The recording flow can seek, pause, resume, unmute and release it.
 * show must run first: the other methods do nothing while videoView is null, and getDuration
 * returns 0 until show has probed the file.
 */
package com.ali.android.record.controller.module.view;

import android.net.Uri;
import android.support.constraint.ConstraintLayout.LayoutParams;
import android.view.ViewGroup;

import com.ali.android.record.controller.capture.ui.helper.VideoProbe;
import com.ali.android.record.nier.component.NierVideoView;
import com.ali.android.record.nier.model.Video;
import com.ali.android.record.utils.VideoTypeUtil;
import com.calbenor.base.app.AppContext;
import com.calbenor.base.util.ScreenUtils;

/**
 * 改造控制器，负责显示改造视图
 */
public class RecreateController {
    private ViewGroup container;
    private Video video;
    private NierVideoView videoView;
    private VideoProbe recreateHelper;

    public RecreateController(Video video) {
        this.video = video;
    }

    /**
     * Nothing is created when the video has no recreate data.
     */
    public void show(ViewGroup container) {
        this.container = container;
        if (video.getRecreate() != null) {
            String path = video.getRecreate().getVideoPath();
            videoView = new NierVideoView(AppContext.getAppContext());
            videoView.setVideoUri(Uri.parse(path));
            // Restarts playback on completion, so the view loops.
            videoView.setCompletionListener(player -> {
                videoView.start();
            });
            recreateHelper = new VideoProbe(path);
            int videoHeight = recreateHelper.getHeight();
            int videoWidth = recreateHelper.getWidth();
            // With a zero probed size the player is created but never added to the container.
            if (videoHeight != 0 && videoWidth != 0) {
                LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                int width = ScreenUtils.dpToPx(120);
                // Height keeps the source aspect ratio at a fixed 120dp width, using integer
                // division. Example: a 1080 by 1920 video with 360 px for 120dp gives 1920 * 360 /
                // 1080 = 640.
                int height = videoHeight * width / videoWidth;
                params.width = width;
                params.height = height;
                params.topMargin = ScreenUtils.dpToPx(58);
                params.leftMargin = ScreenUtils.dpToPx(8);
                params.topToTop = 0;
                params.leftToLeft = 0;
                container.addView(videoView, params);
            }
        }
    }

    public void seekTo(long pos) {
        if (isPlayable() && videoView != null) {
            // Volume is 0 when the material has music with a path, and 1 otherwise.
            videoView.setVolume(video.getMusic() != null && video.getMusic().getPath() != null ? 0 : 1);
            // Only a position of 0 seeks, restarting from the beginning; any other value just
            // starts playback from where it is.
            if (pos == 0) {
                videoView.seekTo(0);
                if (!videoView.isPlaying()) {
                    videoView.start();
                }
            } else {
                videoView.start();
            }
        }
    }

    public void setPlaybackSpeed(float speed) {
        if (videoView != null) {
            videoView.setSpeed(speed);
        }
    }

    public void resume() {
        if (isPlayable() && videoView != null) {
            videoView.start();
        }
    }

    public void pause() {
        if (videoView != null) {
            videoView.pause();
        }
    }

    public void unmute() {
        if (isPlayable() && videoView != null) {
            videoView.setVolume(1);
        }
    }

    public long getDuration() {
        return recreateHelper != null ? recreateHelper.getDuration() : 0;
    }

    /**
     * Releases the player, then detaches the view if it is attached.
     */
    public void release() {
        if (videoView != null) {
            videoView.release();
        }
        if (container != null && videoView != null && container.indexOfChild(videoView) != -1) {
            container.removeView(videoView);
        }
    }

    /**
     * Playback calls are gated on res type 4; setPlaybackSpeed, pause and release are not gated.
     */
    private boolean isPlayable() {
        return VideoTypeUtil.isResType4(video);
    }
}
