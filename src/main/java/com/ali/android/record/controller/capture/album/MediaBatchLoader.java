/*
 * Filters scanned images by decoded size and delivers the survivors in pages built from up to 60
 * source entries. All work runs on one background thread, which serialises the shared batch
 * counters, and results are posted to the main thread. load must run first to set the page count.
 * After that, loadNext either advances one page or signals the end with start -1 and a null list.
 */
package com.ali.android.record.controller.capture.album;

import android.graphics.BitmapFactory;

import com.ali.android.record.bean.LocalMedia;
import com.calbenor.base.app.AppContext;
import com.calbenor.base.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class MediaBatchLoader {

    private static final int BATCH_NUM = 60;

    private Executor executor;
    private List<LocalMedia> sourceMedia;
    private int batchCount;
    private int batchIndex;
    private List<LocalMedia> loadedMedia = new ArrayList<>();

    MediaBatchLoader(List<LocalMedia> sourceMedia) {
        this.sourceMedia = sourceMedia;
        this.executor = Executors.newSingleThreadExecutor();
    }

    void load(BatchCallback callback) {
        if (CollectionUtils.isEmpty(sourceMedia)) return;

        executor.execute(() -> {
            int mediaCount = sourceMedia.size();
            // Page count rounds up: 120 images give 2 pages and 130 give 3.
            batchCount = (mediaCount > 20 && mediaCount % BATCH_NUM == 0) ? (mediaCount / BATCH_NUM) : (mediaCount / BATCH_NUM + 1);
            batchIndex  = 0;
            loadBatch(callback);
        });
    }

    void loadNext(BatchCallback callback) {
        executor.execute(() -> {
            if (batchIndex < batchCount) {
                loadBatch(callback);
            } else {
                AppContext.postToMain(() -> callback.onBatchLoaded(-1, null));
            }
        });
    }

    private void loadBatch(BatchCallback callback) {
        int mediaCount = sourceMedia.size();
        int start = batchIndex * BATCH_NUM;
        int end = start + BATCH_NUM <= mediaCount ? (start + BATCH_NUM) : mediaCount;
        // Example: batchIndex 2 with 130 images covers source entries 120 to 129.
        List<LocalMedia> batchMedia = filterValidImages(sourceMedia.subList(start, end));
        batchIndex++;

        // Pages with no valid image are not posted, so the caller sees only pages with content or
        // the end signal.
        AppContext.postToMain(() -> {
            if (!CollectionUtils.isEmpty(batchMedia)) {
                callback.onBatchLoaded(start, batchMedia);
            }
        });

        // A page with fewer than 15 valid images queues the next one straight away. Sparse pages
        // are carried forward until enough images arrive or the source runs out.
        if (CollectionUtils.isEmpty(batchMedia) || (batchMedia.size() < BATCH_NUM / 4)) {
            loadNext(callback);
        }
    }

    private List<LocalMedia> filterValidImages(List<LocalMedia> media) {
        List<LocalMedia> filtered = new ArrayList<>();
        for (int i = 0; i < media.size(); ++i) {
            LocalMedia m = media.get(i);
            if (isValidImage(m)) {
                // The position is the number of images kept earlier, plus the index within this
                // source page, plus one; with 10 kept and i = 3 it is 14.
                m.setPosition(loadedMedia.size() + i + 1);
                filtered.add(m);
            }
        }
        loadedMedia.addAll(filtered);
        return filtered;
    }

    public static boolean isValidImage(LocalMedia imageMedia) {
        BitmapFactory.Options option = new BitmapFactory.Options();
        option.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imageMedia.getPath(), option);
        int width = option.outWidth;
        int height = option.outHeight;
        imageMedia.setWidth(width);
        imageMedia.setHeight(height);

        // Only the bounds are decoded. Both sides must lie strictly between 300 and 5000 pixels,
        // and the size is stored on the item even when it is rejected.
        return (width > 300 && height > 300) && (width < 5000 && height < 5000);
    }

    public interface BatchCallback {
        void onBatchLoaded(int start, List<LocalMedia> batch);
    }
}
