/*
 * Listener for socket messages and errors, with shouldHandle asked per message type.
 */
package com.calbenor.base.net.socket;

import com.calbenor.base.net.socket.exception.ErrorEvent;

public interface SocketCallback {
    boolean shouldHandle(int type);

    void onMessage(SocketMessage message);

    void onError(ErrorEvent event);
}
