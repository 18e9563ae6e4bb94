package com.garbeto.media.nier.playback;

import android.media.MediaFormat;

import com.garbeto.media.shortvideo.audio.SoundTouch;

/**
 * Changes playback rate of 16-bit PCM through SoundTouch. The format must carry channel count and
 * sample rate, or create throws.
 */
public class PlaybackRateProcessor {

    private SoundTouch soundTouch;
    /**
     * Kept so reset can apply the same rate again.
     */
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
        soundTouch.b(1.0f);
    }

    public void setRate(float rate) {
        this.rate = rate;
        soundTouch.a(rate);
    }

    public void reset() {
        soundTouch.a();
        // The stored rate is set again after soundTouch.a().
        setRate(rate);
    }

    public void flush() {
        soundTouch.b();
        soundTouch.c();
    }

    public void putSamples(byte[] data) {
        soundTouch.a(data);
    }

    public int receiveSamples(byte[] data) {
        return soundTouch.b(data);
    }

    public void clear() {
        soundTouch.b();
    }
}
