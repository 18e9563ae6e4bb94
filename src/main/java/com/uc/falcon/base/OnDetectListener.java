/*
 * A callback contract for detection results, plus a yes-or-no query about the original image.
 */
package com.uc.falcon.base;

import com.uc.falcon.base.model.DetectResult;

public interface OnDetectListener {
    void onDetect(DetectResult result);

    boolean isNeedOriginImage();
}
