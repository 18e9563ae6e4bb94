/*
 * Unchecked exception that ReflectHelper throws to wrap reflection failures, with an optional
 * message.
 */
package com.calbenor.base.analytics.performance;

class ReflectException extends RuntimeException {

    ReflectException(String message, Throwable cause) {
        super(message, cause);
    }

    ReflectException(Throwable cause) {
        super(cause);
    }
}
