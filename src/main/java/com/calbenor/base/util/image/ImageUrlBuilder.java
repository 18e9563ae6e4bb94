/*
 * Builds resized image URLs by adding or rewriting a query parameter understood by the image host.
 * Callers pick a square, fixed-size or aspect-ratio form; the ratio paths first snap the width to
 * one of three bucket sizes. applyUrlRule then picks a rewrite rule from the host name and leaves
 * other URLs unchanged, and both rules either replace an existing parameter block or append a new
 * one.
 */
package com.calbenor.base.util.image;

import android.net.Uri;
import android.text.TextUtils;

import com.calbenor.base.basefragment.model.detail.BaseDetail;
import com.calbenor.base.basefragment.model.detail.ImageCoverDetail;
import com.calbenor.base.util.CollectionUtils;
import com.calbenor.base.util.ScreenUtils;
import com.calbenor.base.util.StringUtils;

/**
 * <p>description：
 * <p>
 * 图片地址构建类
 */
public class ImageUrlBuilder {
    /**
     * Used only in the gyunoplist parameters; setQuality affects every later URL.
     */
    private static int quality = 3;

    /**
     * Zero means not yet computed; getBucketWidth fills it once from half the screen width.
     */
    private static int bucketWidth = 0;

    public static void setQuality(int quality) {
        ImageUrlBuilder.quality = quality;
    }

    public static String buildSquareUrl(String url, int width) {
        return applyUrlRule(url, width, width);
    }

    public static String buildResizedUrl(String url, int width, int height) {
        return applyUrlRule(url, width, height);
    }

    public static String buildCoverUrl(BaseDetail item, int cols) {
        // Integer division by the column count, so a cols of 0 throws ArithmeticException.
        int width = ScreenUtils.getScreenWidth() / cols;
        return buildCoverUrlForWidth(item, width);
    }

    public static String buildCoverUrlForWidth(BaseDetail item, int width) {
        if (item == null || item.getImageCover() == null) {
            return "";
        }
        ImageCoverDetail imageCover = item.getImageCover();

        // Without a known source width the ratio stays 1 and the result is square; otherwise width
        // is capped at the source width, e.g. a 1080x1620 cover asked at 540 keeps 540 with ratio
        // 1.5.
        float ratio = 1.0f;
        if (imageCover.width > 0) {
            width = Math.min(width, imageCover.width);
            ratio = 1.0f * imageCover.height / imageCover.width;
        }

        return buildRatioUrl(imageCover.url, width, ratio);
    }

    public static String buildRatioUrl(String url, int width, float ratio) {
        // Snap first, then derive height, e.g. width 540 at ratio 1.5 becomes 510 by 765.
        width = pickBucketWidth(width);
        int height = (int) (width * ratio);
        return applyUrlRule(url, width, height);
    }

    public static int getBucketWidth() {
        if (bucketWidth == 0) {
            bucketWidth = pickBucketWidth(ScreenUtils.getScreenWidth() / 2);
        }
        return bucketWidth;
    }

    /**
     * Returns the largest bucket not above width, or 225 when width is below all three, e.g. 400
     * gives 340 and 100 gives 225.
     */
    private static int pickBucketWidth(int width) {
        int[] buckets = new int[]{510, 340, 225};
        for (int w : buckets) {
            if (width >= w) {
                return w;
            }
        }
        return buckets[buckets.length - 1];
    }

    private static String applyUrlRule(String url, int width, int height) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }

        // The URL is left alone only when both sides are non-positive; a single zero side still
        // goes into the parameters.
        if (width <= 0 && height <= 0) {
            return url;
        }

        Uri uri = Uri.parse(url);

        if (uri == null || CollectionUtils.isEmpty(uri.getHost())) {
            return url;
        }

        // Host checks are substring matches tried in order, so a host containing both texts gets
        // the first rule.
        if (uri.getHost().contains("mage")) {
            url = applyOssRule(url, width, height);
        } else if (uri.getHost().contains("vmate")) {
            url = applyGyunopRule(url, width, height);
        }

        return url;
    }

    private static String buildOssResizeParams(int width, int height) {
        return "x-oss-process=image/resize,m_fill,w_" + width + ",h_" + height + "/format,webp";
    }

    private static String applyOssRule(String url, int width, int height) {
        //先检查阿里云图片处理规则，替换为新的
        String oldParams = StringUtils.substringBetween(url, "x-oss-process=", "&");

        if (!CollectionUtils.isEmpty(oldParams)) {
            // A width value ends at a comma when another option follows it, or at a slash when it
            // ends the resize step; if the comma search runs past a slash, the slash form is used
            // instead, and height is found the same way.
            String oldWidth = StringUtils.substringBetween(oldParams, ",w_", ",");
            if (CollectionUtils.isEmpty(oldWidth) || oldWidth.contains("/")) {
                oldWidth = StringUtils.substringBetween(oldParams, ",w_", "/");
            }

            String oldHeight = StringUtils.substringBetween(oldParams, ",h_", ",");
            if (CollectionUtils.isEmpty(oldHeight) || oldHeight.contains("/")) {
                oldHeight = StringUtils.substringBetween(oldParams, ",h_", "/");
            }

            String newParams;
            if (!CollectionUtils.isEmpty(oldWidth) && !CollectionUtils.isEmpty(oldHeight)) {
                String newWidth = ",w_" + width;
                String newHeight = ",h_" + height;
                newParams = oldParams.replace(oldWidth, newWidth).replace(oldHeight, newHeight);
            } else {
                // If either value is missing, the whole old block is replaced with fresh resize
                // parameters.
                newParams = buildOssResizeParams(width, height);
            }
            return url.replace(oldParams, newParams);
        } else {
            // With no existing block, append with "&" if the URL already has a query, else start
            // one with "?".
            String params = buildOssResizeParams(width, height);
            if (url.contains("?")) {
                return url + "&" + params;
            } else {
                return url + "?" + params;
            }
        }
    }

    private static String buildGyunopParams(int width, int height) {
        // A non-positive side is left blank, e.g. width 340, height 0 and quality 3 give
        // "gyunoplist=,3,webp;3,340x".
        String strWidth = width > 0 ? String.valueOf(width) : "";
        String strHeight = height > 0 ? String.valueOf(height) : "";
        return "gyunoplist=,"
                + quality + ",webp;"
                + "3,"
                + strWidth + "x" + strHeight;
    }

    private static String applyGyunopRule(String url, int width, int height) {
        //先检查规则，替换为新的
        String oldParams = StringUtils.substringBetween(url, "gyunoplist=", "&");
        if (!CollectionUtils.isEmpty(oldParams)) {
            String params = buildGyunopParams(width, height);
            return url.replace(oldParams, params);
        } else {
            String params = buildGyunopParams(width, height);
            if (url.contains("?")) {
                return url + "&" + params;
            } else {
                return url + "?" + params;
            }
        }
    }


}
