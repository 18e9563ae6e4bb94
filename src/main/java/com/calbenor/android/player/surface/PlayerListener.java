package com.calbenor.android.player.surface;

import com.calbenor.android.player.engine.VideoPlayer;

/**
 * Player event callbacks.
 */
public interface PlayerListener {

    /**
     * The player has finished preparing.
     */
    void onPrepared(VideoPlayer player);

    /**
     * SurfaceView size has changed
     */
    void onSurfaceChanged();

    /*实际上播放完成*/
    void onCompletion(VideoPlayer mp);

    /**
     * Also called with what 1 and extra 0 when opening the video throws.
     */
    boolean onError(VideoPlayer mp, int what, int extra, Throwable error);

    void onSeekComplete(VideoPlayer mp);

    /**
     * Info event 609 from the player.
     */
    void onCustomInfo();

    /**
     * States 0, 1 and 6 count as not playable, and 3 makes a prepared player start by itself.
     */
    int getCurrState();

    /**
     * mediaplayer 开始进入buffering状态
     */
    void onBufferingStart();

    /**
     * media player 结束buffering状态
     */
    void onBufferingEnd();

    void onRenderingStart();

    void onBufferingUpdate(int percent);

    /**
     * Sent before the engine seeks.
     */
    void onSeek(int position, boolean isPlaying, boolean withAd);
}
