/*
 * Runs a worker thread that reads samples with a MediaExtractor, decodes them with a CodecWrapper,
 * changes their tempo through SoundTouch and writes the result to an AudioTrack. When encoding is
 * on, the same PCM goes to a MediaEncoder, and each AAC frame it returns is appended to a file
 * behind a 7-byte ADTS header. Call prepare, then start; pause, resume, seekTo and setSpeed may
 * come from any thread, and release comes last. Control reaches the worker only through volatile
 * flags and lock. getTimestampUs counts the PCM frames actually written, so it follows the sped-up
 * output rather than the source position.
 */
package com.garbeto.media.shortvideo.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import com.garbeto.media.config.AudioConfig;
import com.garbeto.media.nier.mediacodec.CodecWrapper;
import com.garbeto.media.nier.mediacodec.EncodedPacket;
import com.garbeto.media.nier.mediacodec.MediaEncoder;
import com.garbeto.media.nier.mux.UnitCallback;
import com.garbeto.media.nier.record.timestamp.TimestampSource;
import com.garbeto.media.nier.util.MediaUtils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Plays background music at a speed (tempo changed, pitch kept) while recording, and writes what
 * it plays as AAC (ADTS) to the output file, so the clips can be muxed with it. Its timestamps
 * are the time of the music written so far, which the video frames follow.
 */
public class AudioSpeedPlayer implements TimestampSource {
    private static final long TIMEOUT_US = 10000;

    public interface CompletionListener {
        void onCompleted();
    }

    public interface EventListener {
        void onEvent(int event);
    }

    private String sourcePath;
    private String outputPath;
    private boolean encodeEnabled;
    private boolean overwrite = true;
    private boolean looping;
    /**
     * Read by prepare to build SoundTouch, and passed on live by setSpeed once SoundTouch exists.
     */
    private volatile float speed = 1f;
    private CompletionListener completionListener;
    private EventListener eventListener;

    private MediaExtractor extractor;
    private CodecWrapper decoder;
    private AudioTrack track;
    private SoundTouch soundTouch;
    private MediaEncoder encoder;
    private FileOutputStream output;
    private int sampleRate;
    private int channels;
    private Thread thread;
    private final Object lock = new Object();
    private volatile boolean paused;
    private volatile boolean active;
    /**
     * Seek target waiting for the worker, -1 for none; the worker applies it at the top of its
     * next loop.
     */
    private volatile long pendingSeekUs = -1;
    /**
     * Presentation time in the source music of the last decoded buffer, or the target seekTo just
     * asked for; speed does not scale it.
     */
    private volatile long positionUs;
    private volatile long pauseTimeUs = -1;
    /**
     * PCM frames written to the track since prepare; seeks and loops never reset it, so
     * getTimestampUs keeps rising.
     */
    private volatile long writtenFrames;

    public void setSourcePath(String sourcePath) {
        this.sourcePath = sourcePath;
    }

    public void setOutputPath(String outputPath) {
        this.outputPath = outputPath;
    }

    public String getOutputPath() {
        return outputPath;
    }

    public void setEncodeEnabled(boolean encodeEnabled) {
        this.encodeEnabled = encodeEnabled;
    }

    /**
     * True starts the output file anew; false appends to it.
     */
    public void setOverwrite(boolean overwrite) {
        this.overwrite = overwrite;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    /**
     * Tempo of the music: 0.5 plays it at half speed.
     */
    public void setSpeed(float speed) {
        this.speed = speed;
        if (soundTouch != null) {
            soundTouch.setSpeed(speed);
        }
    }

    public void setCompletionListener(CompletionListener listener) {
        completionListener = listener;
    }

    public void setEventListener(EventListener listener) {
        eventListener = listener;
    }

    /**
     * @return 0 when the music is ready to play, -1 otherwise
     */
    public int prepare() {
        // Frees whatever an earlier prepare left, so prepare can be called again; every failure
        // path frees again and returns -1.
        releaseResources();
        try {
            extractor = MediaUtils.createExtractor(sourcePath);
            int trackIndex = MediaUtils.selectAudioTrack(extractor);
            if (trackIndex < 0) {
                releaseResources();
                return -1;
            }
            MediaFormat format = extractor.getTrackFormat(trackIndex);
            sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            decoder = new CodecWrapper(false, format);
            decoder.configure(format, null, null, 0);
            decoder.start();
            int channelMask = channels == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO;
            int size = AudioTrack.getMinBufferSize(sampleRate, channelMask, AudioFormat.ENCODING_PCM_16BIT);
            track = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channelMask, AudioFormat.ENCODING_PCM_16BIT,
                    Math.max(size, 4096), AudioTrack.MODE_STREAM);
            soundTouch = new SoundTouch(0, channels, sampleRate, 2, speed, 1f);
            if (encodeEnabled && outputPath != null) {
                AudioConfig config = MediaUtils.createAudioConfig(sampleRate, channels);
                encoder = new MediaEncoder(config);
                encoder.start();
                // The second argument is append, so overwrite false adds the new AAC frames after
                // what the file already holds.
                output = new FileOutputStream(outputPath, !overwrite);
            }
            writtenFrames = 0;
            positionUs = 0;
            return 0;
        } catch (IOException | RuntimeException e) {
            releaseResources();
            return -1;
        }
    }

