/*
 * Framing contract over a SocketChannel: write sends one buffer's bytes as a frame, read returns
 * the frames completed so far as separate buffers.
 */
package com.calbenor.base.net.socket.internal.codec;

import com.calbenor.base.net.socket.buffer.BufferReader;
import com.calbenor.base.net.socket.buffer.RingBuffer;

import java.io.IOException;
import java.nio.channels.SocketChannel;
import java.util.List;

public interface FrameCodec {
    void write(BufferReader byteBuffer, SocketChannel channel) throws IOException;
    List<RingBuffer> read(BufferReader byteBuffer, SocketChannel channel) throws IOException;
}
