/*
 * Callbacks for a show event and a hide event.
 */
package com.ali.android.record.controller.listener;

public interface ScrollListener {
    void onShow();
    void onHide();
}
