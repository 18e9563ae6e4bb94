/*
 * A wall-clock ITime: time returns currentTimeMillis as of the latest update, or as of
 * construction before any update.
 */
package com.uc.falcon.base;

public class SystemClock implements IClock {
    private long time = System.currentTimeMillis();

    @Override
    public void update() {
        time = System.currentTimeMillis();
    }

    @Override
    public long time() {
        return time;
    }
}
