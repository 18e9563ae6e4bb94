/*
 * A detector contract whose detect takes raw image bytes with their size, format and orientation
 * and returns a DetectResult.
 */
package com.uc.falcon.base;

import com.uc.falcon.base.model.DetectResult;

public interface IDetector {
    int init();

    /**
     * @param type bit mask: 1 face, 2 face actions, 4 human, 8 hand
     */
    DetectResult detect(int type, int width, int height, byte[] image, int format, int orientation);

    void release();
}
