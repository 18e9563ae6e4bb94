/*
 * Checks whether bytes look like an image by running Android's bounds-only decode, which reads
 * dimensions without allocating pixels; null or empty input is rejected.
 */
package com.calbenor.base.util.image;

import android.graphics.BitmapFactory;

import com.calbenor.base.util.CollectionUtils;

/**
 * <p>description：
 * <p>
 * 验证图片有效性
 */
public class ImageValidator {
    //仅仅做简单的判断
    public static boolean isValidImage(byte[] bytes) {
        boolean isImage = false;
        if (!CollectionUtils.isEmpty(bytes)) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
            // A failed decode leaves outWidth and outHeight at -1.
            if (!options.mCancel && options.outWidth != -1 && options.outHeight != -1) {
                isImage = true;
            }
        }
        return isImage;
    }
}
