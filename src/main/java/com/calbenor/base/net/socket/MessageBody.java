/*
 * Wraps a BufferReader payload for a socket message, built through MessageBodyBuilder, with reads
 * delegated to that reader.
 */
package com.calbenor.base.net.socket;

import com.calbenor.base.net.socket.buffer.BufferReader;

import java.io.IOException;

public class MessageBody {
    private BufferReader payload;
    private MessageBodyBuilder builder;

    private MessageBody(MessageBodyBuilder b) {
        // The builder's payload is kept as is. A body built without setPayload, such as
        // SocketConnection's 3333 message, has a null payload, so check getPayload before reading.
        payload = b.payload;
        builder = b;
    }

    public byte[] readBytes() throws IOException {
        return payload.readBytes();
    }

    public String readString() throws IOException {
        return payload.readString();
    }

    public static class MessageBodyBuilder {
        private BufferReader payload;

        public MessageBodyBuilder setPayload(BufferReader payload) {
            this.payload = payload;
            return this;
        }

        public MessageBody build() {
            return new MessageBody(this);
        }
    }

    public MessageBodyBuilder getBuilder() {
        return builder;
    }

    public BufferReader getPayload() {
        return payload;
    }
}
