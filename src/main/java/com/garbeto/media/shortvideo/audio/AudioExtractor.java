/*
 * Decodes the audio track of an input file and, when encoding is enabled, re-encodes it and writes
 * each encoded frame, preceded by an ADTS header, to an output file. prepare builds the extractor,
 * decoder, optional encoder and a SoundTouch object, and moves INIT to PREPARE. start opens the
 * output and starts the encoder before the decoder (PLAY), and pause stops decoding (PAUSE).
 * Decoder callbacks feed the encoder and update positionUs, and encoder callbacks write to the
 * buffered stream. Errors and completion reach the Listener through a handler on the looper of the
 * thread that built the object.
 */
package com.garbeto.media.shortvideo.audio;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.garbeto.media.common.AudioFormatConfig;
import com.garbeto.media.nier.mediacodec.MediaCodecHelper;
import com.garbeto.media.nier.util.MediaUtil;
import com.garbeto.media.util.Logger;
import com.garbeto.media.util.LooperHandler;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class AudioExtractor {
    public AudioExtractor(String inputPath, String outputPath) {
        this.inputPath = inputPath;
        this.outputPath = outputPath;
    }

    // Returns 0 on success, otherwise an error code.
    public synchronized int prepare() {
        int errorCode = 0;
        errorCode = openSource();
        if (errorCode == 0) {
            state = State.PREPARE;
        }
        return errorCode;
    }

    private int openSource() {
        if (TextUtils.isEmpty(inputPath)) {
            Logger.log("AudioExtractor", "Prepare fail, empty path");
            return 1;
        }
        if (!new File(inputPath).exists()) {
            Logger.log("AudioExtractor", "Prepare fail, error path");
            return 2;
        }
        MediaExtractor extractor = null;
        int trackIndex = -1;
        // An exception here is only printed; trackIndex stays -1, so it is reported as code 3.
        try {
            extractor = MediaUtil.createExtractor(inputPath);
            trackIndex = MediaUtil.getAudioTrackIndex(extractor);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        if (trackIndex == -1) {
            Logger.log("AudioExtractor", "Prepare fail, no track");
            return 3;
        }
        MediaFormat format = extractor.getTrackFormat(trackIndex);
        sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
        channelCount = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
        // durationUs stays 0 when the track has no duration key.
        if (format.containsKey(MediaFormat.KEY_DURATION)) {
            durationUs = format.getLong(MediaFormat.KEY_DURATION);
        }

        MediaCodec decodeCodec = null;
        try {
            decodeCodec = MediaCodecHelper.createDecoder(format);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            Logger.log("AudioExtractor", "Prepare fail, can not init decode MediaCodec");
            return 4;
        }
        decoder = new AudioDecoder(extractor, decodeCodec);
        decoder.setMuted(muted);
        decoder.setCallback(decoderCallback);

        if (encodeEnabled) {
            AudioFormatConfig config = MediaUtil.createAudioConfig(sampleRate, channelCount);
            MediaFormat audioFormat = MediaUtil.createAudioFormat(config);
            MediaCodec encodeCodec = null;
            try {
                encodeCodec = MediaCodecHelper.createEncoder(config);
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
                Logger.log("AudioExtractor", "Prepare fail, can not init encode MediaCodec");
                return 4;
            }
            encoder = new AudioEncoder(encodeCodec, audioFormat);
            encoder.setCallback(encoderCallback);
            encoder.setFlushCallback(new AudioEncoder.EncoderFlushCallback() {
                @Override
                public void onFlush() {
                    // Write out buffered data once after a pause.
                    if (flushPending) {
                        // The flag is cleared before flushing, so a flush that throws is not
                        // retried until the next pause.
                        flushPending = false;
                        try {
                            bufferedStream.flush();
                        } catch (Exception e) {
                            ThrowableExtension.printStackTrace(e);
                        }
                    }
                }
            });
        }

        createSoundTouch();
        return 0;
    }

    /**
     * Built from the current channelCount and sampleRate plus tempo and rate, so it must be
     * rebuilt whenever the decoder reports new values.
     */
    private void createSoundTouch() {
        soundTouch = new SoundTouch(0, channelCount, sampleRate, 2, tempo, rate);
        soundTouch.b(pitch);
    }

    private void openOutput() {
        File outFile = new File(outputPath);
        // Remove an existing output file; if it can't be deleted, rename it away first.
        if ((overwrite) && outFile.exists()) {
            if (!outFile.delete()) {
                File tempFile = new File(outFile.getAbsolutePath() + ".tmp");
                if (outFile.renameTo(tempFile)) {
                    tempFile.delete();
                }
            }
        }
        // With overwrite, the file is created fresh and opened without append; otherwise bytes are
        // appended. If opening fails, bufferedStream is not assigned, which start checks.
        try {
            if (overwrite) {
                outFile.createNewFile();
            }
            fileStream = new FileOutputStream(outFile, !overwrite);
            bufferedStream = new BufferedOutputStream(fileStream);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        // Resets the timestamp filter in onEncoded so the new file accepts frames from time 0.
        lastPresentationUs = 0;
    }

    /**
     * Acts only in PREPARE. If the output cannot be opened, an error is posted and state stays
     * PREPARE. The encoder starts before the decoder, so it is running when the first decoded
     * buffer arrives.
     */
    public synchronized void start() {
        if (state == State.PREPARE) {
            Logger.log("AudioExtractor", "Start");
            if (encodeEnabled) {
                openOutput();
                if (bufferedStream == null) {
                    mainHandler.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onError();
                            }
                        }
                    });
                    return;
                }
                encoder.start();
            }
            if (soundTouch != null) {
                soundTouch.a();
            }
            decoder.start();
            positionUs = 0;
            state = State.PLAY;
        }
    }

    /**
     * Acts only in PLAY. Setting flushPending makes the encoder's next flush callback push
     * buffered bytes to the file.
     */
    public synchronized void pause() {
        if (state == State.PLAY) {
            Logger.log("AudioExtractor", "Pause");
            decoder.pause();
            state = State.PAUSE;
            flushPending = true;
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public interface Listener {
        void onError();

        void onComplete();
    }

    private enum State {
        INIT, PREPARE, PLAY, PAUSE
    }

    private DecoderCallback decoderCallback = new DecoderCallback() {
        @Override
        public void onDecoded(ByteBuffer output, MediaCodec.BufferInfo bufferInfo) {
            output.position(bufferInfo.offset);
            output.limit(bufferInfo.offset + bufferInfo.size);
            if (decodedBytes == null || decodedBytes.length != bufferInfo.size) {
                decodedBytes = new byte[bufferInfo.size];
            }
            output.get(decodedBytes);
            if (encodeEnabled) {
                encoder.encode(output, bufferInfo);
            }
            positionUs = decoder.getOffsetUs() + decoder.getDecodedTimeUs();
        }

        @Override
        public void onFinish(boolean endOfStream) {
            encoder.finish(endOfStream);
            pause();
            mainHandler.postRunnable(new Runnable() {
                @Override
                public void run() {
                    if (listener == null || writeFailed) {
                        return;
                    }
                    listener.onComplete();
                }
            });
        }

        @Override
        public void onFormatChanged(MediaFormat format) {
            sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            channelCount = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            if (soundTouch != null) {
                soundTouch.b();
                soundTouch.c();
            }
            createSoundTouch();
            if (soundTouch != null) {
                soundTouch.a();
                soundTouch.a(tempo);
            }
        }
    };

    private EncoderCallback encoderCallback = new EncoderCallback() {
        @Override
        public void onFormatChanged(MediaFormat format) {

        }

        @Override
        public void onEncoded(ByteBuffer output, MediaCodec.BufferInfo bufferInfo) {
            if (bufferInfo.size == 0 || bufferInfo.presentationTimeUs < lastPresentationUs) {
                return;
            }
            output.position(bufferInfo.offset);
            output.limit(bufferInfo.offset + bufferInfo.size);
            if (encodedBytes == null || encodedBytes.length != bufferInfo.size) {
                encodedBytes = new byte[bufferInfo.size];
            }
            output.get(encodedBytes);
            // Each encoded frame is written with its own ADTS header.
            MediaUtil.fillAdtsHeader(adtsHeader, sampleRate, channelCount, bufferInfo.size);
            try {
                bufferedStream.write(adtsHeader, 0, adtsHeader.length);
                bufferedStream.write(encodedBytes, 0, encodedBytes.length);
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
                if (!writeFailed) {
                    writeFailed = true;
                    mainHandler.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onError();
                            }
                        }
                    });
                }
                return;
            }
            lastPresentationUs = bufferInfo.presentationTimeUs;
        }

        @Override
        public void onFinish(boolean endOfStream) {
            if (endOfStream) {
                try {
                    bufferedStream.close();
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        }
    };

    @SuppressWarnings("all")
    private String inputPath, outputPath;
    private long lastPresentationUs;
    /**
     * Seven bytes is the ADTS header length without CRC; one array is refilled for each frame.
     */
    private byte[] adtsHeader = new byte[7];
    private int sampleRate, channelCount;
    @SuppressWarnings("all")
    private long durationUs, positionUs;
    private byte[] decodedBytes;
    private byte[] encodedBytes;
    private boolean overwrite = true;
    private FileOutputStream fileStream;
    private BufferedOutputStream bufferedStream;
    @SuppressWarnings("all")
    private boolean encodeEnabled = true;
    private boolean muted = false;
    private State state = State.INIT;
    /**
     * Built at construction, so listener calls run on the constructing thread's looper.
     */
    private LooperHandler mainHandler = new LooperHandler(Looper.myLooper());
    private Listener listener;
    private SoundTouch soundTouch;
    @SuppressWarnings("all")
    private float tempo = 1.0f, rate = 1.0f, pitch = 1.0f;
    private AudioDecoder decoder;
    private AudioEncoder encoder;
    private boolean flushPending = false;
    /**
     * Set in the encoder callback and read inside runnables posted to mainHandler.
     */
    private volatile boolean writeFailed = false;
}
