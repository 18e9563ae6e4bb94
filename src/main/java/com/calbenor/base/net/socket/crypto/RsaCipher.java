/*
 * Encrypts data with an RSA public key and PKCS#1 v1.5 padding, and handles input longer than one
 * RSA block by encrypting it in chunks and joining the results. decodePublicKey turns a Base64
 * X.509 string into the key that CryptoHelper caches. RsaEncryptor calls encrypt, and any failure
 * is logged and rethrown as MGSocketException.
 */
package com.calbenor.base.net.socket.crypto;

import com.calbenor.base.net.socket.exception.MGSocketException;
import com.calbenor.base.util.IoUtils;
import com.calbenor.base.util.codec.Base64Util;
import com.calbenor.base.util.log.Logger;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public final class RsaCipher {
    public static PublicKey decodePublicKey(String key) throws Exception {
        byte[] bytes = Base64Util.decode(key);
        X509EncodedKeySpec spec = new X509EncodedKeySpec(bytes);
        KeyFactory factory = KeyFactory.getInstance("RSA");
        return factory.generatePublic(spec);
    }

    static byte[] encrypt(byte[] data, final RSAPublicKey key) throws MGSocketException {
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            // Mode 1 is Cipher.ENCRYPT_MODE.
            cipher.init(1, key);
            // PKCS#1 v1.5 padding uses 11 bytes of each block, so a 1024-bit key allows 128 - 11 =
            // 117 plaintext bytes per chunk.
            return encryptBlocks(cipher, data, key.getModulus().bitLength() / 8 - 11);
        } catch (Exception e) {
            Logger.error("encryptByPublicKey ex", e.getMessage());
            throw new MGSocketException("RSA encrypt ex", e);
        }
    }

    /**
     * Each chunk becomes one full modulus-sized ciphertext. With block 117 and a 1024-bit key, 300
     * bytes split into 117, 117 and 66 and give 3 × 128 = 384 bytes. Empty input skips the loop
     * and returns an empty array.
     */
    private static byte[] encryptBlocks(Cipher cipher, byte[] bs, int block) throws Exception {
        int offset = 0;
        int length = bs.length;
        ByteArrayOutputStream out = null;
        try {
            out = new ByteArrayOutputStream(nextPowerOfTwo(length));
            while (length > 0) {
                byte[] data = cipher.doFinal(bs, offset, Math.min(block, length));
                out.write(data, 0, data.length);
                offset += block;
                length -= block;
            }
            return out.toByteArray();
        } catch (Throwable e) {
            throw new Exception(e);
        } finally {
            IoUtils.close(out);
        }
    }

    /**
     * Returns the smallest power of two that is at least len, starting from 128: 100 gives 128 and
     * 300 gives 512. It only sizes the output buffer at first.
     */
    private static int nextPowerOfTwo(int len) {
        int result = 128;
        while (result < len) {
            result <<= 1;
        }
        return result;
    }
}
