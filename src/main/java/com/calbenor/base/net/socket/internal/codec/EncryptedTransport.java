/*
 * Adds and removes the 13-byte message header, its integrity checks, compression and encryption
 * for one outgoing request or one incoming message. send compresses bodies over 5120 bytes,
 * encrypts when flag bit 0 is set, computes a byte-sum checksum and an XOR check byte over the
 * header, and writes header plus body to the connection's sink. receive runs the steps backwards:
 * check byte, header, body length, checksum, then decryption with keys read from the connection at
 * that moment. Both wrap every failure in IOException.
 */
package com.calbenor.base.net.socket.internal.codec;

import com.calbenor.base.net.socket.Header;
import com.calbenor.base.net.socket.SocketMessage;
import com.calbenor.base.net.socket.MessageBody;
import com.calbenor.base.net.socket.Payload;
import com.calbenor.base.net.socket.SocketConnection;
import com.calbenor.base.net.socket.SocketLog;
import com.calbenor.base.net.socket.SocketRequest;
import com.calbenor.base.net.socket.buffer.BufferReader;
import com.calbenor.base.net.socket.buffer.BufferWriter;
import com.calbenor.base.net.socket.buffer.RingBuffer;
import com.calbenor.base.net.socket.crypto.AesCipher;
import com.calbenor.base.net.socket.crypto.Compressor;
import com.calbenor.base.net.socket.crypto.RsaEncryptor;
import com.calbenor.base.util.CollectionUtils;

import java.io.IOException;
import java.nio.ByteBuffer;

public class EncryptedTransport implements Transport {
    private SocketConnection connection;
    private SocketRequest request;
    /**
     * The connection's sink, fetched once at construction; send writes the finished
     * header-plus-body bytes here.
     */
    private BufferWriter session;

    public EncryptedTransport(SocketRequest request, SocketConnection connection) {
        this.connection = connection;
        this.request = request;
        this.session = connection.getSink();
    }

    /**
     * Copies 13 bytes from the ring buffer at its current read index and decodes them big-endian
     * at fixed offsets, with Integer.BYTES giving offset 4 for the type; the length is not
     * range-checked here, readBody does that.
     */
    public static Header readHeader(BufferReader bodyStream) throws Exception {
        byte[] headerBuffer = new byte[13];
        bodyStream.getBuffer().read(headerBuffer, 0, headerBuffer.length);

        ByteBuffer headBuffer = ByteBuffer.wrap(headerBuffer);

        // header: body length(4) type(1) checksum(2) flag(1) session id(4) lrc(1)
        int bl = headBuffer.getInt(0);
        byte type = headBuffer.get(Integer.BYTES);
        short cc = headBuffer.getShort(5);
        byte flag = headBuffer.get(7);
        int sessionId = headBuffer.getInt(8);
        byte lrc = headBuffer.get(12);
        return new Header(type, bl, sessionId, flag, cc, lrc, (byte) 1);
    }

    /**
     * Compares the XOR of the first 12 bytes with the 13th, then rewinds the read index to 0 so
     * readHeader parses from the start again; the header must therefore begin at index 0.
     */
    private boolean checkLrc(BufferReader bodyStream) throws Exception {
        byte[] headerBuffer = new byte[12];
        byte[] lrc = new byte[1];
        bodyStream.getBuffer().read(headerBuffer, 0, headerBuffer.length);
        bodyStream.getBuffer().read(lrc, 0, lrc.length);
        bodyStream.getBuffer().setReadIndex(0);
        return (lrc(headerBuffer) == lrc[0]);
    }

    /**
     * Accepts 0 to 15347 bytes and reads them through the reader, which continues after the
     * header.
     */
    private static byte[] readBody(BufferReader bodyStream, int bl) throws Exception {
        // a frame payload (header + body) never exceeds 15360 bytes, see MagicFrameCodec
        if (bl < 0 || bl > 15360 - 13) {
            throw new IOException("body length error");
        }
        byte[] buffer = new byte[bl];
        bodyStream.read(buffer, 0, bl);
        return buffer;
    }

