/*
 * Reading and sampling are separate, so time returns the same value between two updates.
 */
package com.uc.falcon.base;

public interface ITime {
    /**
     * Takes the time of the current frame.
     */
    void update();

    /**
     * Time of the last update, in milliseconds.
     */
    long time();
}
