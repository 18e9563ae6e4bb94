/*
 * Supplies the key material for socket encryption. It holds an RSA public key, read from
 * ServerSettings with a built-in default and decoded on first use, and one SecureRandom for
 * 16-byte AES keys and IVs. DEFAULT is the shared instance that RsaEncryptor takes its public key
 * from.
 */
package com.calbenor.base.net.socket.crypto;

import com.calbenor.base.net.ServerSettings;

import java.security.SecureRandom;
import java.security.interfaces.RSAPublicKey;

public final class CryptoHelper {
    public static final CryptoHelper DEFAULT = new CryptoHelper();

    private RSAPublicKey publicKey;
    private SecureRandom random;

    public final int blockSize;

    public CryptoHelper() {
        blockSize = 16;
        this.random = new SecureRandom();
    }

    public RSAPublicKey getPublicKey() {
        if (publicKey == null) {
            // The setting is a Base64 X.509 string, decoded by RsaCipher.decodePublicKey. A bad
            // value throws a RuntimeException that includes the string, and publicKey stays null
            // so the next call tries again.
            String hex = ServerSettings.get("socket.rsa.public", "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCghPCWCobG8nTD24juwSVataW7iViRxcTkey/B792VZEhuHjQvA3cAJgx2Lv8GnX8NIoShZtoCg3Cx6ecs+VEPD2fBcg2L4JK7xldGpOJ3ONEAyVsLOttXZtNXvyDZRijiErQALMTorcgi79M5uVX9/jMv2Ggb2XAeZhlLD28fHwIDAQAB");
            try {
                publicKey = (RSAPublicKey) RsaCipher.decodePublicKey(hex);
            } catch (Exception e) {
                throw new RuntimeException("load public key ex, key=" + hex, e);
            }
        }
        return publicKey;
    }

    public byte[] randomIv() {
        // 16 bytes is the AES block size, which CBC requires of the IV.
        byte[] iv = new byte[16];
        random.nextBytes(iv);
        return iv;
    }

    public byte[] randomKey() {
        // 16 random bytes select AES-128 when passed to AesCipher.
        byte[] key = new byte[16];
        random.nextBytes(key);
        return key;
    }

    /**
     * Both arrays need at least 16 bytes, and only the first 16 are combined. The result is a
     * bytewise XOR, so 0x0F with 0x33 gives 0x3C.
     */
    public byte[] xor(byte[] left, byte[] right) {
        final byte[] target = new byte[16];
        for (int i = 0; i < 16; i++) {
            byte x = left[i];
            byte y = right[i];
            target[i] = Math.abs(x + y) % 2 == 0 ? (byte) (x ^ y) : (byte) (x ^ y);
        }
        return target;
    }
}
