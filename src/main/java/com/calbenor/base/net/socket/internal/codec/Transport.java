/*
 * Message-layer contract: send writes the prepared outgoing request, receive decodes one received
 * message into its body.
 */
package com.calbenor.base.net.socket.internal.codec;

import com.calbenor.base.net.socket.SocketMessage;
import com.calbenor.base.net.socket.MessageBody;

import java.io.IOException;

public interface Transport {
    void send() throws IOException;

    MessageBody receive(SocketMessage message) throws IOException;
}