    private static byte[] encodeHeader(Header h) {
        ByteBuffer byteBuffer = ByteBuffer.allocate(13);
        byteBuffer.putInt(h.getBodyLength());
        byteBuffer.put(h.getType());
        byteBuffer.putShort((short) h.getChecksum());
        byteBuffer.put((byte) h.getFlag());
        byteBuffer.putInt(h.getSessionId());
        byteBuffer.put((byte) h.getLrc());
        return byteBuffer.array();
    }

    /**
     * Sums unsigned byte values into a short that wraps at 65536; {0xFF, 0x01} gives 256 and null
     * gives 0.
     */
    private short checksum(byte[] writeArray) {
        short cc = 0;
        if (writeArray != null) {
            for (byte b : writeArray) {
                cc += b & 0xff;
            }
        }
        return cc;
    }

    /**
     * XOR of every byte; {0x01, 0x03} gives 0x02 and an empty array gives 0.
     */
    private byte lrc(byte[] bytes) {
        byte lrc = 0;
        for (byte b : bytes) {
            lrc = (byte) (lrc ^ b);
        }
        return lrc;
    }

    /**
     * Flag bit 0 (value 1) marks an encrypted body; bit 1 (value 2) marks a compressed one.
     */
    private boolean isEncrypted(int flag) {
        return (flag & 1) != 0;
    }

    private boolean isCompressed(int flag) {
        return (flag & 2) != 0;
    }

    private boolean isLarge(int length) {
        return length > 5 * 1024;
    }

    @Override
    public void send() throws IOException {
        try {
            if (request != null) {
                int type = request.getType();
                // The request's retry value seeds the flag bits, so its bit 0 decides whether the
                // body is encrypted.
                int flag = request.getRetries();
                Payload payload = request.getPayload();
                SocketLog.logDebug("addr:" + this.connection.getRemoteAddress() + " send message: type:" + type + " flag:" + flag);

                // For example a 6000-byte body with flag 1 is compressed and sent with flag 3; if
                // compression yields nothing, the original body is kept and bit 1 is cleared.
                if( isLarge(payload.length()) ) {
                    payload = compressPayload(payload);
                    if( payload.length() == 0 ) {
                        payload = request.getPayload();
                        flag = flag & ~2;
                    } else {
                        flag = flag | 2;
                    }
                }

                // Types 2 and 5 use RSA; other types use the session AES key. An empty ciphertext
                // fails the send.
                if (isEncrypted(flag)) {
                    Payload encryptedPayload;
                    if (type == 2 || type == 5) {
                        encryptedPayload = encryptAltPayload(payload);
                    } else {
                        encryptedPayload = encryptPayload(payload);
                    }

                    if( encryptedPayload.length() == 0 ) {
                        throw new IOException("encryption failed");
                    } else {
                        payload = encryptedPayload;
                    }
                }

                // Merges the per-type bits from Header.typeFlags into both flag and flags.
                int flags = flag |= Header.typeFlags(type);
                int bl = payload.length();
                // Taken over the final on-wire body, after compression and encryption, so the
                // receiver verifies it before decrypting.
                short cc = checksum(payload.getBytes());
                Header header = new Header((byte) type, bl, 0, flags, cc, (byte) (0), (byte) +0);
                //write payload(header + body)
                ByteBuffer headBuffer = ByteBuffer.allocate(13 + payload.length());
                headBuffer.putInt(header.getBodyLength());
                headBuffer.put(header.getType());
                headBuffer.putShort((short)header.getChecksum());
                headBuffer.put((byte)header.getFlag());
                headBuffer.putInt(header.getSessionId());
                // array() returns the whole backing buffer while the position is 12; the body
                // bytes are still zero, so this XOR equals that of the first 12 header bytes,
                // matching what checkLrc recomputes.
                headBuffer.put((byte)lrc(headBuffer.array()));

                headBuffer.put( payload.getBytes() );
                // The request is replaced by one whose payload is the complete header-plus-body
                // bytes, and those bytes are written to the sink.
                request = request.getBuilder().setPayload(Payload.fromBytes(headBuffer.array())).build();
                request.getPayload().writeTo(session);
            }

        } catch (Throwable e) {
            // Any failure, including encryption returning nothing, reaches the caller as an
            // IOException wrapping the cause.
            throw new IOException(e);
        }
    }

