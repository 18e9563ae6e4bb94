/*
 * The format arrives as channel count, sample rate and encoding; the audio arrives as raw bytes
 * with a time value.
 */
package com.uc.falcon.sound;

/**
 * Receives the PCM the sound player mixes, and its format when it changes.
 */
public interface OnVoiceListener {
    void onVoiceInfoChanged(int channelCount, int sampleRate, int encoding);

    void onVoice(byte[] data, long time);
}
