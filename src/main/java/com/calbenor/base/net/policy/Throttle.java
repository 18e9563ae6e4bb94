/*
 * Control for a throttle: set a numeric level, or pause and resume it.
 */
package com.calbenor.base.net.policy;

public interface Throttle {
    void setLevel(int level);

    void setPaused(boolean paused);
}
