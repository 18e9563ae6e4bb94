/*
 * Static helpers for raw PCM byte arrays whose 16-bit samples use the platform's native byte
 * order. Convert changes the sample width between 8 and 16 bits, then the channel count between
 * mono and stereo. ComposeAudio mixes two streams with weights, and setAudioVolume scales one. For
 * equal formats or any pair other than those handled, width and channel conversion return the
 * source array itself, not a copy.
 */
package com.uc.falcon.sound;

import java.nio.ByteOrder;

/**
 * 字节数组转换成对应字节长度数字，负载为PCM编码
 */
public class AudioConverter {

    /**
     * Width goes first so the channel step sees the output width: N bytes of 8-bit mono become 2N
     * bytes of 16-bit mono, then 4N bytes of 16-bit stereo.
     */
    public static byte[] convert(byte[] source, int inputChannelCount, int inputBits, int outputChannelCount, int outputBits) {
        byte[] mid = convertByteNumber(inputBits / 8, outputBits / 8, source, source.length);
        return convertChannelCount(inputChannelCount, outputChannelCount, outputBits / 8, mid, mid.length);
    }

    /**
     * Going from 8 to 16 bits multiplies each signed byte by 256, so 16 becomes 4096 and -1
     * becomes -256. Going from 16 to 8 bits divides by 256, truncating toward zero, and drops an
     * odd trailing byte.
     */
    private static byte[] convertByteNumber(int inputByteCount, int outputByteCount, byte[] source, int length) {
        byte[] result = source;
        if (inputByteCount != outputByteCount) {
            switch (inputByteCount) {
                case 1:
                    switch (outputByteCount) {
                        case 2:
                            result = new byte[length * 2];
                            for (int i = 0; i < length; i++) {
                                byte[] da = getBytes((short) (source[i] * 256), isBigEndian());
                                result[i * 2] = da[0];
                                result[i * 2 + 1] = da[1];
                            }
                            break;
                    }
                    break;
                case 2:
                    switch (outputByteCount) {
                        case 1:
                            result = new byte[length / 2];
                            for (int i = 0; i < result.length; i++) {
                                result[i] = (byte) (getShort(source[i * 2], source[i * 2 + 1], isBigEndian()) / 256);
                            }
                            break;
                    }
                    break;
            }
        }
        return result;
    }

    /**
     * Mono to stereo writes each sample twice, both bytes for 16-bit; stereo to mono averages each
     * pair.
     */
    private static byte[] convertChannelCount(int inputChannelCount, int outputChannelCount, int byteCount, byte[] source, int length) {
        byte[] result = source;
        if (inputChannelCount != outputChannelCount) {
            switch (byteCount) {
                case 1:
                case 2:
                    switch (inputChannelCount) {
                        case 1:
                            switch (outputChannelCount) {
                                case 2:
                                    result = new byte[length * 2];
                                    switch (byteCount) {
                                        case 1:
                                            for (int i = 0; i < length; i++) {
                                                result[i * 2] = source[i];
                                                result[i * 2 + 1] = source[i];
                                            }
                                            break;
                                        case 2:
                                            // Here i walks source samples two bytes at a time, and
                                            // each sample fills four result bytes, so i = 2 writes
                                            // result[4..7].
                                            for (int i = 0; i < length; i += 2) {
                                                result[i * 2] = source[i];
                                                result[i * 2 + 1] = source[i + 1];
                                                result[i * 2 + 2] = source[i];
                                                result[i * 2 + 3] = source[i + 1];
                                            }
                                            break;
                                    }
                                    break;
                            }
                            break;
                        case 2:
                            switch (outputChannelCount) {
                                case 1:
                                    result = new byte[length / 2];
                                    switch (byteCount) {
                                        case 1:
                                            for (int i = 0; i < result.length; i++) {
                                                // Two signed bytes sum within short range, then
                                                // halve: 100 and 101 give 100.
                                                result[i] = (byte) ((short) ((short) source[i * 2] + (short) source[i * 2 + 1]) >> 1);
                                            }
                                            break;
                                        case 2:
                                            // Each 4-byte stereo frame at source[i * 2] becomes
                                            // one 2-byte sample at result[i].
                                            for (int i = 0; i < result.length; i += 2) {
                                                byte[] da = averageShortByteArray(source[(i * 2)], source[(i * 2) + 1], source[(i * 2) + 2],
                                                        source[(i * 2) + 3], isBigEndian());
                                                result[i] = da[0];
                                                result[i + 1] = da[1];
                                            }
                                            break;
                                    }
                                    break;
                            }
                            break;
                    }
                    break;
            }
        }
        return result;
    }

