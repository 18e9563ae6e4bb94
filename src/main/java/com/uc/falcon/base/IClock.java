/*
 * Adds nothing to ITime; SystemClock implements it.
 */
package com.uc.falcon.base;

public interface IClock extends ITime {
}
