package com.calbenor.base.net.socket;

import java.beans.ConstructorProperties;

/**
 * Message type plus body. ConstructorProperties names the arguments for bean tools.
 */
public class Message2 {
    private int type;
    private MessageBody body;

    @ConstructorProperties({"type", "body"})
    public Message2(int type, MessageBody body) {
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
