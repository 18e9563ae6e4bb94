/*
 * Chooses one camera preview size from the supported list for a requested long and short length
 * and a display orientation. selectSize tries three strategies in a fixed order and takes the
 * first non-null answer: exact match, then the largest valid size whose aspect ratio is within
 * 0.15 of the target, then the valid size with the closest aspect ratio. Answers are kept in a
 * static cache keyed by audioSampleRate, and the cache is emptied whenever the orientation, either
 * length or the size list changes between calls. All cache state is static, so it is shared by
 * every caller in the process.
 */
package com.garbeto.media.nier.camera.device;

import android.hardware.Camera;
import android.util.SparseArray;

import com.garbeto.media.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 预览尺寸选择
 *
 */

public class PreviewSizeSelector {

    /**
     * The cache is static and keyed by audioSampleRate. It is cleared whenever the orientation,
     * lengths or size list differ from those of the previous call.
     */
    private static SparseArray<Camera.Size> sizeCache = new SparseArray<>(2);
    /**
     * The -1 starting values and the null cachedSizes make the first call always take the clearing
     * branch, because the list comparison with null is false.
     */
    private static int cachedOrientation = -1;
    private static int cachedMaxLength = -1;
    private static int cachedMinLength = -1;
    private static List<Camera.Size> cachedSizes;

    /**
     * supportPreviewSizes must not be null, since equals is called on it. Returns null when no
     * strategy finds a size; in that case nothing is cached, and the next call runs the strategies
     * again.
     */
    public static Camera.Size selectSize(int audioSampleRate, int displayOrientation, int maxPreviewLength, int minPreviewLength, List<Camera.Size> supportPreviewSizes) {
        // List.equals compares sizes element by element in order, and Camera.Size equality
        // compares width and height, so the same sizes in a different order also clear the cache.
        if (displayOrientation != cachedOrientation || maxPreviewLength != cachedMaxLength
                || minPreviewLength != cachedMinLength || !supportPreviewSizes.equals(cachedSizes)) {
            sizeCache.clear();
            cachedOrientation = displayOrientation;
            cachedMaxLength = maxPreviewLength;
            cachedMinLength = minPreviewLength;
            // A copy is kept so that later changes the caller makes to its own list do not alter
            // the baseline for the next comparison.
            cachedSizes = new ArrayList<>(supportPreviewSizes);
        }

        // Only audioSampleRate is the key, so calls with identical orientation, lengths and list
        // but different rates each compute and cache their own entry.
        Camera.Size selectedSize = sizeCache.get(audioSampleRate);

        if (selectedSize == null) {
            // Order decides priority: an exact match always wins, and the ratio-only fallback runs
            // only when no valid size lies within the 0.15 tolerance.
            SizeStrategy strategies[] = new SizeStrategy[]{
                    new PrecisionStrategy(),
                    new SizeClosestStrategy(),
                    new RatioClosestStrategy(),
            };
            for (SizeStrategy strategy : strategies) {
                selectedSize = strategy.select(displayOrientation, maxPreviewLength, minPreviewLength, supportPreviewSizes);
                if (selectedSize != null) {
                    sizeCache.put(audioSampleRate, selectedSize);
                    break;
                }
            }
        }
        return sizeCache.get(audioSampleRate);
    }

    /**
     * 检查size是否在360与maxPreviewLength之间
     * @param size 待检查的尺寸
     * @param displayOrientation 展示方向
     * @param maxPreviewLength 最大预览长度
     * @return true为有效，否则为无效
     */
    private static boolean isValidSize(Camera.Size size, int displayOrientation, int maxPreviewLength) {
        // Only one side is checked. At 90 or 270 degrees the height must lie in [360,
        // maxPreviewLength], otherwise the width must. For example, 1280x720 at 90 degrees with
        // max 1280 checks 720 and passes; minPreviewLength plays no part.
        boolean isHorizontal = displayOrientation == 90 || displayOrientation == 270;
        int targetW = isHorizontal ? size.height : size.width;
        return targetW >= 360 && targetW <= maxPreviewLength;
    }

