/*
 * Compresses a list of LocalMedia images on a background thread and posts every callback to the
 * main thread. Each image is downsampled, rotated to match its EXIF orientation and re-encoded as
 * a JPEG of about 300 KB or less at a new path. compressAsync starts the thread. compressMedia
 * skips items that already have a compress path and runs compressOne on the rest. On success it
 * stores the new path; on failure it falls back to the original path. compressOne reports progress
 * at five marks, scaled by the item's position among the pending items.
 */
package com.ali.android.record.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.text.TextUtils;

import com.ali.android.record.bean.LocalMedia;
import com.ali.android.record.utils.StoragePaths;
import com.calbenor.base.app.AppContext;
import com.calbenor.base.util.IoUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 压缩图片
 */
public class ImageCompressor {

    public interface CompressCallback {

        void onStart();

        void onProgress(int progress);

        void onError(String path, String error);

        void onComplete(ArrayList<LocalMedia> compressMedia);
    }

    public static void compressAsync(final ArrayList<LocalMedia> medias,
                                     final CompressCallback callback) {
        // Each call starts its own plain thread.
        new Thread(() -> {
            compressMedia(medias, callback);
        }).start();
    }

    private static void compressMedia(ArrayList<LocalMedia> medias, CompressCallback callback) {
        AppContext.postToMain(() -> {
            if (callback != null) {
                callback.onStart();
            }
        });
        // Counts only the items still lacking a compress path. It is a float so the later division
        // stays fractional.
        float totalSize = 0;
        for (LocalMedia media : medias) {
            if (TextUtils.isEmpty(media.getCompressPath())) {
                totalSize++;
            }
        }
        // Counts items attempted so far, not successes, because it is incremented before the call.
        // With 4 pending items, the third gets index 3/4 = 0.75.
        float success = 0;
        for (final LocalMedia media : medias) {
            if (TextUtils.isEmpty(media.getCompressPath())) {
                success++;
                String dstPath = StoragePaths.newImagePath();
                // When no item is pending, the body never runs, so totalSize is never divided by
                // zero.
                final int result = compressOne(media, dstPath, success / totalSize, callback);
                if (result == 0) {
                    media.setCompressPath(dstPath);
                } else {
                    // The fallback to the original path happens inside the posted runnable, and
                    // only when a callback exists.
                    AppContext.postToMain(() -> {
                        if (callback != null) {
                            String src = media.getPath();
                            if (result == -1) {
                                // The -1 case reports a null path, since the source itself may be
                                // empty.
                                callback.onError(null, "compress error: input is null");
                            } else if (result == -2) {
                                callback.onError(src, "compress error: out of memory");
                            } else if (result == -3) {
                                callback.onError(src, "compress error: IO exception");
                            }
                            media.setCompressPath(src);
                        }
                    });
                }
            }
        }
        // onComplete receives the same list, with its items updated in place.
        AppContext.postToMain(() -> {
            if (callback != null) {
                callback.onComplete(medias);
            }
        });
    }

