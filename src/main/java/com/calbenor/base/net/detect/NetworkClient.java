/*
 * Contract for opening a URL into a response that exposes its status code and can be disconnected,
 * plus a pluggable proxy lookup.
 */
package com.calbenor.base.net.detect;

import java.io.IOException;

public interface NetworkClient {
    NetworkClient.NetworkResponse open(String url) throws IOException;

    public interface ProxyResolver {
        String resolveProxy(String host, String url);
    }

    public interface NetworkResponse {
        int getResponseCode() throws IOException;

        void disconnect();
    }
}
