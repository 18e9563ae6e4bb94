/*
 * Produces the audio for one or more time ranges of a source track, either by passing compressed
 * samples straight through or by decoding and re-encoding them. After setTimeRanges (or
 * addTimeRange) and setListener, start picks the path. With no slowdown and no forced re-encode, a
 * SampleReader thread reads samples from the extractor and hands them to the listener. Otherwise
 * an AudioDecoder feeds PCM to decodeCallback, which lazily builds an AudioEncoder; encodeCallback
 * forwards that encoder's output to the same listener. On either path the listener sees a format,
 * then buffers, then a finish signal.
 */
package com.garbeto.media.shortvideo.transcode.audio;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Build;
import android.util.Log;

import com.garbeto.media.config.AudioConfig;
import com.garbeto.media.nier.mediacodec.CodecFactory;
import com.garbeto.media.nier.mediacodec.CodecWrapper;
import com.garbeto.media.nier.util.MediaUtils;
import com.garbeto.media.shortvideo.audio.AudioEncodeCallback;
import com.garbeto.media.shortvideo.audio.AudioEncoder;
import com.garbeto.media.shortvideo.audio.AudioSpeedCallback;
import com.garbeto.media.shortvideo.transcode.AudioConverter;
import com.garbeto.media.util.Logger;

