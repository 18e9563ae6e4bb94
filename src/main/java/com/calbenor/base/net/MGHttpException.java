/*
 * Describes a failure on the asynchronous request path. errorType selects which code is
 * meaningful: 1 sets httpErrorCode, 2 sets apiErrorCode (an API status or HTTP code), and 3 sets
 * netErrorCode. Codes that do not match the type stay 0.
 */
package com.calbenor.base.net;

public class MGHttpException extends RuntimeException {

    private static final long serialVersionUID = 3818898944285437407L;
    /**
     * 异常的错误类型
     */
    int errorType;
    /**
     * Http失败响应码
     */
    int httpErrorCode;
    /**
     * The network-failure code. HttpResponseHandler only ever passes -1 here.
     */
    int netErrorCode;
    /** api的错误码 */
    int apiErrorCode;

    public void setApiErrorCode(int apiErrorCode) {
        this.apiErrorCode = apiErrorCode;
    }

    public int getApiErrorCode() {
        return apiErrorCode;
    }

    public void setHttpErrorCode(int httpErrorCode) {
        this.httpErrorCode = httpErrorCode;
    }

    public int getHttpErrorCode() {
        return httpErrorCode;
    }

    public void setNetErrorCode(int netErrorCode) {
        this.netErrorCode = netErrorCode;
    }

    public int getNetErrorCode() {
        return netErrorCode;
    }

    public MGHttpException(String detailMessage) {
        super(detailMessage);
    }

    public MGHttpException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public void setErrorType(int errorType) {
        this.errorType = errorType;
    }

    public int getErrorType() {
        return errorType;
    }
}
