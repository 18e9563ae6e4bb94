/*
 * Value object handed to SocketCallback.onError, bundling an error type, a direction flag, the
 * exception, the server error reply and the request.
 */
package com.calbenor.base.net.socket.exception;

import com.calbenor.base.net.socket.SocketRequest;

import lombok.AllArgsConstructor;
import lombok.Getter;

@AllArgsConstructor
@Getter
public class ErrorEvent {
    int type;
    boolean direction;
    MGSocketException exception;
    ErrorResponse response;
    SocketRequest request;

    /**
     * Used when no request applies: direction is forced to true and request is left null.
     */
    public ErrorEvent(int type, MGSocketException exception, ErrorResponse response) {
        this.type = type;
        this.direction = true;
        this.exception = exception;
        this.request = null;
        this.response = response;
    }
}
