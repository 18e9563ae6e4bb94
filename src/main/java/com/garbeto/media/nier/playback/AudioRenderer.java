/*
 * Writes decoded 16-bit PCM to an AudioTrackWrapper, passing it through a PlaybackRateProcessor
 * when the rate is not 1.0. It derives a playback position from what was written minus what the
 * track has not yet played. A state field gates writes: data is accepted only while RUNNING, so
 * buffers delivered while paused or released are dropped. Three locks guard separate data:
 * stateLock the state, resamplerLock the rate and resampler, and writeLock the written counters.
 */
package com.garbeto.media.nier.playback;

import android.media.MediaFormat;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Arrays;

public class AudioRenderer {

    private final Object writeLock = new Object();
    private final Object stateLock = new Object();
    private final Object resamplerLock = new Object();
    private final int channels;
    private final int sampleRate;
    private final MediaFormat format;

    private AudioTrackWrapper track;
    private PlaybackRateProcessor resampler;

    private float playbackRate = 1.0f;
    /**
     * Counts bytes written since the last pause or release; getHeadPositionUs compares it with the
     * track's played frames converted to bytes.
     */
    private int writtenFrames;
    /**
     * Media microseconds written since the last resetPosition, each chunk scaled by the rate in
     * force when it was written.
     */
    private long writtenUs;
    private byte[] resampleBuffer;
    private int state = State.INIT;
    private boolean muted;

    AudioRenderer(MediaFormat format) {
        this.format = format;
        track = AudioTrackWrapper.create(format);
        channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
        sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
    }

    /**
     * Any existing resampler is flushed and dropped; a new one is built only for rates other than
     * 1.0, so at 1.0 write goes straight to writePcm.
     */
    public void setPlaybackRate(float rate) {
        synchronized (resamplerLock) {
            playbackRate = rate;

            if (resampler != null) {
                resampler.flush();
                resampler = null;
            }

            if (rate != 1.0f) {
                resampler = PlaybackRateProcessor.create(format);
                resampler.reset();
                resampler.setRate(rate);
            }
        }
    }

    public void setMute(boolean mute) {
        muted = mute;
    }

    public void resetPosition() {
        synchronized (writeLock) {
            writtenUs = 0;
        }
    }

    public void flushTrack() {
        if (track != null) {
            track.flush();
        }
    }

    /**
     * Proceeds from any state except RELEASING, including INIT.
     */
    public void resume() {
        synchronized (stateLock) {
            if (state == State.RELEASING) {
                return;
            }
            state = State.RUNNING;
        }

        track.play();
    }

    /**
     * Acts only on a RUNNING renderer; queued track data and resampler input are discarded and the
     * byte counter restarts at zero.
     */
    public void pause() {
        synchronized (stateLock) {
            if (state != State.RUNNING) {
                return;
            }
            state = State.PAUSING;
        }

        track.pause();
        track.flush();
        writtenFrames = 0;

        if (resampler != null) {
            resampler.clear();
        }
    }

    public void release() {
        synchronized (stateLock) {
            state = State.RELEASING;
        }

        writtenFrames = 0;

        track.release();
        track = null;

        if (resampler != null) {
            resampler.flush();
            resampler = null;
        }
    }

    public void start() {
        track.start();
        if (resampler != null) {
            resampler.reset();
        }
        synchronized (stateLock) {
            state = State.RUNNING;
        }
    }

    public void write(byte[] data, int offset, int length) {
        synchronized (stateLock) {
            if (state != State.RUNNING) {
                return;
            }
        }

        if (offset < 0 || length <= 0 || offset >= length) {
            return;
        }

        // Muting zeroes the whole caller array in place, not only the given range, before anything
        // is written.
        if (muted) {
            Arrays.fill(data, (byte) 0);
        }

        synchronized (resamplerLock) {
            if (playbackRate != 1.0f && resampler != null) {
                writeResampled(data, offset, length);
            } else {
                writePcm(data, offset, length);
            }
        }
    }

    private void writePcm(byte[] data, int offset, int length) {
        int len = Math.min(data.length, length);

        while (len > 0) {
            // Writes in chunks no larger than the track's buffer size and advances the counters
            // after each chunk.
            int bytes = Math.min(len, track.getBufferSize());
            track.write(data, offset, bytes);

            synchronized (writeLock) {
                writtenFrames += bytes;
                writtenUs += durationFor(bytes);

                offset += bytes;
                len -= bytes;
            }
        }
    }

    private void writeResampled(byte[] data, int offset, int length) {
        // The processor takes a whole array, so a sub-range is first copied into a new array.
        if (offset != 0 || length != data.length) {
            ByteBuffer buffer = ByteBuffer.wrap(data);
            ((Buffer) buffer).position(offset);
            ((Buffer) buffer).limit(offset + length);
            data = new byte[length - offset];
            buffer.get(data);
        }

        resampler.putSamples(data);

        if (resampleBuffer == null) {
            resampleBuffer = new byte[track.getBufferSize()];
        }

        // Drains every sample the processor has ready, one buffer-size chunk at a time, until it
        // returns zero or less.
        int size = resampler.receiveSamples(resampleBuffer);
        while (size > 0) {
            track.write(resampleBuffer, 0, size);
            synchronized (writeLock) {
                writtenFrames += size;
                writtenUs += durationFor(size);
            }
            size = resampler.receiveSamples(resampleBuffer);
        }
    }

    // Media time in microseconds covered by the given number of 16-bit PCM bytes.
    private long durationFor(long bytes) {
        // Example at 44100 Hz stereo: 17640 bytes are 4410 frames, which gives 100_000 us at rate
        // 1.0 and 200_000 us at rate 2.0; integer division drops any partial frame.
        return (long) (bytes / (channels * 2) * 1000000L * playbackRate / sampleRate);
    }

    // Duration of the data written to the track but not played yet.
    private long getHeadPositionUs() {
        // getHeadPosition counts frames; multiplying by 2 * channels turns that into bytes, which
        // are subtracted from the written byte count.
        return durationFor(
                writtenFrames - track.getHeadPosition() * 2 * channels);
    }

    public long getPositionUs() {
        long headPositionUs = getHeadPositionUs();
        // Example: with writtenUs at 1_000_000 and 100_000 us still queued, the result is 900_000;
        // the clamp keeps it from going negative.
        return Math.max(writtenUs - headPositionUs, 0);
    }

    /**
     * Integer constants for the state field; the annotation type serves only as a namespace.
     */
    private @interface State {
        int INIT = 1;
        int RUNNING = 2;
        int PAUSING = 3;
        int RELEASING = 4;
    }
}