    public void start() {
        // Does nothing before a successful prepare, or while the worker is already running.
        if (decoder == null || active) {
            return;
        }
        active = true;
        paused = false;
        track.play();
        thread = new Thread(this::run, "AudioSpeedPlayer");
        thread.start();
    }

    public boolean isActive() {
        return active;
    }

    public void pause() {
        if (active && !paused) {
            paused = true;
            track.pause();
            pauseTimeUs = positionUs;
        }
    }

    public void resume() {
        if (active && paused) {
            paused = false;
            track.play();
            synchronized (lock) {
                // Wakes the worker at once instead of after its 100 ms wait.
                lock.notifyAll();
            }
        }
    }

    /**
     * Moves to the time (ms) in the music.
     */
    public void seekTo(long ms) {
        // Only records the target, and the worker thread does the actual seek, so this can be
        // called from any thread; e.g. seekTo(1500) asks for 1,500,000 us.
        pendingSeekUs = ms * 1000;
        positionUs = pendingSeekUs;
    }

    public long getCurrentPositionUs() {
        return positionUs;
    }

    /**
     * Music position at the last pause, -1 before any.
     */
    public long getPauseTimeUs() {
        return pauseTimeUs;
    }

    @Override
    public long getTimestampUs() {
        // Frames written divided by the sample rate, e.g. 88,200 frames at 44,100 Hz give
        // 2,000,000 us; the result is 0 before prepare sets a rate.
        return sampleRate == 0 ? 0 : writtenFrames * 1000000L / sampleRate;
    }

