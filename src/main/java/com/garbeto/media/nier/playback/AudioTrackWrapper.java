/*
 * Builds a streaming AudioTrack from a decoder output format and exposes the few calls the
 * renderer needs. Each control call first checks that the track exists and is initialized. So
 * after release, or on a track that failed to initialize, calls do nothing and getHeadPosition
 * returns 0.
 */
package com.garbeto.media.nier.playback;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaFormat;
import android.os.Build;

import com.garbeto.media.util.Logger;

public class AudioTrackWrapper {

    private AudioTrack track;
    /**
     * Chunk size the renderer uses for each write, taken from getMinBufferSize or from the
     * fallback below.
     */
    private int bufferSize;
    private int channels;

    public static AudioTrackWrapper create(MediaFormat format) {
        int channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
        // One channel maps to front center; any other count is opened as stereo.
        int channelOut = channels == 1 ? AudioFormat.CHANNEL_OUT_FRONT_CENTER
                : AudioFormat.CHANNEL_OUT_STEREO;
        int sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);

        int pcmEncoding = AudioFormat.ENCODING_PCM_16BIT;
        // KEY_PCM_ENCODING is read only on Android N and later; without it the data is taken as
        // 16-bit.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                if (format.containsKey(MediaFormat.KEY_PCM_ENCODING)) {
                    pcmEncoding = format.getInteger(MediaFormat.KEY_PCM_ENCODING);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return new AudioTrackWrapper(channels, channelOut, sampleRate, pcmEncoding);
    }

    private AudioTrackWrapper(int channels, int channelOut, int sampleRate, int pcmEncoding) {
        this.channels = channels;

        bufferSize = AudioTrack.getMinBufferSize(sampleRate, channelOut, pcmEncoding);
        if (bufferSize <= 0) {
            // Fall back to 100 ms of 16-bit PCM.
            bufferSize = sampleRate * (channelOut == AudioFormat.CHANNEL_OUT_FRONT_CENTER ? 1 : 2) * 2 * 100 / 1000;
            Logger.error("Failed to invoke AudioTrack#getMinBufferSize, set value to %d", bufferSize);
        }

        track = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channelOut, pcmEncoding, bufferSize,
                AudioTrack.MODE_STREAM);
        // setVolume exists from Lollipop on; older releases use the per-channel call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            track.setVolume(1.0f);
        } else {
            track.setStereoVolume(1.0f, 1.0f);
        }
    }

    public int getBufferSize() {
        return bufferSize;
    }

    public int getHeadPosition() {
        return isInitialized() ? track.getPlaybackHeadPosition() : 0;
    }

    public void flush() {
        if (isInitialized()) {
            track.flush();
        }
    }

    public void play() {
        if (isInitialized()) {
            track.play();
        }
    }

    public void pause() {
        if (isInitialized()) {
            // Pausing also flushes, so unplayed data is discarded rather than kept for resume.
            track.pause();
            track.flush();
        }
    }

    public void release() {
        if (isInitialized()) {
            track.release();
            // Nulling the track turns every later call into a no-op.
            track = null;
        }
    }

    public void start() {
        if (isInitialized()) {
            track.play();
            track.setStereoVolume(1.0f, 1.0f);
        }
    }

    public void write(byte[] data, int offset, int length) {
        if (isInitialized()) {
            track.write(data, offset, length);
        }
    }

    private boolean isInitialized() {
        return track != null && track.getState() != AudioTrack.STATE_UNINITIALIZED;
    }
}
