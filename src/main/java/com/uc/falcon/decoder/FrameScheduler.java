/*
 * Notified by the video decoder each time it reports a displayed frame.
 */
package com.uc.falcon.decoder;

public interface FrameScheduler {
    int onFrameReleased(int lastOffsetUs);
}
