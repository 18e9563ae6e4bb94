/*
 * Requests transient audio focus on the music stream and later gives it up. The listener sits in a
 * static field, so abandonFocus can pass the same object back to AudioManager.
 */
package com.ali.android.record.utils;

import android.content.Context;
import android.media.AudioManager;

import com.ali.android.record.RecordLogger;

public class AudioFocusHelper {
    private static AudioManager.OnAudioFocusChangeListener focusListener;

    /**
     * 请求获取声音焦点
     */
    public static void requestFocus(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            // Each request makes a new listener that only logs changes and replaces the one held
            // before.
            focusListener = focusChange ->
                    RecordLogger.debug("receive audio focus change to %d message", focusChange);
            audioManager.requestAudioFocus(
                    focusListener,
                    AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        }
    }

    public static void abandonFocus(Context context) {
        if (focusListener != null) {
            AudioManager audioManager = (AudioManager) (context.getSystemService(Context.AUDIO_SERVICE));
            if (audioManager != null) {
                audioManager.abandonAudioFocus(focusListener);
            }
        }
        // Cleared even when no AudioManager was found, so a later abandon does nothing until focus
        // is requested again.
        focusListener = null;
    }

}
