/*
 * Stacks every child at the container's centre. Each child is measured with the container's own
 * specs and laid out at its measured size, centred, so the children overlap.
 */
package com.ali.android.record.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class StickerContainer extends ViewGroup {

    public StickerContainer(Context context) {
        super(context);
        // ViewGroup sets the will-not-draw flag by default; clearing it lets this group's onDraw
        // run.
        setWillNotDraw(false);
    }

    public StickerContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public StickerContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWillNotDraw(false);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measureChildren(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Halves use integer division, so a child with an odd size loses a pixel; a 101px-wide
        // child is laid out 100px wide.
        float centerX = getWidth() / 2;
        float centerY = getHeight() / 2;
        final int childCount = getChildCount();
        for (int index = 0; index < childCount; index++) {
            View child = getChildAt(index);
            int halfHeight = child.getMeasuredHeight() / 2;
            int halfWidth = child.getMeasuredWidth() / 2;
            child.layout((int) (centerX - halfWidth), (int) (centerY - halfHeight),
                         (int) (centerX + halfWidth), (int) (centerY + halfHeight));
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
