/*
 * Keeps socket connections by connect id, in practice only id 1, and rebuilds a connection
 * whenever it is closed or points at a different host than the config. connect always closes any
 * live connection with code 5 and opens a new one, while getConnection reuses a live one. The
 * constructor registers an ErrorHandler with the SocketManager singleton, and closeAll removes it.
 * Synchronized methods keep closing and creating from interleaving.
 */
package com.calbenor.base.net.socket;

import android.net.Uri;
import android.text.TextUtils;

import com.calbenor.base.net.socket.exception.ErrorHandler;
import com.calbenor.base.net.socket.exception.MGSocketException;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ConnectionManager {
    /**
     * A ConcurrentHashMap lets getIfAlive read it from unsynchronized callers such as
     * getDefaultConnection.
     */
    private Map<Integer, SocketConnection> connections = new ConcurrentHashMap<>();
    private SocketManager dispatcher;
    private SocketConfig config;
    private ErrorHandler errorHandler;

    ConnectionManager(SocketConfig cfg) {
        config = cfg;
        dispatcher = SocketManager.getInstance();
        errorHandler = new ErrorHandler(this);
        dispatcher.addListener(errorHandler);
    }

    public SocketManager getDispatcher() {
        return dispatcher;
    }

    /**
     * Only a live default connection is disconnected, with code 6. Entries that are closed or
     * belong to another host are just dropped by clear.
     */
    void closeAll() {
        dispatcher.removeListener(errorHandler);
        SocketConnection defaultCon = getDefaultConnection();
        if (null != defaultCon) {
            defaultCon.disconnect(6);
        }
        connections.clear();
        errorHandler.shutdown();
    }

    public boolean connect() throws MGSocketException {
        return ensureConnected(1);
    }

    /**
     * closeConnection runs first, so getOrCreate finds no live entry and always builds a fresh
     * connection. Holding this manager's lock across both calls keeps another thread from slipping
     * in between.
     */
    private synchronized boolean ensureConnected(int connectId) throws MGSocketException {
        closeConnection(connectId, 5);
        return null != getOrCreate(connectId);
    }

    public void disconnect(int code) throws MGSocketException {
        closeConnection(1, code);
    }

    /**
     * Returns null instead of connecting, which lets SendJob.trySend test for a usable connection
     * without blocking.
     */
    SocketConnection getDefaultConnection() {
        return getIfAlive(1);
    }

    private SocketConnection getIfAlive(int connectId) {
        SocketConnection connection = connections.get(connectId);
        // A connection counts only while its channel is open and its remote host name appears
        // inside the configured host.
        if (null != connection && connection.isConnected() && connection.matchesHost(config.getHost())) {
            return connection;
        }

        return null;
    }

    public SocketConnection getConnection() throws MGSocketException {
        return getOrCreate(1);
    }

    /**
     * A live connection is reused. Otherwise a new one is stored only after connect succeeds. The
     * heartbeat step runs either way because it also drops the handshake registration. Failure
     * disconnects with code 3 and throws.
     */
    private synchronized SocketConnection getOrCreate(int connectId) throws MGSocketException {
        SocketConnection connection = connections.get(connectId);
        if (null == connection || !connection.isConnected() || !connection.matchesHost(config.getHost())) {
            // Still connected but to a stale host, so it is closed with code 5 before being
            // replaced.
            if (null != connection && connection.isConnected()) {
                connection.disconnect(5);
            }
            // A non-empty host with a port from 0 to 65535 is connected directly. Otherwise the
            // host string is parsed as a URI and every address it resolves to becomes a candidate.
            if (isValidAddress(config.getHost(), config.getPort())) {
                connection = new SocketConnection(dispatcher, config.getHost(), config.getPort());
            } else {
                connection = new SocketConnection(dispatcher, resolveAddresses(config.getHost()));
            }

            connection.onConnect();
            boolean connectOK = connection.connect(config.getTimeout());
            if (connectOK) {
                connections.put(connectId, connection);
            }
            connection.sendHeartbeatIfNeeded(connectOK);
            if (!connectOK) {
                connection.disconnect(3);
                throw new MGSocketException("connection failed");
            }
        }

        return connection;
    }

    /**
     * Removing the entry before disconnecting keeps map readers from getting a connection that is
     * being closed.
     */
    private synchronized void closeConnection(int connectId, int code) throws MGSocketException {
        SocketConnection connection = getIfAlive(connectId);
        if (null != connection) {
            connections.remove(connectId);
            connection.disconnect(code);
        }
    }

    /**
     * The port check also accepts 0, the builder's default when setPort is never called.
     */
    private boolean isValidAddress(String host, int port) {
        return !TextUtils.isEmpty(host) && port >= 0 && port <= 65535;
    }

    /**
     * Every resolved address is paired with port 80, whatever port the config holds. Any lookup
     * failure, including an unknown host, is rethrown as MGSocketException.
     */
    private List<SocketAddress> resolveAddresses(String uri) throws MGSocketException {
        List<SocketAddress> addresses = new ArrayList<>();
        try {
            List<InetAddress> all = Arrays.asList(InetAddress.getAllByName(Uri.parse(uri).getHost()));
            for (InetAddress one : all) {
                addresses.add(new InetSocketAddress(one, 80));
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new MGSocketException(e);
        }
        return addresses;
    }
}
