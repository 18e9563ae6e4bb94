/*
 * Background music player whose init, music-change and dispose callbacks do nothing.
 */
package com.uc.falcon.sound;

public class DefaultBgMusicPlayer implements IBgMusicPlayer {
    @Override
    public void onInit() {

    }

    @Override
    public void onMusicChanged(String oldValue, String newValue) {

    }

    @Override
    public void dispose() {

    }
}
