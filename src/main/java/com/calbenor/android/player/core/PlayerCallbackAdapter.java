/*
 * Gives empty defaults for every event MediaPlayerCore forwards, so a subclass overrides only the
 * events it needs.
 */
package com.calbenor.android.player.core;

import com.calbenor.android.player.engine.VideoPlayer;

public class PlayerCallbackAdapter {

    public void onPlay() {
    }
    public void onPlayerStart() {
    }
    public void onPlayerPause() {
    }
    public void onPlayerStop() {
    }
    public void onProgress(int percent) {
    }
    public void onStateChanged(int forward, boolean down, boolean up) {
    }
    public void onResume() {
    }
    public void onPause() {
    }
    public void onSeekDone(VideoPlayer videoPlayer) {
    }

    /**
     * 播放流程结束
     *
     * @param videoPlayer VideoPlayer
     */
    public void onCompletion(VideoPlayer videoPlayer) {
    }

    public void onPrepared(VideoPlayer mp) {
    }

    /**
     * The default false is not used: MediaPlayerCore.onError returns true whatever this returns.
     */
    public boolean onError(VideoPlayer vp, int what, int extra, Throwable throwable){
        return false;
    }
    public void onRelease() {
    }
}
