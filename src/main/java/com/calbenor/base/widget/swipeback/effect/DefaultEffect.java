/*
 * Minimal swipe effect. Drawing only passes the canvas to the helper's drawPrevious, and drag,
 * finish and reset do nothing, so the target view never moves.
 */
package com.calbenor.base.widget.swipeback.effect;

import android.graphics.Canvas;

import com.calbenor.base.widget.swipeback.SwipeBackLayout;

/**
 * 实现默认效果,只绘制背景,不做额外的特效处理
 */

public class DefaultEffect extends SwipeEffect {

    public DefaultEffect(SwipeBackLayout layout) {
        super(layout);
    }

    @Override
    public void onDrag(int distance, int totalDistance) {

    }


    @Override
    public void onDraw(Canvas canvas) {
        getHelper().drawPrevious(canvas);
    }


    @Override
    public void finishSwipe() {

    }


    @Override
    public void resetSwipe() {

    }
}
