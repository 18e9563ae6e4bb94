/*
 * Describes one socket send: a type, a Payload, a tag and a retry count, copied from a
 * RequestBuilder.
 */
package com.calbenor.base.net.socket;

public class SocketRequest {
    /**
     * Type 3 is sent once by RetrySendAction with no timeout task; other values go through
     * scheduleTimeout.
     */
    private int type;
    private Payload payload;
    private Object tag;
    private int retries;
    private RequestBuilder builder;

    /**
     * Values are copied at construction, so changing the builder afterwards leaves this request as
     * it is, though getBuilder returns that same builder. Type and retries default to 0.
     */
    public SocketRequest(RequestBuilder builder) {
        this.type = builder.type;
        this.payload = builder.payload;
        this.tag = builder.tag;
        this.retries = builder.retries;
        this.builder = builder;
    }

    public int getType() {
        return type;
    }

    public int getRetries() {
        return retries;
    }

    public Payload getPayload() {
        return payload;
    }

    public static class RequestBuilder {
        int type;
        Payload payload;
        Object tag;
        int retries = 0;

        public RequestBuilder setType(int type) {
            this.type = type;
            return this;
        }

        public RequestBuilder setPayload(Payload payload) {
            this.payload = payload;
            return this;
        }

        public RequestBuilder setRetries(int retries) {
            this.retries = retries;
            return this;
        }

        public SocketRequest build() {
            return new SocketRequest(this);
        }
    }

    public RequestBuilder getBuilder() {
        return builder;
    }
}
