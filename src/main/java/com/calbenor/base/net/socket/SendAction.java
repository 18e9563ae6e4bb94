/*
 * Sends a SocketRequest, with a separate entry point for sending bound by a timeout.
 */
package com.calbenor.base.net.socket;

public interface SendAction {
    void send(long timeout);

    void scheduleTimeout(long timeout);
}
