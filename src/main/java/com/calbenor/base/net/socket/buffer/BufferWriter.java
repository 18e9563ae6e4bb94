/*
 * Write side of the byte buffer: appends a whole byte array; closable and flushable.
 */
package com.calbenor.base.net.socket.buffer;

import java.io.IOException;

public interface BufferWriter extends FlushableStream {

    void write(byte[] buffer) throws IOException;

}
