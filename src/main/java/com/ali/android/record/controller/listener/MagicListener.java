/*
 * FilterPanel reports chosen filter paths, or null, with its fromUndo flag.
 */
package com.ali.android.record.controller.listener;

public interface MagicListener {
    void onMagicChanged(String magic, boolean fromSlide);
}
