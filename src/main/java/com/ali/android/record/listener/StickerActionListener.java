package com.ali.android.record.listener;

/**
 * Callbacks for the start, movement and end of a sticker touch gesture.
 */
public interface StickerActionListener {

    void onStickerStart();

    void onStickerMove();

    void onStickerEnd();

}
