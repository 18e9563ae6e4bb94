/*
 * A one-method contract for objects that are released through dispose.
 */
package com.uc.falcon.base;

public interface Disposable {
    void dispose();
}
