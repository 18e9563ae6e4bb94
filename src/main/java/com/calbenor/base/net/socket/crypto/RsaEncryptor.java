/*
 * Provides one shared RSA encryptor bound to CryptoHelper.DEFAULT's public key. It turns
 * RsaCipher's checked failure into an empty array.
 */
package com.calbenor.base.net.socket.crypto;

import com.calbenor.base.net.socket.exception.MGSocketException;

import java.security.interfaces.RSAPublicKey;

public final class RsaEncryptor {
    private final RSAPublicKey publicKey;
    private static volatile RsaEncryptor instance;

    private RsaEncryptor(final RSAPublicKey key) {
        this.publicKey = key;
    }

    public byte[] encrypt(final byte[] bytes) {
        byte[] encrypt;
        try {
            encrypt = RsaCipher.encrypt(bytes, this.publicKey);
        } catch (MGSocketException e) {
            encrypt = new byte[0];
        }
        return encrypt;
    }

    /**
     * Double-checked locking on the volatile field builds the instance at most once. If loading
     * the key throws, nothing is stored and the next call tries again.
     */
    public static RsaEncryptor getInstance() {
        if (instance == null) {
            synchronized (RsaEncryptor.class) {
                if (instance == null) {
                    instance = new RsaEncryptor(CryptoHelper.DEFAULT.getPublicKey());
                }
            }
        }
        return instance;
    }
}
