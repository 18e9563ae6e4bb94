/*
 * Lazily builds one service through the subclass's createService on the first getService call,
 * rejects a null result, logs it and returns that cached instance afterwards; synchronization
 * stops concurrent first calls from creating two.
 */
package com.calbenor.base.account;

import com.calbenor.base.util.log.Logger;

/**
 * 服务缓存
 */
public abstract class ServiceCreator<T> {
    private T service;

    protected synchronized T getService() {
        if (service == null) {
            service = createService();
            if (service == null) {
                throw new RuntimeException("a service creator can`t create a null service");
            }
            Logger.info("ServiceCreator","create server:" + service.toString());
        }
        return service;
    }

    protected abstract T createService();
}