    interface SizeStrategy {
        /**
         * 选取合适的size
         *
         * @param displayOrientation 展示方向
         * @param maxPreviewLength       最大预览长度
         * @param minPreviewLength       最小预览长度
         * @param supportPreviewSizes    支持的size
         * @return null 如果在supportPreviewSizes中没有合适的size
         */
        Camera.Size select(int displayOrientation, int maxPreviewLength, int minPreviewLength, List<Camera.Size> supportPreviewSizes);
    }


    /**
     * ratio最接近的策略
     */
    private static class RatioClosestStrategy implements SizeStrategy {

        @Override
        public Camera.Size select(int displayOrientation, int maxPreviewLength, int minPreviewLength, List<Camera.Size> supportPreviewSizes) {
            boolean isHorizontal = displayOrientation == 90 || displayOrientation == 270;
            // The target is the requested width over height after orientation: 1280 and 720 give
            // 1.778 at 0 degrees and 720/1280 = 0.5625 at 90 degrees. Sizes are compared by their
            // raw width/height ratio.
            float target = (float) (isHorizontal ? minPreviewLength : maxPreviewLength) / (isHorizontal ? maxPreviewLength : minPreviewLength);
            Camera.Size closestSize = null;
            float currentGap = Float.MAX_VALUE;
            for (Camera.Size size : supportPreviewSizes) {
                if (isValidSize(size, displayOrientation, maxPreviewLength)) {
                    float ratio = (float) size.width / size.height;
                    float gap = Math.abs(ratio - target);
                    // Strict less-than keeps the earliest size among equal gaps.
                    if (gap < currentGap) {
                        closestSize = size;
                        currentGap = gap;
                    }
                }
            }
            if (closestSize != null) {
                Logger.info("Developer want to set preview size(%d X %d), and we find size(%d X %d) by RatioClosetStrategy",
                        maxPreviewLength, minPreviewLength, closestSize.width, closestSize.height);
            }
            return closestSize;
        }
    }


    /**
     * 尺寸最接近的策略
     */
    private static class SizeClosestStrategy implements SizeStrategy {
        @Override
        public Camera.Size select(int displayOrientation, int maxPreviewLength, int minPreviewLength, List<Camera.Size> supportPreviewSizes) {
            boolean isHorizontal = displayOrientation == 90 || displayOrientation == 270;
            float target = (float) (isHorizontal ? minPreviewLength : maxPreviewLength) / (isHorizontal ? maxPreviewLength : minPreviewLength);
            Camera.Size closestSize = null;
            for (Camera.Size size : supportPreviewSizes) {
                if (isValidSize(size, displayOrientation, maxPreviewLength)) {
                    float ratio = (float) size.width / size.height;
                    // Tolerance example: a target of 1.778 accepts 800x480 (1.667, gap 0.111) but
                    // rejects 1280x800 (1.6, gap 0.178).
                    if (Math.abs(ratio - target) <= 0.15f) {
                        // A candidate replaces the current one only when neither side is smaller.
                        // When one size is wider and the other taller, the one met first is kept,
                        // so the result depends on list order.
                        if (closestSize == null || (size.width >= closestSize.width && size.height >= closestSize.height)) {
                            closestSize = size;
                        }
                    }
                }
            }
            if (closestSize != null) {
                Logger.info("Developer want to set preview size(%d X %d), and we find size(%d X %d) by SizeClosestStrategy",
                        maxPreviewLength, minPreviewLength, closestSize.width, closestSize.height);
            }
            return closestSize;
        }
    }

    /**
     * 精确匹配
     */
    private static class PrecisionStrategy implements SizeStrategy {
        @Override
        public Camera.Size select(int displayOrientation, int maxPreviewLength, int minPreviewLength, List<Camera.Size> supportPreviewSizes) {
            boolean isHorizontal = displayOrientation == 90 || displayOrientation == 270;
            // At 90 or 270 degrees the lengths swap, so 1280 and 720 look for a 720x1280 size; no
            // isValidSize check applies to an exact match.
            int targetW = isHorizontal ? minPreviewLength : maxPreviewLength;
            int targetH = isHorizontal ? maxPreviewLength : minPreviewLength;
            for (Camera.Size size : supportPreviewSizes) {
                if (size.width == targetW && size.height == targetH) {
                    Logger.info("Developer want to set preview size(%d X %d), and we find size(%d X %d) by PrecisionStrategy",
                            maxPreviewLength, minPreviewLength, size.width, size.height);
                    return size;
                }
            }
            return null;
        }
    }
}
