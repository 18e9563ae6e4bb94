/*
 * Callback for beauty level changes and for an open event.
 */
package com.ali.android.record.controller.listener;

public interface BeautyListener {
    void onLevelChanged(int level);
    void onOpen();
}
