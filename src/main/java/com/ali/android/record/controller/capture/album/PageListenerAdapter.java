/*
 * Wraps a page listener as a batch-loader callback for later pages, passing each start offset and
 * batch through unchanged, including the -1 and null end signal.
 */
package com.ali.android.record.controller.capture.album;

import java.util.List;

final class PageListenerAdapter implements MediaBatchLoader.BatchCallback {

    private final LocalMediaFetcher.PageListener delegate;

    private PageListenerAdapter(LocalMediaFetcher.PageListener delegate) {
        this.delegate = delegate;
    }

    static MediaBatchLoader.BatchCallback adapt(LocalMediaFetcher.PageListener listener) {
        return new PageListenerAdapter(listener);
    }

    @Override
    public void onBatchLoaded(int start, List batch) {
        delegate.onPageLoaded(start, batch);
    }
}
