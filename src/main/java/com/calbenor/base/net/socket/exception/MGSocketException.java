/*
 * Checked exception for socket failures, built from a message, a cause, or both.
 */
package com.calbenor.base.net.socket.exception;

public class MGSocketException extends Exception {
    public MGSocketException(Throwable cause) {
        super(cause);
    }

    public MGSocketException(String message) {
        super(message);
    }

    public MGSocketException(String message, Throwable cause) {
        super(message, cause);
    }
}
