/*
 * Decodes the audio track of an extractor, mixes it with a background track that is first
 * resampled into a temp file, and feeds the result to an AAC encoder, reporting through a compose
 * listener. Callers construct the processor, optionally set the listener and volumes, then call
 * prepare and start; stop acts only while running. Decoding drives everything else: the first
 * decoded buffer or format change prepares and starts the resampler, and when resampling ends
 * (with success or error) the encoder is created and the resampled file is opened. Each later
 * decoded buffer is converted to the encoder's channel count, mixed with the next chunk of looping
 * background audio, and queued to the encoder. Progress runs 0 to 0.5 during resampling and 0.5
 * upward during encoding.
 */
package com.garbeto.media.shortvideo.transcode;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.util.Log;

import com.garbeto.media.config.AudioConfig;
import com.garbeto.media.nier.mediacodec.CodecFactory;
import com.garbeto.media.nier.mediacodec.CodecWrapper;
import com.garbeto.media.nier.util.MediaUtils;
import com.garbeto.media.shortvideo.audio.AudioEncodeCallback;
import com.garbeto.media.shortvideo.audio.AudioEncoder;
import com.garbeto.media.shortvideo.audio.AudioSpeedCallback;
import com.garbeto.media.shortvideo.pipeline.AudioFrameInfo;
import com.garbeto.media.shortvideo.transcode.audio.AudioDecoder;
import com.garbeto.media.util.FileUtils;
import com.garbeto.media.util.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * 音频混音器，能够将音频按照参数配置混成一段音频。
 */
@TargetApi(18)
public class AudioProcessor {

    private MediaExtractor extractor;
    private AudioFrameInfo bgMusic;
    private long duration;
    private Context context;
    private AudioComposer.ComposeListener listener;
    private float sourceVolume = 1.0F;
    private float bgMusicVolume = 1.0F;
    /**
     * These once-only flags let the decode callbacks call prepare and start on every buffer while
     * the setup itself runs only the first time.
     */
    private boolean mixerReady = false;
    private boolean mixerStarted = false;
    private boolean encoderReady = false;
    private boolean encoderStarted = false;
    /**
     * This is the channel count decoded PCM is converted to before mixing. It stays 1 until
     * prepareEncoder reads the count from the AAC target format.
     */
    private int encoderChannels = 1;
    /**
     * INIT after construction, PREPARED or ERROR after prepare, RUNNING after start, and INTERRUPT
     * or FINISHED when the encoder ends. Later steps skip their work once ERROR is set.
     */
    private AudioComposer.ComposeState state;
    private MediaFormat sourceFormat;
    private MediaFormat targetFormat;
    /**
     * These start with the source track's values and are overwritten when the decoder reports a
     * format change. The resampler output and the encoder config are both built from them.
     */
    private int sampleRate;
    private int channelCount;
    private CodecWrapper decodeCodec;
    private CodecWrapper encodeCodec;
    /**
     * Reads the resampled background file and is reopened at its start on end of file, so the
     * background loops for as long as the source runs.
     */
    private FileInputStream mixedInput;
    private String tempPath;
    private AudioEncoder encoder;
    private AudioDecoder decoder;
    private AudioDecodeResampler mixer;

    /**
     * Only stores the inputs; no codec, file or thread is touched until prepare and start.
     */
    public AudioProcessor(Context context, MediaExtractor extractor, AudioFrameInfo bgMusic, long duration) {
        this.context = context;
        this.extractor = extractor;
        this.bgMusic = bgMusic;
        this.duration = duration;
        state = AudioComposer.ComposeState.INIT;
    }

    /**
     * 设置监听事件。
     */
    public void setListener(AudioComposer.ComposeListener listener) {
        this.listener = listener;
    }

    /**
     * 设置混合音频时的原始音频音量和背景音乐音量。
     */
    public void setVolume(float sourceVolume, float bgMusicVolume) {
        this.sourceVolume = sourceVolume;
        this.bgMusicVolume = bgMusicVolume;
    }

    /**
     * 准备音频重采样和混合过程
     */
    public void prepare() {
        Logger.debug("AudioProcessor", "Prepare.");
        // Only the decoder is built here; the resampler and encoder are set up lazily from the
        // decode and resample callbacks.
        prepareAudioDecoder();
    }

