/*
 * Lets a page draw the previous page onto a canvas and report whether swiping is enabled.
 */
package com.calbenor.base.widget.swipeback.core;

import android.graphics.Canvas;

public interface SwipeDecorator {
    void drawPrevious(Canvas canvas);

    boolean isSwipeEnabled();
}
