/*
 * Wraps a SoundTouch instance set up from the format's channel count and sample rate, changing
 * speed while holding pitch at 1.0. The renderer creates it and calls reset, then feeds input with
 * putSamples and drains output with receiveSamples.
 */
package com.garbeto.media.nier.playback;

import android.media.MediaFormat;

import com.garbeto.media.shortvideo.audio.SoundTouch;

public class PlaybackRateProcessor {

    private SoundTouch soundTouch;
    private float rate = 1.0f;

    public static PlaybackRateProcessor create(MediaFormat format) {
        int channelCount = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
        int sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
        return new PlaybackRateProcessor(channelCount, sampleRate);
    }

    private PlaybackRateProcessor(int channelCount, int sampleRate) {
        // 16-bit PCM: 2 bytes per sample.
        soundTouch = new SoundTouch(0, channelCount, sampleRate,
                2, rate, 1.0f);
        soundTouch.setPitch(1.0f);
    }

    public void setRate(float rate) {
        // The rate is kept so that reset can apply it again.
        this.rate = rate;
        soundTouch.setSpeed(rate);
    }

    public void reset() {
        soundTouch.init();
        // The stored rate is set again after soundTouch.init().
        setRate(rate);
    }

    /**
     * Used when the processor is discarded: it clears pending samples, then calls finish.
     */
    public void flush() {
        soundTouch.clear();
        soundTouch.finish();
    }

    public void putSamples(byte[] data) {
        soundTouch.putSamples(data, data.length);
    }

    public int receiveSamples(byte[] data) {
        return soundTouch.receiveSamples(data);
    }

    public void clear() {
        soundTouch.clear();
    }
}