    /**
     * short 转 (大端或小端) byte数组
     * bigEndian true为大端  false 为 小端
     */
    public static byte[] getBytes(short s, boolean bigEndian) {
        byte[] buf = new byte[2];
        if (bigEndian) {
            buf[1] = (byte) (s & 0xff);
            buf[0] = (byte) ((s >> 8) & 0xff);
        } else {
            buf[0] = (byte) (s & 0xff);
            buf[1] = (byte) ((s >> 8) & 0xff);
        }
        return buf;
    }


    /**
     * The arguments come in array order, and the flag picks which one is the high byte, so
     * little-endian {0x34, 0x12} reads back as 0x1234. Masking with 0xff stops each byte from
     * sign-extending.
     */
    private static short getShort(byte h, byte l, boolean bigEndian) {
        short ret = 0;
        if (bigEndian) {
            ret |= (h & 0xff);
            ret <<= 8;
            ret |= (l & 0xff);
        } else {
            ret |= (l & 0xff);
            ret <<= 8;
            ret |= (h & 0xff);
        }
        return ret;
    }


    private static byte[] averageShortByteArray(byte h1, byte l1, byte h2, byte l2, boolean bigEndian) {
        short s1 = getShort(h1, l1, bigEndian);
        short s2 = getShort(h2, l2, bigEndian);
        // Halving before adding keeps the result within short range: 32767 and 32767 give 16383 +
        // 16383 = 32766.
        short average = (short) ((s1 / 2) + (s2 / 2));
        return getBytes(average, bigEndian);
    }

    /**
     * Native order, the same order AudioCollector uses for its ByteBuffers.
     */
    private static boolean isBigEndian() {
        return ByteOrder.nativeOrder() == ByteOrder.BIG_ENDIAN;
    }


    /**
     * The weighted sum is computed in float, truncated and clamped to 16 bits, so 30000 * 0.8 +
     * 20000 * 0.8 = 40000 becomes 32767.
     */
    private static short weightShort(byte h1, byte l1, byte h2, byte l2, float scale1, float scale2, boolean bigEndian) {
        short s1 = getShort(h1, l1, bigEndian);
        short s2 = getShort(h2, l2, bigEndian);
        int a = (int) (s1 * scale1 + s2 * scale2);
        if (a > 32767) {
            a = 32767;
        } else if (a < -32768) {
            a = -32768;
        }

        return (short) a;
    }


    /**
     * Mixes the first min(sizeA, sizeB) / 2 samples, and bytes past that in the longer array are
     * copied unweighted. With sizeA = 6 and sizeB = 4, bytes 0 to 3 are mixed and bytes 4 and 5
     * come from a.
     */
    public static byte[] composeAudio(byte[] a, byte[] b, int sizeA, int sizeB, float scaleA, float scaleB) {
        int min = Math.min(sizeA, sizeB);
        int max = Math.max(sizeA, sizeB);
        int count = min / 2;
        int i = 0;
        byte[] result = new byte[max];
        for (; i < count; i++) {
            byte[] data = getBytes(weightShort(a[i * 2], a[i * 2 + 1], b[i * 2], b[i * 2 + 1], scaleA, scaleB, isBigEndian()), isBigEndian());
            result[i * 2] = data[0];
            result[i * 2 + 1] = data[1];
        }
        if (sizeA != sizeB) {
            i *= 2;
            if (sizeA > sizeB) {
                for (; i < max; i++) {
                    result[i] = a[i];
                }
            } else {
                for (; i < max; i++) {
                    result[i] = b[i];
                }
            }
        }

        return result;
    }

    /**
     * 设置音量
     */
    public static byte[] setAudioVolume(byte[] source, int size, float scale) {
        byte[] result = new byte[size];
        int count = size / 2;
        for (int i = 0; i < count; i++) {
            byte[] data = getBytes(weightShort(source[i * 2], source[i * 2 + 1],
                    (byte) 0, (byte) 0, scale, 0, isBigEndian()), isBigEndian());
            result[i * 2] = data[0];
            result[i * 2 + 1] = data[1];
        }
        return result;
    }
}
