/*
 * Holds host, port, connect timeout and executor for socket connections, and owns the
 * ConnectionManager built from them. Listener calls go to the SocketManager singleton, so every
 * config shares the same listeners.
 */
package com.calbenor.base.net.socket;

public class SocketConfig {
    /**
     * Timeout in milliseconds, passed to the socket connect. A builder value of 0, which it always
     * is since the builder has no setter for it, becomes 10000.
     */
    private int timeout = 10000;
    private TaskExecutor executor;
    private String host;
    private int port;

    private SocketConfigBuilder builder;
    private ConnectionManager manager;

    private SocketConfig(SocketConfigBuilder builder) {
        timeout = builder.timeout;
        if (timeout == 0) {
            timeout = 10000;
        }
        executor = builder.executor;
        host = builder.host;
        port = builder.port;
        this.builder = builder;
        // A DefaultTaskExecutor is used when none is set, and the manager is created last, after
        // every field is assigned.
        if (executor == null) {
            executor = new DefaultTaskExecutor();
        }
        manager = new ConnectionManager(this);
    }

    int getTimeout() {
        return timeout;
    }

    public void addListener(SocketCallback callback) {
        manager.getDispatcher().addListener(callback);
    }

    public void removeListener(SocketCallback callback) {
        manager.getDispatcher().removeListener(callback);
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public SocketConfigBuilder getBuilder() {
        return builder;
    }

    ConnectionManager getManager() {
        return manager;
    }

    public TaskExecutor getExecutor() {
        return executor;
    }

    /**
     * Closes the default connection and unregisters this manager's error handler. The config keeps
     * the same manager afterwards.
     */
    public void reset() {
        manager.closeAll();
    }

    public SendAction createSendAction(SocketRequest request) {
        return new RetrySendAction(request, this);
    }

    public static class SocketConfigBuilder {
        int timeout;
        public TaskExecutor executor;
        public String host;
        public int port;

        public SocketConfigBuilder setHost(String host) {
            this.host = host;
            return this;
        }

        public SocketConfigBuilder setPort(int port) {
            this.port = port;
            return this;
        }

        public SocketConfig build() {
            return new SocketConfig(this);
        }
    }
}
