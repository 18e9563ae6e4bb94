/*
 * Callbacks for a start event and a stop event.
 */
package com.ali.android.record.controller.listener;

public interface SelectionListener {
    void onStart();
    void onStop();
}
