/*
 * Bridges a page listener to the batch loader's callback type, forwarding each batch's start
 * offset and list unchanged to the listener's page method.
 */
package com.ali.android.record.controller.capture.album;

import java.util.List;

final class BatchListenerAdapter implements MediaBatchLoader.BatchCallback {

    private final LocalMediaFetcher.PageListener delegate;

    private BatchListenerAdapter(LocalMediaFetcher.PageListener delegate) {
        this.delegate = delegate;
    }

    static MediaBatchLoader.BatchCallback adapt(LocalMediaFetcher.PageListener listener) {
        return new BatchListenerAdapter(listener);
    }

    @Override
    public void onBatchLoaded(int start, List batch) {
        delegate.onPageLoaded(start, batch);
    }
}
