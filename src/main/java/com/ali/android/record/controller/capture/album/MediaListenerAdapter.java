/*
 * Lets the duration loader report chunks to a fetch listener. Each chunk's start offset and list
 * go to the listener's page method, including the -1 and null sent when there are no videos.
 */
package com.ali.android.record.controller.capture.album;

import java.util.List;

final class MediaListenerAdapter implements MediaDurationLoader.ChunkListener {

    private final LocalMediaFetcher.FetchListener delegate;

    private MediaListenerAdapter(LocalMediaFetcher.FetchListener listener) {
        this.delegate = listener;
    }

    static MediaDurationLoader.ChunkListener adapt(LocalMediaFetcher.FetchListener listener) {
        return new MediaListenerAdapter(listener);
    }

    @Override
    public void onChunkLoaded(int start, List chunk) {
        delegate.onPageLoaded(start, chunk);
    }
}