    public void release() {
        active = false;
        synchronized (lock) {
            lock.notifyAll();
        }
        if (thread != null) {
            try {
                // When release runs on the worker itself, as from a completion listener, a join
                // would wait forever, so it is skipped.
                if (thread != Thread.currentThread()) {
                    // A write to the paused track blocks until it plays; stopping it ends the write.
                    if (track != null) {
                        track.stop();
                    }
                    thread.join();
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            thread = null;
        }
        // Runs after the worker has stopped, so the decoder and track are not freed while the
        // worker still uses them.
        releaseResources();
    }

    private void run() {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        byte[] pcm = new byte[8192];
        boolean inputDone = false;
        try {
            while (active) {
                synchronized (lock) {
                    // Waits in 100 ms steps and checks active again each time, so release ends a
                    // paused worker even if a wake-up is missed.
                    while (paused && active) {
                        lock.wait(100);
                    }
                }
                if (pendingSeekUs >= 0) {
                    // Seeks to the sync sample closest to the target, then flushes the decoder and
                    // SoundTouch so no audio from before the seek is played; input is reopened in
                    // case end of stream was already queued.
                    extractor.seekTo(pendingSeekUs, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
                    decoder.flush();
                    soundTouch.clear();
                    pendingSeekUs = -1;
                    inputDone = false;
                }
                if (!inputDone) {
                    int index = decoder.dequeueInputBuffer(TIMEOUT_US);
                    if (index >= 0) {
                        ByteBuffer buffer = decoder.getInputBuffers()[index];
                        int size = extractor.readSampleData(buffer, 0);
                        // A negative size means the extractor has no more samples; an empty buffer
                        // flagged end of stream is queued so the decoder can drain what it holds.
                        if (size < 0) {
                            decoder.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        } else {
                            decoder.queueInputBuffer(index, 0, size, extractor.getSampleTime(), 0);
                            extractor.advance();
                        }
                    }
                }
                int out = decoder.dequeueOutputBuffer(info, TIMEOUT_US);
                if (out >= 0) {
                    boolean end = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                    if (info.size > 0) {
                        // Copied out because the output buffer goes back to the codec right after.
                        byte[] data = new byte[info.size];
                        ByteBuffer buffer = decoder.getOutputBuffers()[out];
                        buffer.position(info.offset);
                        buffer.get(data, 0, info.size);
                        positionUs = info.presentationTimeUs;
                        soundTouch.putSamples(data, data.length);
                        int length;
                        // SoundTouch may hold samples back or return several chunks for one input;
                        // each chunk of up to 8192 bytes is written before the next is taken, and
                        // release stops the drain early.
                        while (active && (length = soundTouch.receiveSamples(pcm)) > 0) {
                            play(pcm, length);
                        }
                    }
                    decoder.releaseOutputBuffer(out, false);
                    if (end) {
                        if (looping) {
                            seekTo(0);
                        } else {
                            CompletionListener listener = completionListener;
                            if (listener != null) {
                                listener.onCompleted();
                            }
                            // Ends the worker loop; the decoder, track and file stay open until
                            // release.
                            active = false;
                        }
                    }
                }
            }
        } catch (InterruptedException | RuntimeException e) {
            // An InterruptedException from the pause wait, or any runtime failure of the codec,
            // track or extractor, reports event -1 and ends the worker.
            EventListener listener = eventListener;
            if (listener != null) {
                listener.onEvent(-1);
            }
            active = false;
        }
    }

    private void play(byte[] pcm, int length) {
        track.write(pcm, 0, length);
        // 16-bit samples take 2 bytes per channel, so 8192 bytes of stereo are 2048 frames.
        writtenFrames += length / (2 * channels);
        if (encoder != null) {
            // The encoder gets its own copy, because the next receiveSamples call overwrites pcm.
            byte[] copy = new byte[length];
            System.arraycopy(pcm, 0, copy, 0, length);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            info.set(0, length, getTimestampUs(), 0);
            encoder.process(new EncodedPacket(ByteBuffer.wrap(copy), info, "Audio"), new UnitCallback() {
                @Override
                public void onError(int errorCode) {
                }

                @Override
                public void onData(EncodedPacket packet) {
                    if (packet.hasData() && !packet.isEndOfStream() && output != null) {
                        MediaCodec.BufferInfo data = packet.getBufferInfo();
                        // Each AAC payload is prefixed with a 7-byte ADTS header holding rate,
                        // channels and payload size, so the file can be read frame by frame
                        // without a container.
                        byte[] frame = new byte[data.size + 7];
                        byte[] header = new byte[7];
                        MediaUtils.writeAdtsHeader(header, sampleRate, channels, data.size);
                        System.arraycopy(header, 0, frame, 0, 7);
                        // duplicate gives an independent position over the same bytes, so moving
                        // it leaves the packet's own buffer position unchanged.
                        ByteBuffer buffer = packet.getBuffer().duplicate();
                        buffer.position(data.offset);
                        buffer.get(frame, 7, data.size);
                        try {
                            output.write(frame);
                        } catch (IOException e) {
                            onError(-1);
                        }
                    }
                }
            });
        }
    }

    private void releaseResources() {
        if (decoder != null) {
            try {
                // stop throws when the decoder never started, e.g. when configure failed in
                // prepare, and release still has to run.
                decoder.stop();
            } catch (RuntimeException ignored) {
                // not started
            }
            decoder.release();
            decoder = null;
        }
        if (extractor != null) {
            extractor.release();
            extractor = null;
        }
        if (track != null) {
            track.release();
            track = null;
        }
        if (encoder != null) {
            encoder.release();
            encoder = null;
        }
        if (output != null) {
            try {
                output.close();
            } catch (IOException ignored) {
                // nothing more to write
            }
            output = null;
        }
        if (soundTouch != null) {
            soundTouch.release();
            soundTouch = null;
        }
    }
}