    /**
     * 检测MediaExtractor并初始化音频解码器。
     */
    private void prepareAudioDecoder() {
        int audioTrackIndex = -1;
        try {
            audioTrackIndex = MediaUtils.selectAudioTrack(extractor);
        } catch (Exception e) {
            Logger.error("AudioProcessor", Log.getStackTraceString(e));
        }
        // -1 means no usable audio track, both when the lookup finds none and when it throws.
        if (audioTrackIndex == -1) {
            Logger.debug("AudioProcessor", "prepareAudioDecoder fail, no track");
            state = AudioComposer.ComposeState.ERROR;
        } else {
            sourceFormat = extractor.getTrackFormat(audioTrackIndex);
            sampleRate = sourceFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            channelCount = sourceFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            try {
                decodeCodec = CodecFactory.createDecoder(sourceFormat);
                state = AudioComposer.ComposeState.PREPARED;
            } catch (Exception e) {
                Logger.error("AudioProcessor", Log.getStackTraceString(e));
                // Releases a decoder that was created before the failure, and marks the processor
                // ERROR so that start does nothing.
                if (null != decodeCodec) {
                    decodeCodec.release();
                }
                Logger.debug("AudioProcessor", "prepareAudioDecoder fail, can not init audio decode MediaCodec");
                state = AudioComposer.ComposeState.ERROR;
            }
        }
    }

    /**
     * 检测音频重采样媒体信息，并准备混合工具所需要的混合成分文件。
     */
    private void prepareMixer() {
        // A null bgMusic sets ERROR, which also blocks prepareEncoder; an earlier ERROR leaves the
        // resampler unset.
        if (!mixerReady) {
            if (null == bgMusic) {
                state = AudioComposer.ComposeState.ERROR;
            } else if (state != AudioComposer.ComposeState.ERROR) {
                File tempAudioFile = FileUtils.getOutputDir(context);
                if (tempAudioFile != null) {
                    tempPath = tempAudioFile.getAbsolutePath();
                    // The resampler targets the source's channel count and sample rate, so its
                    // output lines up sample for sample with the decoded PCM being mixed.
                    mixer = new AudioDecodeResampler(bgMusic.path, tempPath,
                            channelCount, sampleRate, bgMusic.startTimeUs, bgMusic.durationUs);
                    mixer.setListener(mixerListener);
                    mixer.prepare();
                    if (!mixer.isPrepared()) {
                        state = AudioComposer.ComposeState.ERROR;
                    } else {
                        mixerReady = true;
                    }
                } else {
                    state = AudioComposer.ComposeState.ERROR;
                }
            }
        }
    }

    /**
     * 检测编码所需要的媒体信息，初始化音频编码器。
     */
    private void prepareEncoder() {
        if (!encoderReady) {
            if (state != AudioComposer.ComposeState.ERROR) {
                // The encoder is configured from the current sampleRate and channelCount, which
                // may already reflect a decoder format change.
                AudioConfig audioConfig = MediaUtils.createAudioConfig(sampleRate, channelCount);
                targetFormat = MediaUtils.createAacFormat(audioConfig);
                try {
                    encodeCodec = CodecFactory.createEncoder(audioConfig);
                    // Decoded PCM is converted to this channel count in onBuffer before mixing and
                    // encoding.
                    encoderChannels = targetFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                    encoderReady = true;
                } catch (Exception e) {
                    Logger.error("AudioProcessor", Log.getStackTraceString(e));
                    if (null != encodeCodec) {
                        encodeCodec.release();
                    }
                    Logger.debug("AudioProcessor", "prepareEncoder fail, can not init encode MediaCodec");
                    state = AudioComposer.ComposeState.ERROR;
                }
            }
        }
    }

    /**
     * 开始处理音频
     */
    public void start() {
        Logger.debug("AudioProcessor", "Start. mDuration=" + duration + ", mBgMusic.startTime="
                + bgMusic.startTimeUs + ", mBgMusic.endTime=" + bgMusic.durationUs);
        // start proceeds only from PREPARED; otherwise it just logs and leaves state as it is.
        if (state != AudioComposer.ComposeState.PREPARED) {
            Logger.debug("AudioProcessor", "Composer haven't prepared before.");
        } else {
            startDecode();
            state = AudioComposer.ComposeState.RUNNING;
        }
    }

    /**
     * 主动停止混音。
     */
    public void stop() {
        // stop has an effect only while RUNNING; once FINISHED or INTERRUPT it does nothing.
        if (state == AudioComposer.ComposeState.RUNNING) {
            Logger.debug("AudioProcessor", "Audio compose stop.");

            if (null != mixer) {
                mixer.release();
            }

            if (null != decoder) {
                decoder.stop();
            }

            if (null != encoder) {
                encoder.stop(true);
            }
        }
    }

