package com.calbenor.android.player.preload;

import java.util.List;

/**
 * Implementations decide capacity, order and when a queued url starts loading.
 */
public interface PreloadQueue {

    /**
     * add one video url to preload queue
     */
    boolean enqueue(String url);

    /**
     * retain certain videos in the queue, other videos will be removed
     */
    void retainOnly(List<String> url);

}
