/*
 * Reversibly scrambles text one char at a time: encode rotates each 16-bit char left by one bit
 * and decode rotates it right. decode(encode(s)) therefore returns s, with the length unchanged.
 */
package com.calbenor.base.util;

/**
 * 16位字符循环左移一位加密，循环右移一位解密
 */
public class BitRotateCodec {

    public static String encode(String src) {
        StringBuilder dest = new StringBuilder();
        char[] chars = src.toCharArray();
        for (char aChar : chars) {
            dest.append((char) rotateLeft16(aChar));
        }

        return dest.toString();
    }

    public static String decode(String src) {
        StringBuilder dest = new StringBuilder();
        char[] chars = src.toCharArray();
        for (char aChar : chars) {
            dest.append((char) rotateRight16(aChar));
        }

        return dest.toString();
    }

    /**
     * Moves bit 0 into bit 15; a char input has no bits above 15, so no mask is needed.
     */
    private static int rotateRight16(int src) {
        int highBit = src & 0x01;
        int s = src >> 1;
        return s | (highBit << 15);
    }

    /**
     * 0x8001 becomes 0x0003: bit 15 wraps to bit 0, and the mask drops the copy shifted past bit
     * 15. rotateRight16 turns 0x0003 back into 0x8001.
     */
    private static int rotateLeft16(int src) {
        int lowBit = src & 0x8000;
        int s = src << 1;
        return (s | (lowBit >> 15)) & 0xFFFF;
    }
}
