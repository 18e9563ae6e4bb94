/*
 * Wraps one fixed AES key and IV so callers can encrypt and decrypt byte arrays without handling
 * checked exceptions. Each call goes to AesUtil with the key and IV specs built once in the
 * constructor. Any MGSocketException becomes an empty array. The raw key and iv arrays stay public
 * and are printed by toString.
 */
package com.calbenor.base.net.socket.crypto;

import com.calbenor.base.net.socket.exception.MGSocketException;

import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class AesCipher {
    public final byte[] key;
    public final byte[] iv;
    private final IvParameterSpec ivSpec;
    private final SecretKeySpec keySpec;

    public AesCipher(byte[] key, byte[] iv) {
        this.key = key;
        this.iv = iv;
        this.ivSpec = new IvParameterSpec(iv);
        this.keySpec = new SecretKeySpec(key, "AES");
    }

    /**
     * With PKCS5 padding even empty input encrypts to 16 bytes, so an empty result here always
     * means the AES call failed.
     */
    public byte[] encrypt(byte[] bytes) {
        byte[] encrypt;
        try {
            encrypt = AesUtil.encrypt(bytes, this.ivSpec, this.keySpec);
        } catch (MGSocketException e) {
            encrypt = new byte[0];
        }
        return encrypt;
    }

    public byte[] decrypt(byte[] bytes) {
        byte[] decrypt;
        try {
            decrypt = AesUtil.decrypt(bytes, this.ivSpec, this.keySpec);
        } catch (MGSocketException e) {
            decrypt = new byte[0];
        }
        return decrypt;
    }

    @Override
    public String toString() {
        return toText(key) + "," + toText(iv);
    }

    /**
     * Joins the signed byte values with '|', so {1, -2, 3} gives "1|-2|3" and an empty array gives
     * an empty string.
     */
    public String toText(byte[] input) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < input.length; i++) {
            if (i != 0) {
                builder.append('|');
            }
            builder.append(input[i]);
        }
        return builder.toString();
    }
}
