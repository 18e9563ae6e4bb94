/*
 * Immutable pair of a message type code and its body, as handed to SocketCallback.onMessage; both
 * fields are set only in the constructor.
 */
package com.calbenor.base.net.socket;

import java.beans.ConstructorProperties;

/**
 * Message type plus body. ConstructorProperties names the arguments for bean tools.
 */
public class SocketMessage {
    private int type;
    private MessageBody body;

    @ConstructorProperties({"type", "body"})
    public SocketMessage(int type, MessageBody body) {
        this.type = type;
        this.body = body;
    }

    public int getType() {
        return type;
    }

    public MessageBody getBody() {
        return body;
    }
}
