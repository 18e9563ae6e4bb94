/*
 * Collects video or image files from a fixed set of external storage folders on a background pool,
 * sorts them by LocalMedia's own ordering, and posts the list to the main thread. Both scans walk
 * DCIM, Download, SNOW and WhatsApp; videos also read Movies, and images also read Pictures.
 */
package com.ali.android.record.controller.capture.album;

import android.os.Environment;

import com.ali.android.record.bean.LocalMedia;
import com.calbenor.base.app.AppContext;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

class MediaScanner {

    /**
     * Folder paths are built once when the class loads, from the external storage root at that
     * time.
     */
    private static final String storageRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
    private static final String dcimDir = storageRoot + "/DCIM/";
    private static final String moviesDir = storageRoot + "/Movies/";
    private static final String downloadDir = storageRoot + "/Download/";
    private static final String picturesDir = storageRoot + "/Pictures/";
    private static final String snowDir = storageRoot + "/SNOW/";
    private static final String whatsAppDir = storageRoot + "/WhatsApp/";

    private Executor executor;

    MediaScanner() {
        // Each scanner owns its own pool, and LocalMediaFetcher makes a new scanner for every
        // fetch.
        executor = Executors.newCachedThreadPool();
    }

    void scanVideos(ScanCallback callback) {
        executor.execute(() -> {
            List<LocalMedia> videoMedia = new ArrayList<>();
            // Type 0 asks FileScanner for videos; folders that do not exist are skipped.
            FileScanner.scanDirectory(videoMedia, new File(dcimDir), 0);
            FileScanner.scanDirectory(videoMedia, new File(moviesDir), 0);
            FileScanner.scanDirectory(videoMedia, new File(downloadDir), 0);
            FileScanner.scanDirectory(videoMedia, new File(snowDir), 0);
            FileScanner.scanDirectory(videoMedia, new File(whatsAppDir), 0);
            // Sorting happens after all folders are read, so the result order does not depend on
            // folder order.
            Collections.sort(videoMedia);

            AppContext.postToMain(() -> {
                callback.onScanned(videoMedia);
            });
        });
    }

    void scanImages(ScanCallback callback) {
        executor.execute(() -> {
            List<LocalMedia> imageMedia = new ArrayList<>();
            // Type 1 asks FileScanner for images.
            FileScanner.scanDirectory(imageMedia, new File(dcimDir), 1);
            FileScanner.scanDirectory(imageMedia, new File(picturesDir), 1);
            FileScanner.scanDirectory(imageMedia, new File(downloadDir), 1);
            FileScanner.scanDirectory(imageMedia, new File(snowDir), 1);
            FileScanner.scanDirectory(imageMedia, new File(whatsAppDir), 1);
            Collections.sort(imageMedia);

            AppContext.postToMain(() -> {
                callback.onScanned(imageMedia);
            });
        });
    }

    public interface ScanCallback {
        void onScanned(List<LocalMedia> mediaList);
    }
}
