/*
 * Declares the controls of a short-video player: the video path and a background-music window;
 * rendering inputs such as surface, render tasks, filter and lookup effects, size, rotation and
 * mirroring; repeat and slow-motion curves; transport from prepare through release; volumes; and
 * listeners for progress, completion, errors and player state. It holds no state or logic of its
 * own.
 */
package com.garbeto.media.shortvideo.player;

import android.view.Surface;

import com.garbeto.media.facade.play.MagicPlayerView;
import com.garbeto.media.facade.timeline.SpeedCurve;
import com.garbeto.media.facade.timeline.TransitionCurve;
import com.garbeto.media.nier.bean.core.RenderTask;
import com.garbeto.media.nier.bean.effect.FilterEffectList;

import java.util.List;

/**
 * 魔法短视频播放器接口
 */
public interface MagicVideoPlayer {
    /**
     * 设置播放数据源
     */
    void setDataSource(String path);
    /**
     * Background music from path, played between startTimeUs and endTimeUs.
     */
    void setBgMusic(String path, long startTimeUs, long endTimeUs);

    void setRenderTasks(List<RenderTask> ronderTasks);

    void setFilterEffectList(FilterEffectList effectList);

    void setEffectParam(FilterEffectList.FilterEffect effectEntity);

    void setFirstFramePause(boolean firstFramePause);

    /**
     * 设置渲染的surface
     */
    void setSurface(Surface surface);

    void setLookupFilter(String lookupFilterPath);

    void setVideoSize(int width, int height);

    void setRotation(int rotationDegrees);

    /**
     * 初始化播放器
     */
    void prepare();

    /**
     * 清除滤镜特效
     */
    void clearFilterEffects();

    /**
     * 关闭单个特效
     */
    void clearEffect();

    /**
     * 停止解码
     */
    void stopDecoding();

    /**
     * 开始播放
     */
    void start();

    /**
     * 暂停播放
     */
    void pause();

    /**
     * 跳转到指定时间
     */
    void seekTo(long timeUs);

    /**
     * Like seekTo but with an extra integer seekMode, whose values this interface does not define.
     */
    void seekToWithMode(long timeUs, int seekMode);

    /**
     * 继续播放
     * */
    void resume();

    /**
     * 停止播放
     * */
    void stop();

    /**
     * 释放播放器
     * */
    void release();
    /**
     * 设置视频音量
     * */
    void setVolume(float volume);

    void setRepeatEffect(SpeedCurve speedCurve);

    void setMusicVolume(float volume);
    /**
     * 设置镜像
     * */
    void setMirrored(boolean mirrored);

    boolean isPlaying();

    /**
     * 清除时间特效
     */
    void clearTimeEffects();

    /**
     * Progress arrives as a double through ProgressListener.onProgress; no range is fixed here.
     */
    void setCallback(ProgressListener callback);

    /**
     * Returns a SpeedCurve, the same type setRepeatEffect takes.
     */
    SpeedCurve getRepeatEffect();

    /**
     * getSlowEffect returns this slow-motion curve.
     */
    void setSlowEffect(TransitionCurve slowEffect);

    TransitionCurve getSlowEffect();

    /**
     * The completion listener type is declared in MagicReversePlayer, not in this interface.
     */
    void setCompletionListener(MagicReversePlayer.CompletionListener completionListener);

    /**
     * The listener gets the error code when start cannot play.
     */
    void setErrorListener(ErrorListener errorListener);

    void setPlayerListener(MagicPlayerView.PlayerStateListener stateListener);

    interface ProgressListener {
        void onProgress(double progress);
    }
}
