/*
 * Changes the music stream volume one step per volume key press and shows the system volume UI.
 * handleKeyEvent returns true for the up and down keys so the caller can consume them, and false
 * for any other key. getMaxVolume and getVolume read the same stream.
 */
package com.calbenor.base.hardware;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.view.KeyEvent;

public class VolumeController {
    private AudioManager audioManager;


    /**
     * AudioManager.STREAM_MUSIC 音量控制
     *
     * @param activity
     */
    public VolumeController(Activity activity) {
        audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
    }

    private void volumeUp() {
        if (audioManager != null) {
            try {
                int current = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                // Any exception while reading or setting the volume is caught and ignored, so a
                // failed step never reaches the caller.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, current + 1, AudioManager.FLAG_SHOW_UI);

            } catch (Exception exception) {
            }
        }
    }

    private void volumeDown() {
        if (audioManager != null) {
            try {
                int current = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, current - 1, AudioManager.FLAG_SHOW_UI);

            } catch (Exception exception) {
            }
        }
    }

    public int getMaxVolume() {
        return audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    public int getVolume() {
        return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    public boolean handleKeyEvent(int keyCode, KeyEvent event) {
        // Stays true for volume keys even when audioManager is null and no volume changed.
        boolean upDownHandled = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP: {
                volumeUp();
                break;
            }
            case KeyEvent.KEYCODE_VOLUME_DOWN: {
                volumeDown();
                break;
            }
            default: {
                upDownHandled = false;
                break;
            }
        }
        return upDownHandled;
    }
}
