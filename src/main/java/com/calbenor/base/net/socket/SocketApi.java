/*
 * Static entry point for the socket layer. Each send method wraps a command type and a payload
 * into a SocketRequest, with a retry count from Header.retryCount, and passes it to
 * createSendAction on the shared SocketConfig together with the value 10000L. ClientHolder keeps
 * that SocketConfig: it builds it lazily from UrlConfig's host and port on first use, and
 * setEndpoint can swap in a new one. Listener registration goes to the same current SocketConfig.
 * initialize starts the heartbeat manager before it initializes the session cookie manager.
 */
package com.calbenor.base.net.socket;

import com.alibaba.fastjson.JSONObject;
import com.calbenor.base.net.RequestParams;
import com.calbenor.base.net.UrlConfig;
import com.calbenor.base.net.socket.internal.heartbeat.HeartbeatManager;
import com.calbenor.base.net.socket.internal.session.SessionCookieManager;

public class SocketApi {

    /**
     * JSON-encodes the params and always asks for retries; the send action is started with
     * scheduleTimeout(10000L).
     */
    public static void sendRequest(int cmd, RequestParams param) {
        SocketRequest socketRequest = new SocketRequest.RequestBuilder()
                .setType(cmd)
                .setPayload(buildPayload(param))
                .setRetries(Header.retryCount(true))
                .build();
        ClientHolder.getClient().createSendAction(socketRequest).scheduleTimeout(10000L);
    }

    /**
     * Builds the same request as sendRequest; the only difference is that it calls send(10000L) on
     * the action instead of scheduleTimeout.
     */
    public static void sendRequestAsync(int cmd, RequestParams param){
        SocketRequest socketRequest = new SocketRequest.RequestBuilder()
                .setType(cmd)
                .setPayload(buildPayload(param))
                .setRetries(Header.retryCount(true))
                .build();
        ClientHolder.getClient().createSendAction(socketRequest).send(10000L);
    }

    public static void sendText(int cmd, String msgText) {
        SocketRequest socketRequest = new SocketRequest.RequestBuilder()
                .setType(cmd)
                .setPayload(Payload.fromString(msgText))
                .setRetries(Header.retryCount(true))
                .build();
        ClientHolder.getClient().createSendAction(socketRequest).scheduleTimeout(10000L);
    }

    /**
     * The only sender where the caller decides whether retries are requested, through withRetry.
     */
    public static void sendBytes(int cmd, byte[] payload, boolean withRetry) {
        SocketRequest socketRequest = new SocketRequest.RequestBuilder()
                .setType(cmd)
                .setPayload(Payload.fromBytes(payload))
                .setRetries(Header.retryCount(withRetry))
                .build();
        ClientHolder.getClient().createSendAction(socketRequest).scheduleTimeout(10000L);
    }

    public static void addListener(SocketCallback listener) {
        ClientHolder.getClient().addListener(listener);
    }

    public static void removeListener(SocketCallback listener) {
        ClientHolder.getClient().removeListener(listener);
    }

    /**
     * Copies every entry of param.getParams() into a JSONObject, so param must not be null;
     * String.getBytes() turns the JSON text into bytes in the platform default charset.
     */
    private static Payload buildPayload(RequestParams param) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.putAll(param.getParams());
        return Payload.fromBytes(jsonObject.toJSONString().getBytes());
    }

    /**
     * The current config's builder is rebuilt with the new host, and the old client is replaced.
     * The port goes to setPort, the same as in the default config.
     */
    public static void setEndpoint(String host, int port) {
        // Starts from the current config's builder, creating the default config first if none
        // exists yet, so the existing config's other settings carry over.
        SocketConfig.SocketConfigBuilder builder = ClientHolder.getClient().getBuilder();
        builder.setHost(host).setPort(port);
        ClientHolder.setClient(builder.build());
    }

    public static void initialize() {
        HeartbeatManager.start();

        SessionCookieManager.init();
    }

    private static class ClientHolder {

        /**
         * volatile so that the unlocked null check in getClient sees a fully built config.
         */
        private static volatile SocketConfig client;

        /**
         * Double-checked lazy creation: only the first caller that finds client null under the
         * class lock builds it from UrlConfig.
         */
        public static SocketConfig getClient() {
            if (client == null) {
                synchronized (ClientHolder.class) {
                    if (client == null) {
                        client = new SocketConfig.SocketConfigBuilder()
                                .setHost(UrlConfig.getHost())
                                .setPort(UrlConfig.getPort())
                                .build();
                    }
                }
            }
            return client;
        }

        /**
         * Uses the same ClientHolder.class monitor as the creation block in getClient, and resets
         * the replaced config before it publishes the new one.
         */
        public static synchronized void setClient(SocketConfig client) {
            if (ClientHolder.client != null) {
                ClientHolder.client.reset();
            }
            ClientHolder.client = client;
        }
    }

}
