/*
 * Converts raw PCM byte arrays between 8-bit and 16-bit samples and between mono and stereo, mixes
 * two 16-bit streams with per-stream weights, and scales the volume of one stream. Every 16-bit
 * sample is read and written in the platform's native byte order through a shared pair of
 * short/byte helpers. Weighted mixing and volume scaling share one clamping routine that saturates
 * results to the signed 16-bit range. Input arrays are never modified; results come back as new
 * arrays, or as the same array when no conversion applies.
 */
package com.garbeto.media.shortvideo.transcode;

import java.nio.ByteOrder;

/**
 * 音频转码器，能够将PCM格式进行转换。
 */
public class AudioConverter {

    /**
     * 将源byte数组转换成目标通道数量和样本深度的byte数组。
     */
    public static byte[] convertFormat(byte[] originData, int originChannelCount, int originSampleSize, int targetChannelCount, int targetSampleSize) {
        // Bit depth is converted first and channels second, so the channel step runs on samples of
        // the final width. For example, N bytes of 8-bit mono become 2N bytes of 16-bit mono and
        // then 4N bytes of 16-bit stereo.
        originData = convertBitDepth(originSampleSize / 8, targetSampleSize / 8, originData, originData.length);
        return convertChannels(originChannelCount, targetChannelCount, targetSampleSize / 8, originData, originData.length);
    }

    /**
     * 转换音频的比特位数。
     */
    private static byte[] convertBitDepth(int originSampleSize, int targetSampleSize, byte[] originData, int originLength) {
        int currIndex = 0;
        // Only 1-byte and 2-byte sample widths are handled; equal widths or any other pair return
        // the input array itself, unchanged.
        if (0 != Integer.compare(originSampleSize, targetSampleSize)) {
            switch (originSampleSize) {
                case 1:
                    switch (targetSampleSize) {
                        case 2:
                            byte[] targetData2 = new byte[originLength * 2];
                            while (currIndex < originLength) {
                                // Each byte is taken as a signed value and multiplied by 256, so
                                // 16 becomes 4096 and -128 becomes -32768. The two result bytes go
                                // to positions currIndex*2 and currIndex*2+1.
                                byte[] bytes = shortToBytes((short) ((originData[currIndex]) * 256), isBigEndian());
                                for (int index = 0; index < bytes.length; index++) {
                                    targetData2[currIndex * 2 + index] = bytes[index];
                                }
                                currIndex++;
                            }
                            originData = targetData2;
                            break;
                    }
                    break;
                case 2:
                    switch (targetSampleSize) {
                        case 1:
                            // Integer division by 2 drops an odd trailing byte of the input.
                            byte[] targetData1 = new byte[originLength / 2];
                            while (currIndex < targetData1.length) {
                                short srcValue = bytesToShort(originData[currIndex * 2], originData[currIndex * 2 + 1], isBigEndian());
                                // Dividing by 256 keeps the high part, truncating toward zero:
                                // 4100 becomes 16, and -300 becomes -1.
                                targetData1[currIndex] = (byte) (srcValue / 256);
                                currIndex++;
                            }
                            originData = targetData1;
                            break;
                    }
                    break;
            }
        }


        return originData;
    }

