/*
 * Abstract base for swipe effects. It holds the layout they invalidate and draw for, plus the
 * target view and decorator supplied later by attach. Subclasses implement the drag, draw, finish
 * and reset callbacks using these accessors.
 */
package com.calbenor.base.widget.swipeback.effect;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import com.calbenor.base.widget.swipeback.SwipeBackLayout;
import com.calbenor.base.widget.swipeback.core.SwipeDecorator;

/**
 * 实现各种滑动特效绘制的基类
 */

public abstract class SwipeEffect {

    private SwipeBackLayout swipeLayout;
    private View targetView;
    private SwipeDecorator helper;

    SwipeEffect(SwipeBackLayout layout) {
        swipeLayout = layout;
    }


    /**
     * Must be called before any callback, since getTargetView and getHelper return null until then
     * and subclasses use them unchecked.
     */
    public void attach(View target, SwipeDecorator helper) {
        this.targetView = target;
        this.helper = helper;
    }

    /**
     * 拖动的过程回调
     */
    public abstract void onDrag(int distance, int totalDistance);


    /**
     * 绘制
     */
    public abstract void onDraw(Canvas canvas);


    /**
     * 松手拖动结束，绘制的过程回调这里
     */
    public abstract void finishSwipe();


    /**
     * 松手但不拖动结束，绘制的过程回调这里
     */
    public abstract void resetSwipe();


    protected Context getContext() {
        return swipeLayout.getContext();
    }


    protected SwipeBackLayout getLayout() {
        return swipeLayout;
    }


    protected View getTargetView() {
        return targetView;
    }


    SwipeDecorator getHelper() {
        return helper;
    }


    /**
     * Invalidates the whole layout rather than the target, so the layout redraws and the effect's
     * onDraw can repaint the background.
     */
    protected void invalidateLayout() {
        swipeLayout.invalidate();
    }

}
