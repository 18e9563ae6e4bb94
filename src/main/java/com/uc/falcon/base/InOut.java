/*
 * A generic one-method contract mapping a key of type K to a value of type V.
 */
package com.uc.falcon.base;

public interface InOut<K, V> {
    V output(K type);
}
