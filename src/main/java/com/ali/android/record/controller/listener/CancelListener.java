/*
 * Single callback signalling a cancel action.
 */
package com.ali.android.record.controller.listener;

public interface CancelListener {
    void onCancel();
}
