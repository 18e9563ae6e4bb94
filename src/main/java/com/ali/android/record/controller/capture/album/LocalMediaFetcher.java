/*
 * Entry point for the album. Videos are scanned and handed over whole, then their durations arrive
 * in chunks. Images are scanned once and then delivered page by page through a batch loader kept
 * in a field.
 */
package com.ali.android.record.controller.capture.album;

import com.ali.android.record.bean.LocalMedia;

import java.util.List;

public class LocalMediaFetcher {

    /**
     * Set only when an image scan completes; before that, loadMore does nothing.
     */
    private MediaBatchLoader loader;

    public static void fetchVideos(FetchListener listener) {
        MediaScanner scanner = new MediaScanner();
        scanner.scanVideos(videos -> {
            // The listener gets the full list before any duration is filled, and the same entries
            // gain durations as chunks arrive.
            listener.onScanned(videos);
            MediaDurationLoader durationLoader = new MediaDurationLoader(videos);
            durationLoader.loadDurations(MediaListenerAdapter.adapt(listener));
        });
    }

    public void fetchImages(PageListener listener) {
        MediaScanner scanner = new MediaScanner();
        scanner.scanImages(images -> {
            loader = new MediaBatchLoader(images);
            loader.load(BatchListenerAdapter.adapt(listener));
        });
    }

    public void loadMore(PageListener listener) {
        if (loader != null) {
            loader.loadNext(PageListenerAdapter.adapt(listener));
        }
    }

    public interface FetchListener {
        void onScanned(List<LocalMedia> media);
        void onPageLoaded(int start, List<LocalMedia> media);
    }

    public interface PageListener {
        void onPageLoaded(int start, List<LocalMedia> media);
    }
}
