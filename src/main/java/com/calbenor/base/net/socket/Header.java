/*
 * Immutable holder for the fields of a socket message header, plus static helpers that compute the
 * starting flag value of a request. The flag comes only from the encrypted choice: of and
 * retryCount give 1 or 0, and typeFlags adds nothing for any type.
 */
package com.calbenor.base.net.socket;

/**
 * The 13-byte header in front of each socket message body: body length, type, checksum, flag,
 * session id and LRC. Flag bit 1 marks an encrypted body, bit 2 a compressed one.
 */
public class Header {
    private final byte type;
    private final int bodyLength;
    private final int sessionId;
    private final int flag;
    private final short checksum;
    private final byte lrc;
    private final byte version;

    public Header(byte type, int bodyLength, int sessionId, int flag, short checksum, byte lrc, byte version) {
        this.type = type;
        this.bodyLength = bodyLength;
        this.sessionId = sessionId;
        this.flag = flag;
        this.checksum = checksum;
        this.lrc = lrc;
        this.version = version;
    }

    /**
     * The flag a request starts with: encrypted or plain.
     */
    public static int of(boolean encrypted) {
        return encrypted ? 1 : 0;
    }

    /**
     * The starting flag of SocketApi requests; true asks for an encrypted body.
     */
    public static int retryCount(boolean encrypted) {
        return of(encrypted);
    }

    /**
     * Flag bits that a message type adds to the encryption and compression bits; no type adds
     * any.
     */
    public static int typeFlags(int type) {
        return 0;
    }

    public byte getType() {
        return type;
    }

    public int getBodyLength() {
        return bodyLength;
    }

    public int getSessionId() {
        return sessionId;
    }

    public int getFlag() {
        return flag;
    }

    /**
     * The short is widened with its sign, so a stored checksum with the top bit set comes back
     * negative: 0xFFFF gives -1, not 65535.
     */
    public int getChecksum() {
        return checksum;
    }

    /**
     * The byte is widened with its sign in the same way, so 0x80 returns -128.
     */
    public int getLrc() {
        return lrc;
    }

    public byte getVersion() {
        return version;
    }
}