import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * 根据不同的|startUs|和|endUs|，来获取某段音频的数据
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class AudioTransformer {
    private static final String TAG = "AudioTransformer";
    private MediaExtractor extractor;
    private MediaFormat trackFormat;
    /**
     * These are read from the track in prepareDecoder and then overwritten by the decoder's
     * reported format. They size the encoder, so they must be set before prepareEncoder runs.
     */
    private int channelCount, sampleRate;
    /**
     * 区间音频裁剪
     */
    private SampleReader reader;
    private ArrayList<TimeRange> timeRanges;
    private AudioListener listener;
    /**
     * Only setSpeed sets this, for speeds below 0.9, and nothing clears it. It sends start down
     * the decode path and makes onBuffer rescale the PCM.
     */
    private boolean needsTempo = false;
    private boolean forceReencode = false;  //是否强制重新编码
    /**
     * Set on failure by prepareDecoder or prepareEncoder, and read only by startDecoder.
     */
    private boolean decodeFailed = false;
    private CodecWrapper decodeCodec, encodeCodec;
    private MediaFormat encoderFormat;
    private AudioDecoder decoder;
    private AudioEncoder encoder;
    /**
     * encoderReady means encodeCodec exists, and encoderStarted means the AudioEncoder was built
     * and started. Both only go from false to true, so each step happens at most once.
     */
    private boolean encoderReady = false, encoderStarted = false;
    private float speed = 1.0f;
    private AudioSpeedCallback decodeCallback = new AudioSpeedCallback() {
        @Override
        public void onBuffer(ByteBuffer buffer, MediaCodec.BufferInfo bufferInfo) {
            // Both calls do nothing once their work is done, so calling them per buffer only
            // matters if data arrives before a format change. If codec creation failed, encoder
            // stays null, this buffer is dropped and the next buffer retries creation.
            prepareEncoder();
            startEncoder();
            if (encoder == null) {
                return;
            }

            // Only the valid region, offset to offset+size, is copied out, so the encoder gets its
            // own array instead of the decoder's buffer.
            buffer.position(bufferInfo.offset);
            buffer.limit(bufferInfo.offset + bufferInfo.size);
            byte[] buff = new byte[bufferInfo.size];
            buffer.get(buff);
            if(needsTempo) {
                // When slowed down, the PCM goes through AudioConverter.scaleVolume with the
                // speed. The new buffer and BufferInfo below are sized from the returned array,
                // not from the decoder's size.
                buff = AudioConverter.scaleVolume(buff, buff.length, speed);
            }
            ByteBuffer byteBuffer = ByteBuffer.allocate(buff.length);
            byteBuffer.position(0);
            byteBuffer.limit(buff.length);
            byteBuffer.put(buff);
            byteBuffer.flip();
            // A fresh BufferInfo with offset 0 matches the new buffer while keeping the decoder's
            // timestamp and flags, so flags such as end of stream reach the encoder.
            MediaCodec.BufferInfo mBufferInfo = new MediaCodec.BufferInfo();
            mBufferInfo.set(0, buff.length, bufferInfo.presentationTimeUs, bufferInfo.flags);
            encoder.queueInput(byteBuffer, mBufferInfo);
        }

        @Override
        public void onEnd(boolean cancelled) {
            Logger.debug(TAG, "audio decode finished.");
        }

        @Override
        public void onFormatChanged(MediaFormat newFormat) {
            Logger.debug(TAG, "on decode format change=" + newFormat);
            // The decoder's reported format overrides the values read from the track. If the
            // encoder was already created, these new values no longer affect it.
            channelCount = newFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            sampleRate = newFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            prepareEncoder();
            startEncoder();
        }
    };
    /**
     * Forwards encoder output, format and end to the listener unchanged; on the decode path this
     * is where the finish is reported.
     */
    private AudioEncodeCallback encodeCallback = new AudioEncodeCallback() {
        @Override
        public void onBuffer(ByteBuffer buffer, MediaCodec.BufferInfo bufferInfo) {
            if (listener != null) {
                listener.onBuffer(buffer, bufferInfo);
            }
        }

        @Override
        public void onEnd(boolean cancelled) {
            Logger.debug(TAG, "audio encode finished.");
            if (listener != null) {
                listener.onFinish(cancelled);
            }
        }

        @Override
        public void onFormatChanged(MediaFormat newFormat) {
            Logger.debug(TAG, "on encode format change=" + newFormat);
            if (listener != null) {
                listener.onFormat(newFormat);
            }
        }
    };

    public AudioTransformer(MediaExtractor extractor, MediaFormat trackFormat) {
        this.extractor = extractor;
        this.trackFormat = trackFormat;
    }

    /**
     * Replaces any earlier ranges with this single range instead of appending, and rebuilds the
     * SampleReader.
     */
    public void addTimeRange(long startUs, long endUs) {
        ArrayList<TimeRange> timeRanges = new ArrayList<>();
        timeRanges.add(new TimeRange(startUs, endUs));
        setTimeRanges(timeRanges);
    }

    /**
     * Must be called before setListener, start and cancel, which all use reader. The same list is
     * shared with the reader and, on the decode path, with the AudioDecoder.
     */
    public void setTimeRanges(ArrayList<TimeRange> timeRanges) {
        this.timeRanges = timeRanges;
        reader = new SampleReader(extractor, this.trackFormat, this.timeRanges);
    }

    public void setListener(AudioListener listener) {
        this.listener = listener;
        reader.setListener(listener);
    }

    /**
     * A speed of 0.9 or more leaves needsTempo unchanged. For example, 0.5 turns on the decode
     * path, while 1.0 alone keeps passthrough.
     */
    public void setSpeed(float speed) {
        this.speed = speed;
        if (this.speed < 0.9f) {
            needsTempo = true;
        }
    }

    public void setForceReencode(boolean forceReencode) {
        this.forceReencode = forceReencode;
    }

    /**
     * Passthrough starts the SampleReader thread, and a Java Thread can be started only once, so
     * start cannot be repeated on that path. Otherwise the decoder codec is created here and
     * handed to an AudioDecoder.
     */
    public void start() {
        if (!needsTempo && !forceReencode) {
            reader.start();
        } else {
            prepareDecoder();
            startDecoder();
        }
    }

    /**
     * Failures here only set decodeFailed, which makes startDecoder report onFinish instead of decoding.
     */
    private void prepareDecoder() {
        /**
         * 根据trackFormat重新创建对应的解码器
         */
        int trackIndex;
        try {
            // The audio track is chosen again from the extractor, so the constructor's trackFormat
            // is replaced by the selected track's format; -1 means no audio track was found.
            trackIndex = MediaUtils.selectAudioTrack(extractor);
        } catch (Exception e) {
            Logger.error(TAG, Log.getStackTraceString(e));
            decodeFailed = true;
            return;
        }
        if (trackIndex == -1) {
            Logger.debug(TAG, "prepareDecoder fail, no track");
            decodeFailed = true;
            return;
        }
        trackFormat = extractor.getTrackFormat(trackIndex);
        channelCount = trackFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
        sampleRate = trackFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);

        try {
            decodeCodec = CodecFactory.createDecoder(trackFormat);
        } catch (Exception e) {
            Logger.error(TAG, Log.getStackTraceString(e));
            if (decodeCodec != null) {
                decodeCodec.release();
            }
            Logger.debug(TAG, "prepareDecoder fail, can not init audio decode MediaCodec");
            decodeFailed = true;
            return;
        }
    }

    /**
     * The format is built from the current sampleRate and channelCount. On failure encoderReady
     * stays false, so the next decoded buffer tries again.
     */
    private void prepareEncoder() {
        if (!encoderReady) {
            AudioConfig audioConfig = MediaUtils.createAudioConfig(sampleRate, channelCount);
            encoderFormat = MediaUtils.createAacFormat(audioConfig);
            try {
                encodeCodec = CodecFactory.createEncoder(audioConfig);
                encoderReady = true;
            } catch (Exception e) {
                Logger.error(TAG, Log.getStackTraceString(e));
                if (encodeCodec != null) {
                    encodeCodec.release();
                }
                Logger.debug(TAG, "prepareEncoder fail, can not init encode MediaCodec");
                decodeFailed = true;
                return;
            }
        }
    }

    private void startDecoder() {
        if (!decodeFailed) {
            decoder = new AudioDecoder(decodeCodec, extractor);
            decoder.setListener(decodeCallback);
            decoder.setTimeRanges(timeRanges);
            decoder.setCancelled(false);
            decoder.start();
        } else if (listener != null) {
            listener.onFinish(false);
        }
    }

    /**
     * Requires a successful prepareEncoder. encoderStarted keeps this to a single AudioEncoder
     * even though every decoded buffer calls it.
     */
    private void startEncoder() {
        if (!encoderStarted && encoderReady) {
            encoder = new AudioEncoder(encodeCodec, encoderFormat);
            encoder.setCallback(encodeCallback);
            encoder.start();
            encoderStarted = true;
        }
    }

    /**
     * Only sets flags: the reader stops after its current sample and reports onFinish(true), and
     * the decoder handles its own flag. reader is null until a range is set.
     */
    public void cancel() {
        reader.setCancelled(true);
        if (decoder != null) {
            decoder.setCancelled(true);
        }
    }

    /**
     * On the passthrough path, copies each range's compressed samples to the listener on its own
     * thread, without decoding them.
     */
    private static class SampleReader extends Thread {
        private MediaExtractor extractor;
        private MediaFormat format;
        private ArrayList<TimeRange> ranges;
        /**
         * This BufferInfo is reused for every sample, as is each range's read buffer, so a
         * listener must copy what it keeps before onBuffer returns.
         */
        private MediaCodec.BufferInfo bufferInfo;
        private AudioListener listener;
        private boolean cancelled;

        SampleReader(MediaExtractor extractor, MediaFormat format, ArrayList<TimeRange> ranges) {
            this.extractor = extractor;
            this.format = format;
            this.ranges = ranges;
            this.bufferInfo = new MediaCodec.BufferInfo();
        }

        void setCancelled(boolean cancelled) {
            this.cancelled = cancelled;
        }

        void setListener(AudioListener listener) {
            this.listener = listener;
        }

        @Override
        public void run() {
            // The original track format is sent first because samples are passed on unchanged.
            if (listener != null) {
                listener.onFormat(format);
            }

            // Each later range is shifted back by the sum of all gaps before it. With ranges
            // 0–2 s and 5–7 s the second gets an offset of 3 s, so a sample at 5 s is emitted at 2
            // s. The first range keeps its original times.
            long lastEnd = 0, timeOffset = 0;
            boolean finished;
            // With an empty list the loop does nothing, so onFinish is never called.
            for (int i = 0; i < ranges.size(); i++) {
                TimeRange range = ranges.get(i);
                long start = range.start;
                long end = range.end;
                if (i == 0) {
                    timeOffset = 0;
                } else {
                    // Offsets accumulate. With ranges 0–2 s, 5–7 s and 10–12 s, the third range
                    // gets 3 + 3 = 6 s, so a sample at 10 s is emitted at 4 s.
                    timeOffset += start - lastEnd;
                }
                finished = readRange(start, end, i == ranges.size() - 1, timeOffset);
                if (finished) {
                    break;
                }
                lastEnd = end;
            }
        }

        /**
         * 将extractor的时间戳拨到执行的本次startUs
         *
         * @param startUs  指定区间的startUs
         * @param endUs    指定区间的endUs
         * @param isLast   是不是最后要读的一段
         * @param timeJump 从时间戳中减去的偏移量
         * @return 是否已结束全部读取
         */
        private boolean readRange(long startUs, long endUs, boolean isLast, long timeJump) {
            // Now Drive thru Data until we reach our end point
            extractor.seekTo(startUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            // A 5 KB buffer, allocated once per range, holds one compressed sample at a time.
            ByteBuffer readBuffer = ByteBuffer.allocate(5 * 1024);
            boolean finished;
            long sampleTime;
            // The end test runs after emitting, so the first sample past endUs is also emitted
            // before the loop stops.
            do {
                int size = extractor.readSampleData(readBuffer, 0);
                sampleTime = extractor.getSampleTime();
                bufferInfo.size = size;
                bufferInfo.offset = 0;
                bufferInfo.presentationTimeUs = sampleTime;
                // Samples between the preceding sync point and startUs are read but not emitted.
                if (listener != null && sampleTime >= startUs) {
                    bufferInfo.presentationTimeUs = sampleTime - timeJump;
                    listener.onBuffer(readBuffer, bufferInfo);
                }
                // Running out of samples or being cancelled ends all remaining ranges, which is
                // why this returns true and run stops looping.
                finished = !extractor.advance() || cancelled;
                if (finished) {
                    if (listener != null) {
                        listener.onFinish(cancelled);
                    }
                    return true;
                }
            } while (sampleTime <= endUs);

            // Only the last range reports onFinish here. Earlier ranges return false, so run seeks
            // to the next range.
            if (isLast) {
                if (listener != null) {
                    listener.onFinish(cancelled);
                }
                return true;
            }
            return false;
        }
    }

    /**
     * Receives either raw track samples or encoded output, depending on the path start picks.
     */
    public interface AudioListener {
        void onFormat(MediaFormat newFormat);
        void onBuffer(ByteBuffer buffer, MediaCodec.BufferInfo bufferInfo);
        void onFinish(boolean cancelled);
    }
}
