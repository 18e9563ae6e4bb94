/*
 * Encodes PCM with a codec through an input thread and an output thread that share one queue and
 * one codec, and the enclosing object owns the codec's lifecycle. start and stop are synchronized
 * and guarded by running, so repeated or out-of-order calls return without effect. stop interrupts
 * the input thread, which then closes the stream with an empty end-of-stream buffer even if the
 * caller never sent one. It then waits for both threads and stops and releases the codec. While no
 * output is ready, the output thread calls an IdleListener after each 12 ms poll.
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
 * 编码器，负责音频编码工作。
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class ManagedAudioEncoder {

    private LinkedBlockingQueue<EncodedSample> inputQueue;
    private EncodeInputThread inputThread;
    private EncodeOutputThread outputThread;
    private CodecWrapper codec;
    private int maxInputSize;
    /**
     * Read and written only inside the synchronized start and stop.
     */
    private boolean running;

    public ManagedAudioEncoder(CodecWrapper codec, MediaFormat format) {
        this.codec = codec;
        this.inputQueue = new LinkedBlockingQueue<>();
        this.inputThread = new EncodeInputThread(codec, inputQueue);
        this.outputThread = new EncodeOutputThread(codec);
        // MediaFormat.getInteger throws when the key is absent, so the format must carry
        // KEY_MAX_INPUT_SIZE.
        this.maxInputSize = format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE);
    }

    /**
     * 开始音频编码操作。
     */
    public synchronized void start() {
        if (running) {
            return;
        }
        // Started before the threads because each thread fetches the codec's buffer arrays as its
        // first step.
        codec.start();//启动MediaCodec编码器
        inputThread.start();
        outputThread.start();
        running = true;
    }

    public void setCallback(AudioEncodeCallback callback) {
        outputThread.setCallback(callback);
    }

    /**
     * Set this before start to receive notice from the first poll that yields no output.
     */
    public void setIdleListener(IdleListener idleListener) {
        outputThread.setIdleListener(idleListener);
    }

    /**
     * 停止音频编码操作。
     */
    public synchronized void stop(boolean success) {
        if (!running) {
            return;
        }
        // After the interrupt, the next take() throws even if samples are waiting, so pieces still
        // in the queue are not encoded.
        inputThread.interrupt();//如果input线程阻塞在输入队列的等待上，中断后会抛出异常并结束。
        // Set before the joins: the output thread reads it at end-of-stream and passes it to
        // onEnd.
        outputThread.setEosFlag(success);
        try {
            inputThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        Logger.debug("AudioEncode", "InputThread joined.");
        try {
            outputThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        Logger.debug("AudioEncode", "OutputThread joined.");

        /*停止并且释放MediaCodec*/
        codec.stop();
        // The codec is released only after the output thread, its last user, has finished.
        codec.release();
        running = false;
    }

    /**
     * 按最大输入大小切分数据并放入输入队列。
     */
    public void queueInput(ByteBuffer pcmBuffer, MediaCodec.BufferInfo pcmBufferInfo) {
        int remaining = pcmBufferInfo.size;
        int offset = pcmBufferInfo.offset;
        while (true) {
            int bytesRead;
            if (remaining > maxInputSize) {
                Logger.debug("AudioEncode", "Max min buffer size reached.");
                bytesRead = maxInputSize;
            } else {
                bytesRead = remaining;
            }
            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
            bufferInfo.set(offset, bytesRead, pcmBufferInfo.presentationTimeUs, pcmBufferInfo.flags);
            EncodedSample encodedSample = EncodedSample.fromBuffer(pcmBuffer, bufferInfo);
            try {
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
    private static class EncodeOutputThread extends Thread {

        private CodecWrapper codec;
        private AudioEncodeCallback callback;
        private IdleListener idleListener;
        private MediaCodec.BufferInfo bufferInfo;
        /**
         * volatile because stop() writes it from the caller's thread while this thread reads it at
         * end-of-stream.
         */
        private volatile boolean eosFlag;//发送结束标识

        EncodeOutputThread(CodecWrapper codec) {
            this.codec = codec;
            this.bufferInfo = new MediaCodec.BufferInfo();
        }

        void setEosFlag(boolean eosFlag) {
            this.eosFlag = eosFlag;
        }

        void setCallback(AudioEncodeCallback callback) {
            this.callback = callback;
        }

        void setIdleListener(IdleListener idleListener) {
            this.idleListener = idleListener;
        }

        @Override
        public void run() {
            ByteBuffer[] outputBuffers = codec.getOutputBuffers();
            while (true) {
                // Waits at most 12000 µs (12 ms) for an encoded buffer.
                int index = codec.dequeueOutputBuffer(bufferInfo, 12000);
                if (index >= 0) {
                    if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {//编码配置数据
                        codec.releaseOutputBuffer(index, false);
                    } else {
                        ByteBuffer outputBuffer = outputBuffers[index];
                        if (callback != null) {
                            // The buffer returns to the codec right after this call, so the
                            // callback must consume or copy its bytes before returning.
                            callback.onBuffer(outputBuffer, bufferInfo);//编码成功，回调
                        }
                        codec.releaseOutputBuffer(index, false);//释放buffer
                        if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                            if (callback != null) {
                                callback.onEnd(eosFlag);//结束回调
                            }
                            // Leaves without stopping the codec; ManagedAudioEncoder.stop does
                            // that after this thread is joined.
                            break;
                        }
                    }
                } else if (index == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    outputBuffers = codec.getOutputBuffers();
                } else if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    if (idleListener != null) {//没有数据输出
                        idleListener.onIdle();
                    }
                }
            }
        }
    }

    /**
     * 音频编码输入线程。
     */
    private static class EncodeInputThread extends Thread {

        private CodecWrapper codec;
        private LinkedBlockingQueue<EncodedSample> inputQueue;

        EncodeInputThread(CodecWrapper codec, LinkedBlockingQueue<EncodedSample> inputQueue) {
            this.codec = codec;
            this.inputQueue = inputQueue;
        }

        @Override
        public void run() {
            // Fetched once after the codec has started; this thread never refreshes the array.
            ByteBuffer[] inputBuffers = codec.getInputBuffers();
            while (true) {
                // A free codec buffer is claimed before the thread blocks on the queue, so while
                // it waits for data it holds that buffer.
                int index = codec.dequeueInputBuffer(12000L);//不断检测空闲buffer
                if (index >= 0) {
                    EncodedSample sample = null;
                    try {
                        sample = inputQueue.take();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // sample is null only after take() was interrupted, which is how stop() ends
                    // this thread.
                    if (sample == null) {
                        codec.queueInputBuffer(index, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        break;
                    }

                    MediaCodec.BufferInfo info = sample.info;
                    // The duplicate can be positioned without touching the position and limit of
                    // the sample's own buffer.
                    ByteBuffer buffer = sample.buffer.duplicate();//复制buffer
                    ByteBuffer inputBuffer = inputBuffers[index];
                    inputBuffer.clear();
                    buffer.position(info.offset);
                    buffer.limit(info.offset + info.size);
                    inputBuffer.position(0);
                    if (buffer.remaining() <= inputBuffer.remaining()) {
                        inputBuffer.put(buffer);
                    } else {
                        buffer.limit(inputBuffer.remaining());
                        inputBuffer.put(buffer);
                    }
                    // A failure to queue is logged, and the loop goes on to the next free buffer.
                    try {
                        codec.queueInputBuffer(index, 0, info.size, info.presentationTimeUs, info.flags);//输入数据
                    } catch (Exception e) {
                        Logger.error("queue input buffer error!!!");
                        e.printStackTrace();
                    }
                    // A sample carrying end-of-stream ends this thread once it has been queued.
                    if ((sample.info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        break;
                    }
                }
            }
        }
    }

    /**
     * Called from the output thread each time a 12 ms poll yields no encoded output.
     */
    public interface IdleListener {
        void onIdle();
    }
}
