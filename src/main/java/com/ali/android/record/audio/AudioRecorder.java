/*
 * Captures 16-bit PCM from the microphone at 44100 Hz and encodes it to AAC into an
 * AudioFileOutput. prepare builds the recorder, encoder and file. start launches a thread that
 * reads, encodes and drains in a loop until stop sets the flag; then it sends end-of-stream,
 * drains the rest, releases everything and posts the stop callback to the main thread. The paused
 * and stopped flags are volatile because the caller's thread writes them and the loop thread reads
 * them.
 */
package com.ali.android.record.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaRecorder;

import com.calbenor.base.app.AppContext;

import java.nio.ByteBuffer;

/**
 * Records the microphone to AAC on its own thread. It starts paused, and resumeRecording begins a
 * recorded part. While paused the microphone is still read but nothing is encoded, so the file
 * holds only the recorded parts.
 */
public class AudioRecorder {

    private static final int SAMPLE_RATE = 44100;
    private static final int BIT_RATE = 128000;

    public enum Channel {
        MONO(1, AudioFormat.CHANNEL_IN_MONO),
        STEREO(2, AudioFormat.CHANNEL_IN_STEREO);

        final int count;
        final int config;

        Channel(int count, int config) {
            this.count = count;
            this.config = config;
        }
    }

    private final AudioFileOutput output;
    private final Channel channel;
    private AudioRecord audioRecord;
    private MediaCodec codec;
    private int bufferSize;
    private Thread thread;
    /**
     * Starts true, so nothing is encoded until resumeRecording is called.
     */
    private volatile boolean paused = true;
    private volatile boolean stopped;
    private volatile Runnable onStopped;
    /**
     * Presentation time of the next input, advanced only by the PCM actually queued, so paused
     * spans leave no gap.
     */
    private long encodedUs;

    public AudioRecorder(AudioFileOutput output, Channel channel) {
        this.output = output;
        this.channel = channel;
    }

    /**
     * Opens the microphone, the encoder and the file. False when one of them fails.
     */
    public boolean prepare() {
        try {
            // Uses at least 4096 bytes even when the platform minimum is smaller; the same size
            // also bounds each encoder input.
            bufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, channel.config,
                    AudioFormat.ENCODING_PCM_16BIT), 4096);
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, channel.config,
                    AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, SAMPLE_RATE, channel.count);
            format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
            format.setInteger(MediaFormat.KEY_BIT_RATE, BIT_RATE);
            format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, bufferSize);
            codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            output.open(SAMPLE_RATE, channel.count);
            return true;
        } catch (Exception e) {
            // Frees whatever was opened before the failure, so a failed prepare leaves no
            // microphone or codec held.
            release();
            return false;
        }
    }

    public void start() {
        // Does nothing unless prepare succeeded, and never starts a second thread.
        if (codec == null || thread != null) {
            return;
        }
        codec.start();
        audioRecord.startRecording();
        thread = new Thread(this::loop, "AudioRecorder");
        thread.start();
    }

    public void pauseRecording() {
        paused = true;
    }

    public void resumeRecording() {
        paused = false;
    }

    /**
     * Finishes the file; onStopped (may be null) runs on the main thread once it is closed.
     */
    public void stop(Runnable onStopped) {
        this.onStopped = onStopped;
        stopped = true;
        // Without a running loop nobody else would release resources or call back, so it is done
        // here at once.
        if (thread == null) {
            release();
            finish();
        }
    }

    private void loop() {
        byte[] buffer = new byte[bufferSize];
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        try {
            // Keeps reading the microphone while paused, but only hands data to the encoder when
            // recording.
            while (!stopped) {
                int read = audioRecord.read(buffer, 0, buffer.length);
                if (read > 0 && !paused) {
                    queue(buffer, read, 0);
                }
                drain(info);
            }
            // Signals end of stream and drains the last frames so the encoder flushes its output
            // before release.
            queue(buffer, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            drain(info);
        } catch (Exception ignored) {
            // The file keeps what was written before the failure.
        }
        release();
        finish();
    }

    private void queue(byte[] data, int length, int flags) {
        // Waits up to 10 ms for an input buffer; when none is free the chunk is skipped and
        // encodedUs does not advance.
        int index = codec.dequeueInputBuffer(10000);
        if (index < 0) {
            return;
        }
        ByteBuffer input = codec.getInputBuffer(index);
        input.clear();
        input.put(data, 0, length);
        codec.queueInputBuffer(index, 0, length, encodedUs, flags);
        // Bytes divided by 2 bytes per sample, channel count and rate: 4096 mono bytes add
        // 4096000000 / 88200 = 46439 µs.
        encodedUs += 1000000L * length / (2 * channel.count * SAMPLE_RATE);
    }

    private void drain(MediaCodec.BufferInfo info) throws Exception {
        int index;
        // Drains everything currently ready; negative status codes such as format changes are
        // skipped.
        while ((index = codec.dequeueOutputBuffer(info, 1000)) != MediaCodec.INFO_TRY_AGAIN_LATER) {
            if (index < 0) {
                continue;
            }
            // Codec-config buffers are left out because each ADTS header already carries the
            // stream settings.
            boolean config = (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0;
            if (info.size > 0 && !config) {
                output.write(codec.getOutputBuffer(index), info);
            }
            codec.releaseOutputBuffer(index, false);
            // Stops at end of stream so the final drain in loop returns once the encoder is
            // flushed.
            if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                return;
            }
        }
    }

    private void release() {
        if (audioRecord != null) {
            try {
                // stop can throw when recording never started; the exception is ignored so release
                // still runs.
                audioRecord.stop();
            } catch (Exception ignored) {
            }
            audioRecord.release();
            audioRecord = null;
        }
        if (codec != null) {
            try {
                codec.stop();
            } catch (Exception ignored) {
            }
            codec.release();
            codec = null;
        }
        // Closing the output here means the file is complete before finish posts onStopped.
        output.close();
    }

    private void finish() {
        Runnable callback = onStopped;
        if (callback != null) {
            AppContext.postToMain(callback);
        }
    }
}