    /**
     * 开始解码音频数据。
     */
    private void startDecode() {
        decoder = new AudioDecoder(decodeCodec, extractor);
        decoder.setListener(decodeListener);
        // The range ends at duration*1000, the same scale the encode progress later divides
        // presentation times by.
        decoder.addTimeRange(0L, duration * 1000L);
        decoder.setRangeEnabled(true);
        decoder.start();
    }

    /**
     * 开始重采样背景音乐。
     */
    private void startMixer() {
        // Runs once, and only after prepareMixer has created the resampler.
        if (!mixerStarted && mixer != null) {
            mixer.start();
            mixerStarted = true;
        }
    }

    /**
     * 开始编码PCM到目标AAC格式。
     */
    private void startEncode() {
        if (!encoderStarted && encoderReady) {
            encoder = new AudioEncoder(encodeCodec, targetFormat);
            encoder.setCallback(encodeListener);
            try {
                // The resampled file is opened only if it holds data. Otherwise mixedInput stays
                // null and onBuffer encodes the source audio alone.
                File mixedAudioFile = new File(tempPath);
                if (mixedAudioFile.length() > 0) {
                    mixedInput = new FileInputStream(mixedAudioFile);
                }
            } catch (FileNotFoundException e) {
                Logger.error("AudioProcessor", Log.getStackTraceString(e));
                if (mixedInput != null) {
                    try {
                        mixedInput.close();
                    } catch (IOException e1) {
                    }
                }
            }
            // The encoder starts whether or not the background file could be opened.
            encoder.start();
            encoderStarted = true;
        }
    }

    /**
     * 释放解码混音工具。
     */
    private void releaseMixer() {
        if (mixer != null) {
            // This only pauses the resampler; the resampler is released in stop.
            mixer.pause();
        }
    }

    /**
     * Resample progress is halved so that it fills 0 to 0.5 of the overall progress. Finish and
     * error both go on to the encoder, and mixing then depends only on whether the temp file has
     * data.
     */
    private AudioDecodeResampler.ResampleListener mixerListener = new AudioDecodeResampler.ResampleListener() {
        @Override
        public void onProgress(float progress) {
            Logger.debug("AudioProcessor", "resample progress:" + progress);
            if (listener != null) {
                listener.onProgress(progress / 2f);
            }
        }

        @Override
        public void onFinished() {
            Logger.debug("AudioProcessor", "resample finished.");
            prepareEncoder();
            startEncode();
        }

        @Override
        public void onError() {
            Logger.error("AudioProcessor", "resample error.");
            prepareEncoder();
            startEncode();
        }
    };

