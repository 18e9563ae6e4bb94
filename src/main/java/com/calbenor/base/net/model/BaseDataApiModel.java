/*
 * Adds a typed data payload to the status envelope; data stays null when the answer carries none.
 */
package com.calbenor.base.net.model;

import android.support.annotation.Keep;

@Keep
public class BaseDataApiModel<T> extends BaseApiModel {
    private static final long serialVersionUID = 1L;

    private T data;

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
