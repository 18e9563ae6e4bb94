/*
 * Receives traffic for a socket connection: decoded messages, raw frames to decode with the given
 * Transport, and error events.
 */
package com.calbenor.base.net.socket;

import com.calbenor.base.net.socket.buffer.RingBuffer;
import com.calbenor.base.net.socket.exception.ErrorEvent;
import com.calbenor.base.net.socket.internal.codec.Transport;

import java.io.IOException;

public interface MessageSink {
    void onMessage(SocketMessage message);

    void write(RingBuffer source, Transport transport) throws IOException;

    void onError(ErrorEvent event);
}
