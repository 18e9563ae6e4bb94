/*
 * Callbacks for the short press, long press and long-press release of the record button.
 */
package com.ali.android.record.listener;

/**
 * Press events of the record button (RoundRecordTimeBar).
 */
public interface RecordTouchListener {

    void onShortPress();

    void onLongPress();

    void onLongPressRelease();

}
