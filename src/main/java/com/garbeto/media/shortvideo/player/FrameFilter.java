package com.garbeto.media.shortvideo.player;

/**
 * Frame index based type that we should accept or not.
 */
public interface FrameFilter {
    /**
     * Returns true when the frame with this index should be kept.
     */
    boolean accept(int index);
}
