/*
 * Performs one-shot AES in CBC mode with PKCS5 padding, and builds a new Cipher on every call so
 * no cipher state is shared between callers. A failure such as a wrong key length or bad padding
 * on decrypt is logged with the IV bytes and rethrown as MGSocketException.
 */
package com.calbenor.base.net.socket.crypto;

import com.calbenor.base.net.socket.exception.MGSocketException;
import com.calbenor.base.util.log.Logger;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class AesUtil {
    public static byte[] encrypt(final byte[] input, final IvParameterSpec iv, final SecretKeySpec key) throws MGSocketException {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key, iv);
            // The ciphertext is the input rounded up to the next multiple of 16 bytes, always
            // adding at least one padding byte: 20 bytes give 32, and 16 bytes also give 32.
            return cipher.doFinal(input);
        } catch (Exception e) {
            Logger.error("AES encrypt ex, iv={" + Arrays.toString(iv.getIV()) + "}" + e.getMessage());
            throw new MGSocketException("AES encrypt ex", e);
        }
    }

    public static byte[] decrypt(final byte[] input, final IvParameterSpec iv, final SecretKeySpec key) throws MGSocketException {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // Mode 2 is Cipher.DECRYPT_MODE.
            cipher.init(2, key, iv);
            return cipher.doFinal(input);
        } catch (Exception e) {
            Logger.error("AES decrypt ex, iv={" + Arrays.toString(iv.getIV()) + "}" + e.getMessage());
            throw new MGSocketException("AES encrypt ex", e);
        }
    }
}
