/*
 * Supplies a presentation timestamp in microseconds, which VideoRecorder passes to its encoder
 * with each frame.
 */
package com.garbeto.media.nier.record.timestamp;

public interface TimestampSource {

    long getTimestampUs();
}
