/*
 * Computes MD5 digests as lowercase 32-character hex strings, either of a string's bytes or of a
 * whole file or a byte range of it mapped read-only into memory. The file methods share one
 * MessageDigest created when the class loads. Every public method is static synchronized on the
 * class, so that digest is never updated by two threads at once, and digest() resets it for the
 * next call. Missing or empty files, negative offsets and I/O errors come back as null rather than
 * exceptions.
 */
package com.calbenor.base.util;

import com.calbenor.base.util.log.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5计算工具类
 */
public class Md5Util {

    private final static String TAG = Md5Util.class.getSimpleName();
    /**
     * Stays null if the platform lacks MD5, in which case the file methods return null;
     * md5(String) builds its own instance and does not use this one.
     */
    private static MessageDigest digest = null;

    static {
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            Logger.error(TAG, "md5 error" + e.toString());
        }
    }

    //md5加密 32 位
    public static synchronized String md5(String string) {
        String md5 = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset; a null string throws here and is caught,
            // so the result is null.
            digest.update(string.getBytes());
            byte messageDigest[] = digest.digest();
            StringBuilder md5StrBuff = new StringBuilder("");
            for (byte aMessageDigest : messageDigest) {
                int value = aMessageDigest & 0xFF;
                // Pads single-digit bytes: 0x0A gives value 10, written as "0a", so 16 digest
                // bytes always yield 32 characters.
                if (value < 16) {
                    md5StrBuff.append("0");
                }
                md5StrBuff.append(Integer.toHexString(value));
            }
            md5 = md5StrBuff.toString();
        } catch (Exception e) {
            Logger.error("MD5Utils", "toMD5 error" + e.toString());
        }
        return md5;
    }

    /**
     * Convenience function to compute the MD5 hash of a file.
     */
    public static synchronized String getFileMd5(String filePath) {
        return computeFileMd5(filePath);
    }


    public static synchronized String computeFileMd5(final String filePath) {
        if (filePath == null || filePath.length() == 0) {
            return null;
        }


        final File file = new File(filePath);


        return fileMd5(file);
    }

    /**
     * startPos and rangeSize are byte offsets into the file; a negative start, or a size of zero
     * or less, gives null.
     */
    public static synchronized String md5Range(final String filePath, final long startPos, final long rangeSize) {
        if (filePath == null || filePath.length() == 0) {
            return null;
        }


        final File file = new File(filePath);


        return fileMd5Range(file, startPos, rangeSize);
    }


    private static synchronized String fileMd5(File file) {
        if (file == null || !file.exists()) {
            return null;
        }

        // An empty file has length 0, which fileMd5Range rejects, so its MD5 is reported as null
        // rather than as the hash of no bytes.
        return fileMd5Range(file, 0, file.length());
    }

    private static synchronized String fileMd5Range(File file, long beg, long range) {
        if (file == null || !file.exists() || beg < 0 || range <= 0) {
            return null;
        }

        FileInputStream in = null;
        FileChannel ch = null;

        String md5Value;
        try {
            in = new FileInputStream(file);
            ch = in.getChannel();

            // The region is mapped rather than read through a buffer, so the whole range is hashed
            // in one update call.
            MappedByteBuffer byteBuffer = ch.map(FileChannel.MapMode.READ_ONLY, beg, range);

            if (digest != null) {
                digest.update(byteBuffer);
                md5Value = bytesToHex(digest.digest());
            } else {
                md5Value = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
            md5Value = null;
        } finally {
            IoUtils.closeQuietly(ch);
            IoUtils.closeQuietly(in);
        }

        return md5Value;
    }

    private static String bytesToHex(byte[] bytes) {
        return bytes == null ? null : bytesToHexRange(bytes, 0, bytes.length);
    }

    private static String bytesToHexRange(byte[] bytes, int start, int length) {
        if (bytes == null || start < 0 || length < 0) {
            return null;
        }

        StringBuilder sb = new StringBuilder(length * 2);
        int end = start + length;
        String currentHex;

        for(int i = start; i < end; ++i) {
            currentHex = Integer.toHexString(0xFF & bytes[i]);

            // Same zero padding as md5: 0x05 first becomes "5" and is widened to "05".
            if (currentHex.length() == 1) {
                currentHex = "0" + currentHex;
            }

            sb.append(currentHex);
        }

        return sb.toString();
    }
}
