/*
 * Sends one SocketRequest through a fresh EncryptedTransport over the manager's default
 * connection.
 */
package com.calbenor.base.net.socket;

import com.calbenor.base.net.socket.exception.ErrorEvent;
import com.calbenor.base.net.socket.exception.MGSocketException;
import com.calbenor.base.net.socket.internal.codec.EncryptedTransport;

import java.io.IOException;

public class SendJob {
    private SocketRequest request;
    private ConnectionManager connection;

    SendJob(SocketRequest req, ConnectionManager connections) {
        request = req;
        connection = connections;
    }

    /**
     * Never opens a connection. It returns false when no live connection exists or the write
     * throws an IOException, which is only printed, so the caller decides how to retry.
     */
    boolean trySend() {
        boolean result = false;
        SocketConnection available = connection.getDefaultConnection();
        if (null != available) {
            try {
                new EncryptedTransport(request, available).send();
                result = true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * May block while getConnection opens a new connection and runs its handshake. Connect and
     * write failures become ErrorEvents on the dispatcher instead of being thrown.
     */
    public void sendAsync() {
        try {
            SocketConnection available = connection.getConnection();
            new EncryptedTransport(request, available).send();
        } catch (IOException e) {
            connection.getDispatcher().onError(toError(new MGSocketException(e)));
        } catch (MGSocketException e) {
            connection.getDispatcher().onError(toError(e));
        }
    }

    private ErrorEvent toError(MGSocketException e) {
        return new ErrorEvent(request.getType(), false, e, null, request);
    }
}
