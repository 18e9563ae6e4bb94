/*
 * A generic contract that turns data of type D into an instance of a requested class.
 */
package com.uc.falcon.base;

public interface ILoader<D> {
    <T> T load(D data, Class<T> classType);
}
