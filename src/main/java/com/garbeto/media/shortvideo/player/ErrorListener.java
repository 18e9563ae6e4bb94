package com.garbeto.media.shortvideo.player;

/**
 * Gets the error code a player reports when start cannot play.
 */
public interface ErrorListener {
    /**
     * The players ignore the returned value.
     */
    boolean onError(int errorCode);
}
