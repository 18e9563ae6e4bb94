/*
 * Read side of the byte buffer: ranged reads, whole reads and access to the backing RingBuffer.
 */
package com.calbenor.base.net.socket.buffer;

import java.io.IOException;

public interface BufferReader extends StreamHandle {

    int read(byte[] buffer, int offset, int length);

    byte[] readBytes() throws IOException;

    String readString() throws IOException;

    RingBuffer getBuffer();

}
