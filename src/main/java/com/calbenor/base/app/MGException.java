/*
 * Checked exception that pairs a message or cause with an integer code. The Throwable-only
 * constructor uses the cause's toString as its message, and the two static factories are shortcuts
 * for a code-only or cause-only exception.
 */
package com.calbenor.base.app;

/**
 * 带错误码的异常，默认错误码为 -1
 */
public class MGException extends Exception {

    private int errorCode = -1;

    public MGException() {
        super();
    }

    public MGException(int code) {
        super();
        this.errorCode = code;
    }

    public MGException(int code, String detailMessage) {
        super(detailMessage);
        this.errorCode = code;

    }

    public MGException(int code, Throwable throwable) {
        super(throwable);
        this.errorCode = code;

    }

    public MGException(String detailMessage) {
        super(detailMessage);
    }


    public MGException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public MGException(Throwable throwable) {
        // A null cause gives a null message instead of failing.
        super(throwable == null ? null : throwable.toString(), throwable);
    }


    public int getErrorCode() {
        return this.errorCode;
    }

    public static MGException fromErrorCode(int errorCode) {
        MGException exception = new MGException();
        exception.errorCode = errorCode;
        return exception;
    }

    public static MGException fromThrowable(Throwable throwable) {
        return new MGException(throwable);
    }
}
