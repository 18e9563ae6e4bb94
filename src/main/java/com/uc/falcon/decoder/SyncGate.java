/*
 * Timestamp check in microseconds; implementations may block the caller before answering.
 */
package com.uc.falcon.decoder;

public interface SyncGate {
    boolean isReady(long timeStampUs);
}