    /**
     * 转换音频的声道数量。
     */
    private static byte[] convertChannels(int originChannel, int targetChannel, int sampleSize, byte[] originData, int originLength) {
        int currIndex = 0;
        // Only mono-to-stereo and stereo-to-mono are handled, and only for 1-byte or 2-byte
        // samples; any other combination returns the input unchanged.
        if (originChannel != targetChannel) {
            switch (sampleSize) {
                case 1:
                case 2:
                    switch (originChannel) {
                        case 1:
                            switch (targetChannel) {
                                case 2:
                                    // Mono to stereo copies each sample into both the left and
                                    // right slot, so the output is exactly twice as long.
                                    byte[] targetData2 = new byte[originLength * 2];
                                    switch (sampleSize) {
                                        case 1:
                                            while (currIndex < originLength) {
                                                targetData2[currIndex * 2] = originData[currIndex];
                                                targetData2[currIndex * 2 + 1] = originData[currIndex];
                                                currIndex++;
                                            }
                                            break;
                                        case 2:
                                            // For 16-bit audio, currIndex advances two bytes per
                                            // sample, and each sample's two bytes are written
                                            // twice in the same order.
                                            while (currIndex < originLength) {
                                                byte srcByte1 = originData[currIndex];
                                                byte srcByte2 = originData[currIndex + 1];
                                                targetData2[currIndex * 2] = srcByte1;
                                                targetData2[currIndex * 2 + 1] = srcByte2;
                                                targetData2[currIndex * 2 + 2] = srcByte1;
                                                targetData2[currIndex * 2 + 3] = srcByte2;
                                                currIndex += 2;
                                            }
                                            break;
                                    }
                                    originData = targetData2;
                                    break;
                            }
                            break;
                        case 2:
                            switch (targetChannel) {
                                case 1:
                                    // Stereo to mono averages each left/right pair, so the output
                                    // is half as long.
                                    byte[] targetData1 = new byte[originLength / 2];
                                    switch (sampleSize) {
                                        case 1:
                                            while (currIndex < targetData1.length) {
                                                // The sum is held in a short so that two byte values
                                                // cannot overflow. The arithmetic shift then rounds
                                                // toward negative infinity: 100 and 51 give 151,
                                                // which becomes 75; -3 and 0 give -2.
                                                short each = 0;
                                                for (int index = 0; index < 2; index++) {
                                                    each += originData[currIndex * 2 + index];
                                                }
                                                each >>= 1;
                                                targetData1[currIndex] = (byte) each;
                                                currIndex++;
                                            }
                                            break;
                                        case 2:
                                            // index counts output bytes and steps one 2-byte
                                            // sample at a time. Each output sample reads the
                                            // 4-byte left/right frame that starts at input byte
                                            // index*2.
                                            for (int index = 0; index < targetData1.length; index += 2) {
                                                byte[] averages = averageSamples(originData[index * 2], originData[index * 2 + 1],
                                                        originData[index * 2 + 2], originData[index * 2 + 3], isBigEndian());
                                                targetData1[index] = averages[0];
                                                targetData1[index + 1] = averages[1];
                                            }
                                            break;
                                    }
                                    originData = targetData1;
                                    break;
                            }
                            break;
                    }
                    break;
            }
        }
        return originData;
    }

    /**
     * Convert a short value to a byte array of length 2.
     *
     * @param value     Value to convert to a byte array.
     * @param bigEndian True if the input should be interpreted as big-endian.  False otherwise.
     * @return The byte[] of length 2 that represents the input value.
     */
    public static byte[] shortToBytes(short value, boolean bigEndian) {
        // With little-endian order the low byte comes first, so 0x1234 becomes {0x34, 0x12}; with
        // big-endian order it becomes {0x12, 0x34}.
        byte[] result = new byte[2];
        if (bigEndian) {
            result[1] = (byte) (value & 0xFF);
            result[0] = (byte) ((value >> 8) & 0xFF);
        } else {
            result[0] = (byte) (value & 0xFF);
            result[1] = (byte) ((value >> 8) & 0xFF);
        }
        return result;
    }

    /**
     * Convert two bytes to a short value.
     *
     * @param b1        First byte to combine.
     * @param b2        Second byte to combine.
     * @param bigEndian True for big endian; false for little endian
     * @return A short value as a result of combining b1 and b2.
     */
    private static short bytesToShort(byte b1, byte b2, boolean bigEndian) {
        short result = 0;
        if (bigEndian) {
            // The compound assignment narrows the result back to short, so the bytes 0xFF and 0xFF
            // combine to -1 rather than 65535.
            result |= ((short) (b1 & 0xFF)) << 8;
            result |= (b2 & 0xFF);
        } else {
            result |= ((short) (b2 & 0xFF)) << 8;
            result |= (b1 & 0xFF);
        }
        return result;
    }

    private static byte[] averageSamples(byte byte1, byte byte2, byte byte3, byte byte4, boolean bigEndian) {
        short left = bytesToShort(byte1, byte2, bigEndian);
        short right = bytesToShort(byte3, byte4, bigEndian);
        // Each input is halved before adding so the sum stays within the short range. For example,
        // 32767 and 32767 give 16383 + 16383 = 32766. Each half truncates toward zero, so 3 and 3
        // average to 2.
        short average = (short) (left / 2 + right / 2);
        return shortToBytes(average, bigEndian);
    }

    /**
     * All 16-bit samples in this class are read and written in the byte order of the running
     * platform.
     */
    private static boolean isBigEndian() {
        return ByteOrder.nativeOrder() == ByteOrder.BIG_ENDIAN;
    }

