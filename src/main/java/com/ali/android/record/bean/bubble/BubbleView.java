/*
 * An ImageView that shows a bubble bitmap made by BubbleRenderer, with fixed padding and
 * background. It offers hit tests and bounds checks in parent coordinates for
 * BubbleGestureListener. Measuring sizes it to the bitmap plus that padding, and drawing turns on
 * anti-aliasing and bitmap filtering.
 */
package com.ali.android.record.bean.bubble;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DrawFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ali.android.R;
import com.calbenor.base.util.ScreenUtils;

public class BubbleView extends ImageView {

    /**
     * The view's own copy of the renderer output, recycled when it is replaced.
     */
    private Bitmap bubbleBitmap;
    /**
     * The area the bubble's centre must stay in, set through setBounds. Until then it is an
     * all-zero rect.
     */
    private RectF bounds;
    public BubbleView(Context context) {
        this(context, null);
    }

    public BubbleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // The padding of 10 dp across and 5 dp down matches the 20 dp and 10 dp that onMeasure
        // adds to the bitmap size.
        int paddingH = ScreenUtils.dpToPx(10.0F);
        int paddingV = ScreenUtils.dpToPx(5.0F);
        setPadding(paddingH, paddingV, paddingH, paddingV);
        setBackgroundResource(R.drawable.bg_bubble);
        setScaleType(ScaleType.FIT_XY);
        bounds = new RectF();
    }

    /**
     * The local rect is mapped through the view matrix (translation, rotation, scale) and offset
     * by the layout position. So x and y must be in parent coordinates, and a rotated view is
     * tested by its axis-aligned bounding box.
     */
    public boolean containsPoint(float x, float y) {
        RectF rectF = new RectF(0, 0, getWidth(), getHeight());
        getMatrix().mapRect(rectF);
        rectF.set(rectF.left + getLeft(), rectF.top + getTop(), rectF.right + getLeft(), rectF.bottom + getTop());
        return rectF.contains(x, y);
    }

    public void setBounds(float left, float top, float right, float bottom) {
        bounds.set(left, top, right, bottom);
    }

    public boolean isOutOfBoundsX() {
        RectF rectF = new RectF(0, 0, getWidth(), getHeight());
        getMatrix().mapRect(rectF);
        rectF.set(rectF.left + getLeft(), rectF.top + getTop(), rectF.right + getLeft(), rectF.bottom + getTop());
        // left + width/2 and right - width/2 are both the centre x, so this checks whether the
        // centre lies outside the horizontal bounds.
        return rectF.left + rectF.width()/2 < bounds.left || rectF.right - rectF.width()/2 > bounds.right;
    }

    public boolean isOutOfBoundsY() {
        RectF rectF = new RectF(0, 0, getWidth(), getHeight());
        getMatrix().mapRect(rectF);
        rectF.set(rectF.left + getLeft(), rectF.top + getTop(), rectF.right + getLeft(), rectF.bottom + getTop());
        return rectF.top + rectF.height()/2 < bounds.top || rectF.bottom - rectF.height()/2 > bounds.bottom;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // With a live bitmap, the size becomes the bitmap plus padding. The incoming mode bits are
        // kept, and OR works because a MeasureSpec keeps its size below the mode bits.
        if (bubbleBitmap != null && !bubbleBitmap.isRecycled()) {
            widthSize = bubbleBitmap.getWidth() + ScreenUtils.dpToPx(20.0F);
            heightSize = bubbleBitmap.getHeight() + ScreenUtils.dpToPx(10.0F);
        }
        super.onMeasure(widthSize | widthMode, heightSize | heightMode);
    }

    @Override
    public void draw(Canvas canvas) {
        DrawFilter filter = canvas.getDrawFilter();
        // Adds the anti-alias and filter flags to every paint for this draw, then restores the
        // caller's filter so the canvas is left as it was found.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        super.draw(canvas);
        canvas.setDrawFilter(filter);
    }

    public void setBubbleCache(BubbleRenderer renderer) {
       if (renderer != null) {
           if (bubbleBitmap != null) {
               bubbleBitmap.recycle();
               bubbleBitmap = null;
           }
           // The renderer recycles its bitmap on the next render, so a mutable copy is kept
           // instead of the returned bitmap.
           bubbleBitmap = renderer.render();
           if (bubbleBitmap != null) {
               bubbleBitmap = bubbleBitmap.copy(Bitmap.Config.ARGB_8888, true);
           }
           setImageBitmap(bubbleBitmap);
       }
    }

    public PointF getMidPoint() {
       PointF anchorPoint = new PointF();
       // Layout centre plus translation. With the default centre pivot, scale and rotation leave
       // this point in place, so the gesture listener can rotate around it.
       anchorPoint.set(getRight() - getWidth() * 1.0f / 2 + getTranslationX(), getBottom() - getHeight() * 1.0f / 2 + getTranslationY());
       return anchorPoint;
   }
}