    @Override
    public MessageBody receive(SocketMessage message) throws IOException {
        try {
            // Must come before readHeader, since checkLrc consumes bytes and then rewinds the read
            // index to 0.
            if (!checkLrc(message.getBody().getPayload())) {
                throw new IOException("lrc check error");
            }
            Header header = readHeader(message.getBody().getPayload());
            //read payload
            byte[] body = readBody(message.getBody().getPayload(), header.getBodyLength());
            //check checksum code
            if (checksum(body) != header.getChecksum())
            {
                throw new IOException("cc check error");
            }
            // decrypt & decompress body
            if (isEncrypted(header.getFlag())) {
                // Type 2 bodies use the client key and all others the session key, both with the
                // session IV; an empty key fails with IOException before decrypting.
                if (header.getType() == 2) {
                    if (CollectionUtils.isEmpty(connection.getClientKey())) {
                        throw new IOException("client key null!");
                    }

                    body = new AesCipher(connection.getClientKey(), connection.getSessionIv()).decrypt(body);
                } else {
                    if (CollectionUtils.isEmpty(connection.getSessionKey())) {
                        throw new IOException("session key null!");
                    }

                    body = new AesCipher(connection.getSessionKey(), connection.getSessionIv()).decrypt(body);
                }

                if( isCompressed(header.getFlag()) ) {
                    body = Compressor.decompress(body);
                }
            }

            // Rebuilds the payload as the re-encoded header followed by the plain body, with the
            // read index at 13 so readers start at the body while the header bytes stay in the
            // buffer.
            MessageBody.MessageBodyBuilder builder = message.getBody().getBuilder();
            RingBuffer ringBuffer = new RingBuffer();
            ringBuffer.write(encodeHeader(header));
            ringBuffer.write(body);
            ringBuffer.setReadIndex(13);
            builder.setPayload(ringBuffer);
            SocketLog.logDebug("addr:" + this.connection.getRemoteAddress() + " recv message: type:" + header.getType() + " flag:" + header.getFlag());
            return builder.build();
        } catch (Throwable e) {
            throw new IOException(e);
        }
    }

    /**
     * True only when the session key, client key and session id are all non-empty.
     */
    public boolean isReady() {
        return !CollectionUtils.isEmpty(connection.getSessionKey()) && !CollectionUtils.isEmpty(connection.getClientKey()) && !CollectionUtils.isEmpty(connection.getSessionId());
    }

    /**
     * An empty result is taken by send as a failure, and the uncompressed body is sent instead.
     */
    private Payload compressPayload(Payload dest)
    {
        return Payload.fromBytes( Compressor.compress(dest.getBytes()));
    }

    private Payload encryptPayload(Payload dest) {
        byte[] loginInterface = dest.getBytes();
        return Payload.fromBytes(new AesCipher(connection.getSessionKey(), connection.getSessionIv()).encrypt(loginInterface));
    }

    /**
     * Uses the shared RsaEncryptor instance rather than the connection's keys; send picks this for
     * types 2 and 5.
     */
    private Payload encryptAltPayload(Payload dest) {
        byte[] loginInterface = dest.getBytes();
        return Payload.fromBytes(RsaEncryptor.getInstance().encrypt(loginInterface));
    }
}
