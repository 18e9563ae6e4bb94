/*
 * Encodes PCM audio with one codec, using two threads that share the CodecWrapper. queueInput cuts
 * each caller buffer into pieces no larger than the format's KEY_MAX_INPUT_SIZE and puts them on
 * an unbounded blocking queue. The input thread takes one piece for each free codec input buffer
 * and copies it in. The output thread passes encoded buffers to the AudioEncodeCallback; on the
 * end-of-stream buffer it reports the end, then stops and releases the codec itself. stop only
 * waits for both threads, and they end once an end-of-stream sample has gone through the codec, so
 * that sample must be queued before stop.
 */
package com.garbeto.media.shortvideo.audio;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;

import com.garbeto.media.nier.mediacodec.CodecWrapper;
import com.garbeto.media.shortvideo.sample.EncodedSample;
import com.garbeto.media.util.Logger;

import java.nio.ByteBuffer;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 音频编码类。
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class AudioEncoder {

    private LinkedBlockingQueue<EncodedSample> inputQueue;
    private EncoderInputThread inputThread;
    private EncoderOutputThread outputThread;
    private CodecWrapper codec;
    private int maxInputSize;

    public AudioEncoder(CodecWrapper codec, MediaFormat format) {
        this.codec = codec;
        this.inputQueue = new LinkedBlockingQueue<>();
        this.inputThread = new EncoderInputThread(codec, inputQueue);
        this.outputThread = new EncoderOutputThread(codec);
        // MediaFormat.getInteger throws when the key is absent, so the format must carry
        // KEY_MAX_INPUT_SIZE.
        this.maxInputSize = format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE);
    }

    public void start() {
        // The codec is started before either thread because each thread fetches the codec's buffer
        // arrays as its first step.
        this.codec.start();//启动MediaCodec编码器
        this.inputThread.start();
        this.outputThread.start();
    }

    /**
     * Set this before start so the first format change and buffers reach the callback; with no
     * callback, output buffers are released unseen.
     */
    public void setCallback(AudioEncodeCallback callback) {
        this.outputThread.setCallback(callback);
    }

    /**
     * 停止音频编码器
     */
    public void stop(boolean success) {
        // The flag only becomes the argument of onEnd; it neither ends the threads nor sends
        // end-of-stream, so without a queued end-of-stream sample the joins below keep waiting.
        outputThread.setEosFlag(success);
        try {
            inputThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        Logger.debug("AudioEncoder", "InputThread joined.");
        try {
            // When this returns, the output thread has already stopped and released the codec.
            outputThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        Logger.debug("AudioEncoder", "OutputThread joined.");
    }

    /**
     * Splits offset..offset+size into pieces of at most maxInputSize: with size 10000 and
     * maxInputSize 4096 it queues 4096, 4096 and 1808 bytes at offsets +0, +4096 and +8192. Each
     * piece keeps the original timestamp and flags, and a size of 0 still queues one empty piece,
     * which can carry a bare end-of-stream flag.
     */
    public void queueInput(ByteBuffer pcmBuffer, MediaCodec.BufferInfo pcmBufferInfo) {
        int remaining = pcmBufferInfo.size;
        int offset = pcmBufferInfo.offset;
        while (true) {
            int bytesRead;
            if (remaining > maxInputSize) {
                Logger.debug("AudioEncoder", "Max min buffer size reached.");
                bytesRead = maxInputSize;
            } else {
                bytesRead = remaining;
            }
            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
            bufferInfo.set(offset, bytesRead, pcmBufferInfo.presentationTimeUs, pcmBufferInfo.flags);
            EncodedSample encodedSample = EncodedSample.fromBuffer(pcmBuffer, bufferInfo);
            try {
                // The queue has no capacity bound, so put does not wait for space; if put is
                // interrupted, this piece is skipped and the loop goes on.
                inputQueue.put(encodedSample);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            offset += bytesRead;
            remaining -= bytesRead;

            if (remaining <= 0) {
                break;
            }
        }
    }

    /**
     * 音频编码输出线程。
     */
    private static class EncoderOutputThread extends Thread {

        private CodecWrapper codec;
        private AudioEncodeCallback callback;
        /**
         * One BufferInfo is reused for every dequeue, so a callback must copy what it needs before
         * returning.
         */
        private MediaCodec.BufferInfo bufferInfo;
        /**
         * volatile because stop() writes it from the caller's thread while this thread reads it at
         * end-of-stream.
         */
        private volatile boolean eosFlag;//发送结束标识

        EncoderOutputThread(CodecWrapper codec) {
            this.codec = codec;
            this.bufferInfo = new MediaCodec.BufferInfo();
        }

        void setEosFlag(boolean eosFlag) {
            this.eosFlag = eosFlag;
        }

        void setCallback(AudioEncodeCallback callback) {
            this.callback = callback;
        }

        @Override
        public void run() {
            // Indices from dequeueOutputBuffer refer to the latest array, which is refetched on
            // INFO_OUTPUT_BUFFERS_CHANGED.
            ByteBuffer[] outputBuffers = codec.getOutputBuffers();
            while (true) {
                // Waits at most 12000 µs (12 ms); a timeout or any other unhandled negative result
                // just loops again.
                int index = codec.dequeueOutputBuffer(bufferInfo, 12000);
                if (index >= 0) {
                    // Codec-specific config data is given back to the codec without reaching the
                    // callback.
                    if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                        codec.releaseOutputBuffer(index, false);
                    } else {
                        ByteBuffer outputBuffer = outputBuffers[index];
                        if (callback != null) {
                            // The buffer returns to the codec right after this call, so the
                            // callback must consume or copy its bytes before returning.
                            callback.onBuffer(outputBuffer, bufferInfo);
                        }
                        codec.releaseOutputBuffer(index, false);
                        // End-of-stream is checked only after this buffer, which may be an empty
                        // final one, has been delivered.
                        if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                            if (callback != null) {
                                callback.onEnd(eosFlag);
                            }
                            // This thread tears down the codec; AudioEncoder.stop only waits for
                            // it.
                            codec.stop();
                            codec.release();
                            Logger.debug("AudioEncoder", "encode output eos.");
                            return;
                        }
                    }
                } else if (index == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    outputBuffers = codec.getOutputBuffers();
                } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    // The codec's new output format is passed to the callback, and dropped when
                    // there is none.
                    MediaFormat format = codec.getOutputFormat();
                    if (callback != null) {
                        callback.onFormatChanged(format);
                    }
                }
            }
        }
    }

    /**
     * 音频编码输入线程。
     */
    private static class EncoderInputThread extends Thread {

        private CodecWrapper codec;
        private LinkedBlockingQueue<EncodedSample> inputQueue;

        EncoderInputThread(CodecWrapper codec, LinkedBlockingQueue<EncodedSample> inputQueue) {
            this.codec = codec;
            this.inputQueue = inputQueue;
        }

        @Override
        public void run() {
            // Fetched once after the codec has started; this thread never refreshes the array.
            ByteBuffer[] inputBuffers = codec.getInputBuffers();
            while (true) {
                // A free codec buffer is claimed first and the thread then blocks on the queue, so
                // while it waits for data it holds one input buffer.
                int index = codec.dequeueInputBuffer(12000L);
                if (index >= 0) {
                    EncodedSample sample = null;
                    try {
                        sample = inputQueue.take();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // take() leaves sample null only when interrupted; the thread then closes the
                    // stream with an empty end-of-stream buffer.
                    if (sample == null) {
                        Logger.debug("AudioEncoder", "encode input audioData is null.");
                        codec.queueInputBuffer(index, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        break;
                    }
                    MediaCodec.BufferInfo info = sample.info;
                    // The duplicate can be positioned without touching the position and limit of
                    // the sample's own buffer.
                    ByteBuffer buffer = sample.buffer.duplicate();
                    ByteBuffer inputBuffer = inputBuffers[index];// get empty buffer
                    inputBuffer.clear();

                    buffer.position(info.offset);
                    buffer.limit(info.offset + info.size);
                    inputBuffer.position(0);
                    int remaining = inputBuffer.remaining();
                    // A sample larger than the codec buffer is cut to the buffer's capacity: with
                    // 5000 bytes and a 4096-byte buffer, only the first 4096 are queued. Pieces
                    // from queueInput are at most maxInputSize.
                    if (buffer.remaining() > remaining) {
                        buffer.limit(info.offset + remaining);
                        inputBuffer.put(buffer);
                        codec.queueInputBuffer(index, 0, remaining, info.presentationTimeUs, info.flags);
                    } else {
                        inputBuffer.put(buffer);
                        codec.queueInputBuffer(index, 0, info.size, info.presentationTimeUs, info.flags);
                    }

                    // Once a sample carrying end-of-stream is queued, this thread ends; the codec
                    // then emits the end-of-stream output that stops the output thread.
                    if ((sample.info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        Logger.debug("AudioEncoder", "encode input eos.");
                        break;
                    }
                }
            }
        }
    }
}
