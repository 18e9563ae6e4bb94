/*
 * Reports a state change, passing whether recording is active.
 */
package com.ali.android.record.controller.listener;

public interface StateListener {
    void onStateChanged(boolean recording);
}
