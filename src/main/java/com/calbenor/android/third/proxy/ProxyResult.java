/*
 * An immutable value passed from ProxyLoginActivity to the callback holder. data and exception may
 * each be null, and a cancel carries neither.
 */
package com.calbenor.android.third.proxy;

/**
 * Outcome of a third-party login run by ProxyLoginActivity: code 9001 success (data holds the
 * platform's result), 9002 failure (exception), 9004 cancelled.
 */
public class ProxyResult {
    public static final int CODE_SUCCESS = 9001;
    public static final int CODE_FAILURE = 9002;
    public static final int CODE_CANCEL = 9004;

    private final int code;
    /**
     * Its type depends on the platform: a GoogleLoginResult, a Facebook LoginResult, a Twitter
     * session or a LineLoginResult, so readers must cast according to the platform they started.
     */
    private final Object data;
    private final Exception exception;

    public ProxyResult(int code, Object data, Exception exception) {
        this.code = code;
        this.data = data;
        this.exception = exception;
    }

    public int getCode() {
        return code;
    }

    public Object getData() {
        return data;
    }

    public Exception getException() {
        return exception;
    }
}
