package com.garbeto.media.shortvideo.player;

/**
 * Gets the error code a player reports when start cannot play.
 */
public interface ErrorListener {
    /**
     * Returns true when the frame with this index should be kept.
     */
    boolean accept(int index);
}
