/*
 * Symmetric string encryption: each call builds an AES/CBC cipher from the key and IV settings.
 * encrypt Base64-encodes the ciphertext and decrypt reverses it, so decrypt(encrypt(s)) returns s
 * as long as the settings stay the same.
 */
package com.calbenor.base.util.network;

import android.util.Base64;

import com.calbenor.base.net.ServerSettings;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The string cipher shared with the server (sn, k1, device ids, video keys): AES/CBC/PKCS5 and
 * Base64, with the key and IV of the settings cipher.key / cipher.iv (server.properties).
 */
public class AesCipher {

    /**
     * A fresh Cipher is built per call, since a Cipher carries state between init and doFinal.
     */
    private static Cipher createCipher(int mode) throws Exception {
        String key = ServerSettings.get("cipher.key", null);
        String iv = ServerSettings.get("cipher.iv", null);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // AES needs a key of 16, 24 or 32 bytes and a 16-byte IV in UTF-8; a missing setting or a
        // wrong length throws here, which encrypt and decrypt turn into "".
        cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
        return cipher;
    }

    /**
     * Returns "" for null input or when encryption fails.
     */
    public static String encrypt(String plain) {
        if (plain == null) {
            return "";
        }
        try {
            byte[] out = createCipher(Cipher.ENCRYPT_MODE).doFinal(plain.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Returns "" for null input or text that does not decrypt.
     */
    public static String decrypt(String encrypted) {
        if (encrypted == null) {
            return "";
        }
        try {
            byte[] out = createCipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(encrypted, Base64.NO_WRAP));
            return new String(out, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }
}
