/*
 * An untyped one-method contract mapping an Object input to an Object output.
 */
package com.uc.falcon.base;

public interface Output {
    Object output(Object in);
}