    private AudioSpeedCallback decodeListener = new AudioSpeedCallback() {

        // Presentation time of the last decoded buffer, reused for the end-of-stream buffer in
        // onEnd.
        private long lastPts;

        @Override
        public void onBuffer(ByteBuffer byteBuffer, MediaCodec.BufferInfo bufferInfo) {
            // After the first call, prepareMixer and startMixer return without doing anything, but
            // the pause call still runs on every buffer.
            prepareMixer();

            startMixer();

            releaseMixer();

            //处理原始音轨PCM数据。
            byteBuffer.position(bufferInfo.offset);
            byteBuffer.limit(bufferInfo.offset + bufferInfo.size);
            byte[] originAudioBytes = new byte[bufferInfo.size];
            byteBuffer.get(originAudioBytes);

            // Both widths are 16 bits, so only the channel count changes. For example, a 4096-byte
            // stereo buffer becomes 2048 bytes for a mono encoder.
            byte[] encodingBytes = AudioConverter.convertFormat(originAudioBytes, channelCount, 16,
                    encoderChannels, 16);

            byte[] mixByte = null;
            int readLen = 0;
            // The background chunk is sized to the converted source chunk, so each source buffer
            // is mixed with an equal length of background.
            byte[] mixBytes = new byte[encodingBytes.length];
            try {
                if (mixedInput != null) {
                    do {
                        int read = mixedInput.read(mixBytes, readLen, mixBytes.length - readLen);
                        // At end of file the stream is closed and reopened from the start. If the
                        // file is then empty or missing, the next read on the closed stream fails,
                        // and the catch below ends the loop.
                        if (read == -1) {
                            //循环播放背景音乐。
                            mixedInput.close();
                            File mixAudioFile = new File(tempPath);
                            long length = mixAudioFile.length();
                            if (length > 0) {
                                mixedInput = new FileInputStream(mixAudioFile);
                            }
                        } else {
                            readLen += read;
                        }
                    } while (readLen < mixBytes.length);
                }

            } catch (IOException e) {
                Logger.error("AudioProcessor", Log.getStackTraceString(e));
            }

            // readLen falls short of the buffer length only when reading failed partway. In that
            // case mixAudio copies the source bytes past readLen unmixed.
            if (readLen > 0) {
                mixByte = AudioConverter.mixAudio(encodingBytes, mixBytes, encodingBytes.length,
                        readLen, sourceVolume, bgMusicVolume);
            } else {
                mixByte = encodingBytes;
            }

            ByteBuffer inputBuffer = ByteBuffer.allocate(mixByte.length);
            inputBuffer.position(0);
            inputBuffer.limit(mixByte.length);
            inputBuffer.put(mixByte);
            // flip sets the position back to 0 and the limit to the mixed length, so the encoder
            // reads the whole buffer.
            inputBuffer.flip();

            MediaCodec.BufferInfo outputBufferInfo = new MediaCodec.BufferInfo();
            // Keeps the decoder's timestamp and flags, with offset 0 and the length of the mixed
            // data.
            outputBufferInfo.set(0, mixByte.length, bufferInfo.presentationTimeUs, bufferInfo.flags);
            lastPts = bufferInfo.presentationTimeUs;
            // The encoder exists only after resampling ends, so buffers decoded before then are
            // not queued.
            if (encoder != null) {
                encoder.queueInput(inputBuffer, outputBufferInfo);
            }
        }

        @Override
        public void onEnd(boolean isInterrupt) {
            Logger.debug("AudioProcessor", "audio decode finished.");

            // A single zero byte flagged END_OF_STREAM at the last decoded timestamp marks the end
            // of the input for the encoder.
            final ByteBuffer byteBuffer = ByteBuffer.allocate(1);
            byteBuffer.position(0);
            byte b = 0;
            byteBuffer.put(b);
            byteBuffer.flip();
            MediaCodec.BufferInfo endBufferInfo = new MediaCodec.BufferInfo();
            endBufferInfo.set(0, 1, lastPts, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            if (encoder != null) {
                encoder.queueInput(byteBuffer, endBufferInfo);
            }
        }

        @Override
        public void onFormatChanged(MediaFormat mediaFormat) {
            // Updating these before the resampler is first prepared makes it target the decoder's
            // actual output format rather than the track's declared one.
            sampleRate = mediaFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            channelCount = mediaFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            Logger.debug("AudioProcessor", "audio format changed:mAudioSampleRate="
                    + sampleRate + ", mAudioChannelCount=" + channelCount);
            prepareMixer();
            startMixer();
            releaseMixer();
        }
    };

    private AudioEncodeCallback encodeListener = new AudioEncodeCallback() {

        // Last timestamp passed to the listener, used to keep the output timestamps increasing.
        private long lastPts;

        @Override
        public void onBuffer(ByteBuffer data, MediaCodec.BufferInfo bufferInfo) {
            // Without a listener, nothing is reported and lastPts is not updated.
            if (listener != null) {
                // A timestamp earlier than the previous one is replaced by the previous one plus
                // 10. For example, 1000 arriving after 1200 becomes 1210.
                if (bufferInfo.presentationTimeUs < lastPts) {
                    bufferInfo.presentationTimeUs = lastPts + 10;
                }

                lastPts = bufferInfo.presentationTimeUs;
                listener.onDataEncoded(data, bufferInfo);

                // Encoding fills the upper half of progress. With duration 10000 and a timestamp
                // of 5,000,000, the result is 5e6 / 2e7 + 0.5 = 0.75.
                float progress = (float) bufferInfo.presentationTimeUs
                        / (duration * 2000L) + 0.5f;

                Logger.debug("AudioProcessor", "onAudioEncode progress:" + progress);

                listener.onProgress(progress);
            }
        }

        @Override
        public void onEnd(boolean isInterrupt) {
            // The final state records whether the encoder ended by interruption or normally,
            // before the listener is told.
            if (isInterrupt) {
                state = AudioComposer.ComposeState.INTERRUPT;
            } else {
                state = AudioComposer.ComposeState.FINISHED;
            }

            if (listener != null) {
                listener.onFinished(isInterrupt);
            }

            Logger.debug("AudioProcessor", "compose encode finished.");
        }

        @Override
        public void onFormatChanged(MediaFormat mediaFormat) {
            Logger.debug("AudioProcessor", "compose encode onAudioFormatChange format:" + mediaFormat);
            if (listener != null) {
                listener.onFormatChanged(mediaFormat);
            }
        }
    };
}