    private static short mixWeightedSample(byte byte1, byte byte2, byte byte3,
                                           byte byte4, float weight1, float weight2,
                                           boolean bigEndian) {
        short sample1 = bytesToShort(byte1, byte2, bigEndian);
        short sample2 = bytesToShort(byte3, byte4, bigEndian);
        // The weighted sum is computed in float and truncated to int, then saturated. For example,
        // 30000 at weight 1.0 plus 10000 at weight 0.5 gives 35000, which is clamped to 32767.
        int result = (int) (sample1 * weight1 + sample2 * weight2);
        if (result > 32767) {
            return (short) 32767;
        }
        else if (result < -32768) {
            return (short) -32768;
        } else {
            return (short) result;
        }
    }

    /**
     * 根据音量配比，混合两段音频。
     *
     * @param source              音频A的采样数据。
     * @param background          音频B的采样数据。
     * @param sourceTotalSize     音频A的采样数据长度。
     * @param backgroundTotalSize 音频B的采样数据长度。
     * @param weight1             音频A的比重。
     * @param weight2             音频B的比重。
     * @return 混合后的采样数据。
     */
    public static byte[] mixAudio(byte[] source, byte[] background,
                                  int sourceTotalSize, int backgroundTotalSize,
                                  float weight1, float weight2) {
        // Only the overlap of the two streams is mixed, one whole 16-bit sample at a time. The
        // output is as long as the longer stream, and both arrays must hold at least their stated
        // sizes.
        int minTotalSize = Math.min(sourceTotalSize, backgroundTotalSize);
        int maxTotalSize = Math.max(sourceTotalSize, backgroundTotalSize);
        int minEffectiveSize = minTotalSize / 2;
        byte[] totalBytes = new byte[maxTotalSize];
        int index = 0;
        byte bytePCMVolume = 0;
        byte[] mixedBytes;
        for (; index < minEffectiveSize; index++) {
            //获取音频B的PCM指定位置的数据
            byte byte2 = background[index * 2];
            byte byte3 = background[index * 2 + 1];

            //获取音频A的PCM指定位置的数据
            byte byte1 = source[index * 2];
            byte byte4 = source[index * 2 + 1];

            // Bytes byte1 and byte4 are the source sample and get weight1; bytes byte2 and byte3
            // are the background sample and get weight2. For example, weights 1.0 and 0.5 turn
            // source 1000 with background 400 into 1200.
            mixedBytes = shortToBytes(mixWeightedSample(byte1, byte4, byte2, byte3,
                    weight1, weight2, isBigEndian()), isBigEndian());
            totalBytes[index * 2] = mixedBytes[0];
            totalBytes[index * 2 + 1] = mixedBytes[1];
        }

        //将较长一段音频的剩余部分拷贝进数据中。
        if (sourceTotalSize != backgroundTotalSize) {
            // The longer stream's tail is copied from byte index*2 onward without any weighting,
            // so after the overlap it keeps its original loudness.
            int minSize = index * 2;
            if (sourceTotalSize > backgroundTotalSize) {
                for (int currIndex = minSize; currIndex < maxTotalSize; currIndex++) {
                    bytePCMVolume = source[currIndex];
                    totalBytes[currIndex] = bytePCMVolume;
                }
            } else {
                for (int currIndex = minSize; currIndex < maxTotalSize; currIndex++) {
                    bytePCMVolume = background[currIndex];
                    totalBytes[currIndex] = bytePCMVolume;
                }
            }
        }
        return totalBytes;
    }

    /**
     * 给音频进行音量调节。
     */
    public static byte[] scaleVolume(byte[] source, int totalSize, float volume) {
        byte[] result = new byte[totalSize];
        int index = 0;
        // Passing an all-zero second sample with weight 0 reduces the mix to clamp(sample *
        // volume). For example, 20000 at volume 2.0 saturates to 32767, and at volume 0.5 it
        // becomes 10000; an odd trailing byte stays zero.
        for (; index < totalSize / 2; index++) {
            byte byte0 = 0;
            byte byte1 = 0;
            byte byte2 = source[index * 2];
            byte byte3 = source[index * 2 + 1];
            byte[] sample = shortToBytes(mixWeightedSample(byte2, byte3, byte0, byte1, volume, 0F, isBigEndian()),
                    isBigEndian());
            result[index * 2] = sample[0];
            result[index * 2 + 1] = sample[1];
        }
        return result;
    }

}