    /**
     * Returns 0 on success, -1 for an empty source or destination, -2 when out of memory, and -3
     * when the source cannot be decoded or saveBitmap fails to write.
     */
    private static int compressOne(LocalMedia media, String dstPath, float index,
                                   CompressCallback callback) {
        String src = media.getPath();
        if (TextUtils.isEmpty(src) || TextUtils.isEmpty(dstPath)) {
            return -1;
        }
        try {
            // readOrientation returns 0 when the EXIF data cannot be read, so no rotation is
            // applied.
            int orientation = readOrientation(src);
            reportProgress(10, index, callback);

            Matrix matrix = new Matrix();
            matrix.postRotate(orientation);

            BitmapFactory.Options options = new BitmapFactory.Options();
            // This first pass decodes only the bounds, to choose a sample size without allocating
            // pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(src, options);
            options.inSampleSize = calculateInSampleSize(options);
            reportProgress(11, index, callback);

            options.inJustDecodeBounds = false;
            Bitmap bitmap = BitmapFactory.decodeFile(src, options);
            if (bitmap == null) {
                // A failed full decode is reported as -3, the same code as a write failure.
                return -3;
            }
            reportProgress(12, index, callback);

            if (orientation != 0) {
                // Rotating by 90 or 270 degrees swaps the width and height of the new bitmap.
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                        bitmap.getHeight(), matrix, true);
            }
            reportProgress(13, index, callback);

            int result = saveBitmap(bitmap, dstPath);
            reportProgress(14, index, callback);

            bitmap.recycle();
            return result;
        } catch (OutOfMemoryError e) {
            // Only OutOfMemoryError is caught here; it maps to -2.
            return -2;
        }
    }

    private static int saveBitmap(Bitmap bitmap, String dstPath) {
        ByteArrayOutputStream baos = null;
        FileOutputStream fos = null;
        try {
            baos = new ByteArrayOutputStream();
            // Encodes first at quality 100. While the result exceeds 300 * 1024 = 307200 bytes, it
            // re-encodes at 90, then 80 and so on.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            int quality = 90;
            while (baos.toByteArray().length > 300 * 1024) {
                baos.reset();
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
                quality -= 10;
            }
            // Only the last encoding is written to the file.
            fos = new FileOutputStream(new File(dstPath));
            fos.write(baos.toByteArray());
            fos.flush();
            bitmap.recycle();
        } catch (IOException e) {
            e.printStackTrace();
            return -3;
        } finally {
            IoUtils.closeQuietly(baos);
            IoUtils.closeQuietly(fos);
        }
        return 0;
    }

    private static int readOrientation(String path) {
        try {
            android.support.media.ExifInterface exif = new android.support.media.ExifInterface(path);
            // Defaults to 1 when the tag is absent, which maps to no rotation.
            int orientation = exif.getAttributeInt("Orientation", 1);
            // EXIF方向值：6=旋转90度，3=旋转180度，8=旋转270度
            switch (orientation) {
                case 6:
                    return 90;

                case 3:
                    return 180;

                case 8:
                    return 270;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return 0;
    }

    private static int calculateInSampleSize(BitmapFactory.Options options) {
        int inSampleSize = 1;
        int width = options.outWidth;
        int height = options.outHeight;
        float reqWidth = 720;
        float reqHeight = 1280;
        // Example: 3000x4000 gives round(4000/1280 = 3.125) = 3 and round(3000/720 = 4.17) = 4, so
        // the sample size is 4. A slightly oversized 800x1300 image rounds both ratios to 1 and
        // stays at full size.
        if (height > reqHeight || width > reqWidth) {
            final int heightRatio = Math.round(height / reqHeight);
            final int widthRatio = Math.round(width / reqWidth);
            inSampleSize = heightRatio > widthRatio ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }

    /**
     * 这里将压缩按书签分成几段，汇报进度。
     */
    private static void reportProgress(int mark, float index, CompressCallback callback) {
        // Marks 10 to 14 map to 20, 25, 65, 70 and 100 percent of index. For example, index 0.5 at
        // mark 12 gives (int) 32.5 = 32. Unknown marks report nothing.
        switch (mark) {
            case 10:
                final int progress10 = (int) (index * 20);
                if (callback != null) {
                    AppContext.postToMain(() -> callback.onProgress(progress10));
                }
                break;

            case 11:
                final int progress11 = (int) (index * 25);
                if (callback != null) {
                    AppContext.postToMain(() -> callback.onProgress(progress11));
                }
                break;

            case 12:
                final int progress12 = (int) (index * 65);
                if (callback != null) {
                    AppContext.postToMain(() -> callback.onProgress(progress12));
                }
                break;

            case 13:
                final int progress13 = (int) (index * 70);
                if (callback != null) {
                    AppContext.postToMain(() -> callback.onProgress(progress13));
                }
                break;

            case 14:
                final int progress14 = (int) (index * 100);
                if (callback != null) {
                    AppContext.postToMain(() -> callback.onProgress(progress14));
                }
                break;

            default:
                break;
        }
    }
}
