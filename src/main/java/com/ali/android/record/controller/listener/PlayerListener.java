/*
 * Callbacks for the play and pause events of a player.
 */
package com.ali.android.record.controller.listener;

public interface PlayerListener {
    void onPlay();
    void onPause();
}
