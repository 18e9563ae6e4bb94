/*
 * Gives socket data as bytes plus a length, and writeTo sends getBytes to a BufferWriter.
 */
package com.calbenor.base.net.socket;

import com.calbenor.base.net.socket.buffer.BufferWriter;

import java.io.IOException;

public abstract class Payload {
    public abstract byte[] getBytes();

    public abstract int length();

    public void writeTo(BufferWriter writer) throws IOException {
        writer.write(getBytes());
    }

    /**
     * The array is returned as passed, so later changes by the caller show up in the payload.
     */
    public static Payload fromBytes(byte[] bytes) {
        return new Payload() {
            @Override
            public byte[] getBytes() {
                return bytes;
            }

            @Override
            public int length() {
                return bytes.length;
            }
        };
    }

    /**
     * Encodes with the platform default charset on every call, and length counts bytes, not
     * characters: under UTF-8, "é" has length 2.
     */
    public static Payload fromString(String src) {
        return new Payload() {
            @Override
            public byte[] getBytes() {
                return src.getBytes();
            }

            @Override
            public int length() {
                return src.getBytes().length;
            }
        };
    }
}
