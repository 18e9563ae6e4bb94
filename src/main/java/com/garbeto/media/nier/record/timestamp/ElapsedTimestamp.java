/*
 * Returns microsecond timestamps that begin at the first call's clock reading and advance by real
 * elapsed time divided by speed. With speed 2, a call 1 s after the first returns start plus
 * 500000.
 */
package com.garbeto.media.nier.record.timestamp;

public class ElapsedTimestamp implements TimestampSource {
    private long startTimeUs = -1;
    private float speed;

    public ElapsedTimestamp(float speed) {
        this.speed = speed;
    }

    @Override
    public long getTimestampUs() {
        long now = (System.nanoTime() / 1000);

        if (startTimeUs == -1) {
            startTimeUs = now;
        }

        long elapsedUs = (long)((now - startTimeUs) / speed);

        return (startTimeUs + elapsedUs);
    }
}
