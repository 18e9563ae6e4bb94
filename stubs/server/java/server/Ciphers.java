// Part of the replacement backend (stubs/server), written for this project from the app's callers: the real server can't be had.
package server;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;
import java.io.ByteArrayInputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** The ciphers the app uses: AES/CBC/PKCS5, RSA/ECB/PKCS1 in 128-byte blocks, zlib. */
final class Ciphers {
    private Ciphers() {
    }

    static byte[] aes(boolean encrypt, byte[] key, byte[] iv, byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            return cipher.doFinal(data);
        } catch (Exception e) {
            throw new IllegalArgumentException("aes " + (encrypt ? "encrypt" : "decrypt") + " failed", e);
        }
    }

    static String encryptText(byte[] key, byte[] iv, String text) {
        return Base64.getEncoder().encodeToString(aes(true, key, iv, text.getBytes(StandardCharsets.UTF_8)));
    }

    /** Returns "" for text that does not decrypt, as the app's cipher does. */
    static String decryptText(byte[] key, byte[] iv, String text) {
        try {
            return new String(aes(false, key, iv, Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            return "";
        }
    }

    static PrivateKey privateKey(String base64) {
        try {
            return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(base64)));
        } catch (Exception e) {
            throw new IllegalStateException("bad RSA private key", e);
        }
    }

    /** Decrypts the concatenated 128-byte blocks the client sends for types 2 and 5. */
    static byte[] rsaDecrypt(PrivateKey key, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, key);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int offset = 0; offset < data.length; offset += 128) {
            out.write(cipher.doFinal(data, offset, Math.min(128, data.length - offset)));
        }
        return out.toByteArray();
    }

    static byte[] deflate(byte[] data) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (DeflaterOutputStream deflater = new DeflaterOutputStream(out)) {
            deflater.write(data);
        }
        return out.toByteArray();
    }

    static byte[] inflate(byte[] data) throws Exception {
        return MageServer.readAll(new InflaterInputStream(new ByteArrayInputStream(data)));
    }
}
