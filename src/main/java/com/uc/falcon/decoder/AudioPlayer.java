/*
 * Plays decoded 16-bit PCM through a streaming AudioTrack, offering each chunk's start time to an
 * optional SyncGate before writing it. onFormatChanged reopens the track for the stream's sample
 * rate and channels; process splits each frame into chunks no larger than the track buffer. The
 * stored volume is reapplied whenever a track is opened.
 */
package com.uc.falcon.decoder;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;

import java.nio.ByteBuffer;

public class AudioPlayer implements FrameSink, SyncGate {
    private AudioTrack audioTrack;
    private float volume = 1.f;

    private int channels;
    private int sampleRate;
    private int bufferSize;

    private int positionUs;
    private int bytesWritten;
    private long lastPtsUs;
    private boolean resetOnBackwardSeek = true;

    public void setVolume(float volume) {
        if (audioTrack != null) {
            // API 21 added single-gain setVolume; older releases set equal left and right gains
            // instead.
            if (Build.VERSION.SDK_INT >= 21)
                audioTrack.setVolume(volume);
            else
                audioTrack.setStereoVolume(volume, volume);
        }
        this.volume = volume;
    }

    private SyncGate syncGate;

    public void setGate(SyncGate gate) {
        syncGate = gate;
    }

    public void open(int sampleRate, int channels) {
        int config = (channels == 1) ?
                AudioFormat.CHANNEL_OUT_MONO :
                AudioFormat.CHANNEL_OUT_STEREO;

        this.channels = channels;
        this.sampleRate = sampleRate;

        bufferSize = AudioTrack.getMinBufferSize(sampleRate, config, AudioFormat.ENCODING_PCM_16BIT);

        // Some devices will give you invalid buffer sizes, this assumes 100ms is a decent size
        if (bufferSize <= 0) {
            // For 44100 Hz stereo the fallback is 44100 * 2 * 2 * 100 / 1000 = 17640 bytes.
            int bufferUs = 100;
            bufferSize = (sampleRate * channels * 2 /* bytes */ * bufferUs / 1000);
        }
        release();
        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, config, AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
        setVolume(volume);
        audioTrack.play();
    }

    public void release() {
        if (audioTrack != null) {
            audioTrack.stop();
            audioTrack.release();
            audioTrack = null;
        }
    }

    /**
     * Bytes become whole frames at 2 bytes per sample per channel, then microseconds: 4096 bytes
     * of 44100 Hz stereo are 1024 frames, truncated to 23219 µs.
     */
    private long bytesToMicros(long bytes) {
        return (long) (bytes / (channels * 2) * 1000000L * 1.f / sampleRate);
    }

    private void writeFrame(final MediaFrame frame) {
        final int totalSize = frame.size;
        final long totalDurationUs = bytesToMicros(frame.size);
        int offset = 0, remaining = totalSize;

        // AudioTrack can only handle writing up to the size of its buffer at a time
        do {
            // Chunk time adds the share already written: an 8192-byte stereo 44100 Hz frame lasts
            // 46439 µs, so with a 4096-byte buffer the chunks start at timeUs and timeUs + 23220.
            int chunkSize = Math.min(remaining, bufferSize);

            // Get timestamp start of this chunk
            long chunkTime = frame.timeUs +
                    totalDurationUs -
                    (long) (1.f * remaining / totalSize * totalDurationUs);

            // Wait for sync
            isReady(chunkTime);

            // Without a track, or with a stopped one, the chunk is dropped, but offset and
            // remaining still advance so the loop ends.
            if (audioTrack != null && audioTrack.getPlayState() != AudioTrack.PLAYSTATE_STOPPED) {
                if (Build.VERSION.SDK_INT >= 21)
                    audioTrack.write(frame.data, chunkSize, 0);
                else {
                    byte[] chunk = new byte[chunkSize];
                    // The duplicate has its own position, so copying leaves the codec buffer's
                    // position unchanged.
                    ByteBuffer source = frame.data.duplicate();
                    source.position(frame.offset + offset);
                    source.get(chunk);
                    audioTrack.write(chunk, 0, chunkSize);
                }

                bytesWritten += chunkSize;
                positionUs += bytesToMicros(chunkSize);
            }

            offset += chunkSize;
            remaining -= chunkSize;
        } while (remaining > 0);
    }

    @Override
    public void onFormatChanged(int sampleRate, int channels) {
        open(sampleRate, channels);
    }

    @Override
    public MediaFrame process(MediaFrame frame) {
        // A timestamp below the previous one, as after a seek or loop, resets positionUs.
        if (resetOnBackwardSeek && frame.timeUs < lastPtsUs) {
            positionUs = 0;
        }
        lastPtsUs = frame.timeUs;

        writeFrame(frame);

        return frame;
    }

    @Override
    public boolean isReady(long timestampUs) {
        return syncGate == null || syncGate.isReady(timestampUs);
    }
}
