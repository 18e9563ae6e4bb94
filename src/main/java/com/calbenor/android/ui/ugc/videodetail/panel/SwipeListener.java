/*
 * Receives swipe movement, as a step plus a running total, and swipe state changes.
 */
package com.calbenor.android.ui.ugc.videodetail.panel;

public interface SwipeListener {
    void onSwipeMove(float delta, float total);
    void onSwipeStateChanged(int state);
}
