/*
 * Decodes the audio track of one file and plays it through an AudioRenderer, and reports a
 * playback clock that the video side uses for sync. prepare builds a TrackDecoder from an
 * extractor and registers the listener. The decoder then reports its output format, which creates
 * and starts the renderer with the stored speed and mute, and each output buffer is copied out and
 * written to that renderer. Control calls go to the decoder and, once it exists, to the renderer,
 * so prepare must succeed before start, seekTo, pause, resume or stop.
 */
package com.garbeto.media.nier.playback;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import com.garbeto.media.util.Logger;
import com.garbeto.media.nier.mediacodec.CodecFactory;
import com.garbeto.media.nier.mediacodec.CodecWrapper;
import com.garbeto.media.nier.util.MediaUtils;
import com.garbeto.media.shortvideo.player.TrackDecoder;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public class AudioPart {

    private static final String TAG = AudioPart.class.getSimpleName();
    private final String path;

    /**
     * Created only by a successful prepare; the control methods use it without a null check.
     */
    private TrackDecoder player;
    private AudioRenderer audioRenderer;
    private float speed = 1.0f;
    private boolean muted;
    /**
     * Media time in microseconds where the current run began; getCurrentPosition adds the
     * renderer's played time to it.
     */
    private long startTimeUs;

    public AudioPart(String path) {
        this.path = path;
    }

    /**
     * Writes go to the renderer that onOutputFormat creates, so the format callback must arrive
     * before the first output buffer.
     */
    private TrackDecoder.DecodeListener callback = new TrackDecoder.DecodeListener() {

        @Override
        public void onOutputBuffer(ByteBuffer buf, MediaCodec.BufferInfo info) {
            ((Buffer) buf).position(info.offset);
            ((Buffer) buf).limit(info.offset + info.size);

            // The copy array is reused while buffer sizes stay the same and is reallocated only
            // when the size changes.
            if (pcm == null || pcm.length != info.size) {
                pcm = new byte[info.size];
            }

            buf.get(pcm);
            audioRenderer.write(pcm, 0, pcm.length);
        }

        @Override
        public void onEnd(boolean interrupted) {
            Logger.info(TAG, "Audio decode finished, interrupted is %b", interrupted);
        }

        @Override
        public void onOutputFormat(MediaFormat format) {
            Logger.info(TAG, "Audio format changed, and setup AudioTrack");
            audioRenderer = new AudioRenderer(format);
            audioRenderer.setPlaybackRate(speed);
            audioRenderer.setMute(muted);
            audioRenderer.start();
        }

        private byte[] pcm;
    };

    public void setSpeed(float speed) {
        if (this.speed != speed) {
            this.speed = speed;
            if (audioRenderer != null) {
                audioRenderer.setPlaybackRate(speed);
            }
        }
    }

    public void setMute(boolean muted) {
        this.muted = muted;
        if (audioRenderer != null) {
            audioRenderer.setMute(muted);
        }
    }

    /**
     * Drops queued audio and zeroes the renderer's time, then moves the clock base: seekTo(5000)
     * sets startTimeUs to 5_000_000, so after 250_000 us of new output the position reads
     * 5_250_000.
     */
    public void seekTo(long ms) {
        if (audioRenderer != null) {
            audioRenderer.pause();
            audioRenderer.flushTrack();
            audioRenderer.resetPosition();
        }
        startTimeUs = ms * 1000L;
        player.seekTo(ms * 1000L);
    }

    public void start() {
        startTimeUs = 0L;
        player.start();
    }

    public void pause() {
        player.pause();
        if (audioRenderer != null) {
            audioRenderer.pause();
        }
    }

    public void resume() {
        player.resume();
        if (audioRenderer != null) {
            audioRenderer.resume();
        }
    }

    public void stop() {
        player.stop();
        if (audioRenderer != null) {
            audioRenderer.release();
            audioRenderer.resetPosition();
            audioRenderer = null;
        }
    }

    /**
     * Returns zero until the decoder has reported a format and the renderer exists.
     */
    public long getCurrentPosition() {
        return audioRenderer != null ? startTimeUs + audioRenderer.getPositionUs() : 0L;
    }

    public boolean prepare() {
        MediaExtractor extractor;
        try {
            extractor = MediaUtils.createExtractor(path);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        // A negative index means there is no audio track; the && then skips initCodec and prepare
        // returns false.
        int trackIndex = MediaUtils.selectAudioTrack(extractor);
        return trackIndex >= 0 && initCodec(extractor, extractor.getTrackFormat(trackIndex));
    }

    private boolean initCodec(MediaExtractor extractor, MediaFormat format) {
        try {
            CodecWrapper wrapper = CodecFactory.createDecoder(format);
            player = new TrackDecoder(extractor, wrapper);
            player.setListener(callback);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
