/*
 * Receives the parsed results of asynchronous requests. Subclasses need a concrete type argument,
 * and returning true from interceptResponse suppresses onSuccess.
 */
package com.calbenor.base.net;

import okhttp3.Response;

/**
 * 网络接口回调
 * 上层调用可继承重写
 * 服务器返回的json字符串按子类声明的泛型类型进行解析
 *
 * @param <T> 服务器返回数据解析后的类型
 */
public class ResponseCallback<T> {

    protected boolean interceptResponse(T response, Response rawResponse) {
        return false;
    }

    public void onSuccess(T response) {}

    public void onError(Throwable e) {}
}
