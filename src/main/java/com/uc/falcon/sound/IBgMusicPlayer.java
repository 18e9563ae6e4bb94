/*
 * Two callbacks plus Disposable's release: onInit, and onMusicChanged, which carries the old and
 * new music values.
 */
package com.uc.falcon.sound;

import com.uc.falcon.base.Disposable;

/**
 * Told when an effect brings its own background music.
 */
public interface IBgMusicPlayer extends Disposable {
    void onInit();

    void onMusicChanged(String oldValue, String newValue);
}
