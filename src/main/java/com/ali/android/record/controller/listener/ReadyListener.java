/*
 * Single callback signalling completion through onDone.
 */
package com.ali.android.record.controller.listener;

public interface ReadyListener {
    void onDone();
}
