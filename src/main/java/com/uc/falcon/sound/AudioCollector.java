/*
 * Queues 16-bit PCM bytes and hands them out in chunks, converting sample rate and channel count
 * on the way in when they differ. Init must run before write, read or remainingBytes, because it
 * creates the queues and fixes the conversion ratio. With conversion on, write holds bytes in
 * inputQueue until whole resampling blocks exist, then appends their resampled form to
 * outputQueue.
 */
package com.uc.falcon.sound;

import com.uc.falcon.base.math.MathUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

/**
 * 该类用于收集录音或编码所得的数据，然后进行拼接向上层提供交互
 */
public class AudioCollector {

    /**
     * 输入通道数
     */
    private int inputChannelCount = 2;
    /**
     * 输出通道数
     */
    private int outputChannelCount = 2;

    /**
     * 输入采样率与最大公约数的比
     */
    private int minInputRate;
    /**
     * 输出采样率与最大公约数的比
     */
    private int minOutputRate;
    /**
     * 输入字节队列
     */
    private ByteQueue inputQueue;
    /**
     * 输出字节队列
     */
    private ByteQueue outputQueue;
    /**
     * 是否进行采样率或通道数转换
     */
    private boolean convertFlag;

    /**
     * The rates are reduced by their greatest common divisor: 44100 to 48000 has divisor 300,
     * giving 147 input frames per 160 output frames. Calling init again replaces outputQueue and
     * drops anything still buffered.
     */
    public void init(int inputSampleRate, int sampleRate, int inputChannel, int outputChannel) {
        this.inputChannelCount = inputChannel;
        this.outputChannelCount = outputChannel;
        convertFlag = inputSampleRate != sampleRate || inputChannel != outputChannel;
        outputQueue = new ByteQueue(1024 * 40);
        if (convertFlag) {
            int miniRate = MathUtils.getMaxCommonDivisor(inputSampleRate, sampleRate);
            //记录下输入输出的与最大公约数的比
            minInputRate = inputSampleRate / miniRate;
            minOutputRate = sampleRate / miniRate;
            inputQueue = new ByteQueue(1024 * 40);
        }
    }

    /**
     * 剩余可读字节数
     */
    public int remainingBytes() {
        return outputQueue.size();
    }

    /**
     * 重采样
     */
    public byte[] resample(ShortBuffer input, int length) {
        // Bytes scale by the rate ratio, then the channel ratio: 4 bytes at 1:2, mono to stereo,
        // give 4 * 2 / 1 * 2 / 1 = 16.
        int outSize = length * minOutputRate / minInputRate * outputChannelCount / inputChannelCount;
        byte[] outData = new byte[outSize];
        ShortBuffer out = ByteBuffer.wrap(outData).order(ByteOrder.nativeOrder()).asShortBuffer();
        int outputIndex = 0;
        // Each block holds minInputRate frames and yields minOutputRate frames; write passes only
        // whole blocks.
        for (int source = 0; source < length / (inputChannelCount * 2 * minInputRate); source++) {
            int sourceOrigin = source * inputChannelCount * minInputRate;
            for (int targetOrigin = 0; targetOrigin < minOutputRate; targetOrigin++) {
                // Output frame t sits t * minInputRate / minOutputRate frames into the block and
                // is interpolated between its neighbours. At 1:2, t = 1 lies halfway to the next
                // block's first frame.
                float theoreticalSourceIndex = (float) (targetOrigin * minInputRate) / (float) minOutputRate;
                float decimal = theoreticalSourceIndex % 1.0f;
                int leftSourceIndex = (int) Math.floor(theoreticalSourceIndex);
                int rightSourceIndex = (int) Math.ceil(theoreticalSourceIndex);
                int s1l = leftSourceIndex * inputChannelCount;
                int s1r = rightSourceIndex * inputChannelCount;
                short s1 = input.get(s1l + sourceOrigin);
                // When the right neighbour lies past the buffer end, the left sample is copied
                // without interpolation.
                if (s1r + sourceOrigin >= input.limit()) {
                    out.put(outputIndex++, s1);
                    if (outputChannelCount == 2) {
                        out.put(outputIndex++, inputChannelCount == 2 ? input.get(s1l + 1 + sourceOrigin) : s1);
                    }
                } else {
                    short s2 = input.get(s1r + sourceOrigin);
                    short fs1 = (short) ((float) s1 + (float) (s2 - s1) * decimal);
                    out.put(outputIndex++, fs1);
                    // Stereo to stereo interpolates the second channel separately, mono to stereo
                    // duplicates the value, and stereo to mono keeps only the first channel.
                    if (inputChannelCount == 2) {
                        if (outputChannelCount == 2) {
                            int nls1 = s1l + 1;
                            int nrs1 = s1r + 1;
                            if (nls1 + sourceOrigin < input.limit()) {
                                s1 = input.get(nls1 + sourceOrigin);
                                if (nrs1 + sourceOrigin >= input.limit()) {
                                    out.put(outputIndex++, s1);
                                } else {
                                    s2 = input.get(nrs1 + sourceOrigin);
                                    fs1 = (short) ((float) s1 + decimal * (float) (s2 - s1));
                                    out.put(outputIndex++, fs1);
                                }
                            }

                        }
                    } else if (outputChannelCount == 2) {
                        out.put(outputIndex++, fs1);
                    }
                }
            }
        }
        return outData;
    }

    /**
     * 写入数据
     *
     * @param data   输入的数据，为PCM_16BIT编码
     * @param offset 偏移位置
     * @param size   写入大小
     */
    public void write(byte[] data, int offset, int size) {
        if (convertFlag) {
            inputQueue.pushBytes(data, offset, size);
            // Rounds down to whole blocks of 2 * minInputRate * inputChannelCount bytes. Stereo at
            // 147:160 gives 588-byte blocks, so 1000 queued bytes resample 588 and keep 412 for
            // the next write.
            int avaliableSize = inputQueue.size() / (2 * minInputRate * inputChannelCount) * minInputRate * 2 * inputChannelCount;
            byte[] resampleSource = new byte[avaliableSize];
            inputQueue.popBytes(resampleSource, 0, resampleSource.length);
            byte[] resampleData = resample(ByteBuffer.wrap(resampleSource).order(ByteOrder.nativeOrder()).asShortBuffer(), resampleSource.length);
            outputQueue.pushBytes(resampleData);
        } else {
            outputQueue.pushBytes(data, offset, size);
        }
    }

    public void write(byte[] data) {
        write(data, 0, data.length);
    }


    /**
     * 读取数据
     *
     * @param size 读取大小
     */
    public byte[] read(int size) {
        // Returns null when nothing is buffered, otherwise up to size bytes, possibly fewer.
        int avaliableSize = outputQueue.size();

        if (avaliableSize == 0) {
            return null;
        }
        byte[] value = new byte[Math.min(avaliableSize, size)];
        outputQueue.popBytes(value, 0, value.length);
        return value;
    }

    /**
     * 关闭
     */
    public void close() {
    }
}
