/*
 * Contract for a bubble style: bitmap creation, size and edge-offset metrics, text styling, and
 * the style id the controller matches on.
 */
package com.ali.android.record.bean.bubble;

import android.content.Context;
import android.graphics.Bitmap;

public interface BubbleSpec {
    Bitmap createBitmap(Context context);

    int getContentWidth();

    int getInnerSize();

    int getBubbleSize();

    int getMinSize();

    TextInfo getTextInfo();

    int getTopOffset();

    int getBottomOffset();

    int getLeftOffset();

    int getRightOffset();

    int getStyleId();
}
