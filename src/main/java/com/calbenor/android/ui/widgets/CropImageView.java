/*
 * Crops a bitmap to a centred square frame that covers 90% of the view's shorter side. One matrix
 * maps bitmap pixels to view coordinates: fitToFrame resets it whenever the bitmap or the view
 * size changes, and drags and pinches change it only through keepFrameCovered. getCroppedBitmap
 * then maps the frame back through the inverse of that matrix to find the source pixels. The frame
 * is set only in onSizeChanged, so a bitmap set before layout is fitted once the view has a size.
 */
package com.calbenor.android.ui.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Shows a bitmap under a centred square frame. The bitmap can be dragged and pinched but always
 * covers the frame; getCroppedBitmap returns the part inside the frame.
 */
public class CropImageView extends ImageView {
    /**
     * Maps bitmap pixels to view coordinates, and is the same object handed to setImageMatrix, so
     * each change is passed on again with setImageMatrix.
     */
    private final Matrix matrix = new Matrix();
    private final RectF frame = new RectF();
    private final Paint dimPaint = new Paint();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ScaleGestureDetector scaleDetector;
    private Bitmap bitmap;
    private float lastX;
    /**
     * Pointer position of the last down or move event; each move drags by the difference from it.
     */
    private float lastY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CropImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // MATRIX scale type makes the view draw through the matrix below rather than its own fit.
        setScaleType(ScaleType.MATRIX);
        dimPaint.setColor(0x99000000);
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                // A pinch can shrink the bitmap below the frame or pull an edge inside it, so each
                // scale step is corrected at once.
                keepFrameCovered();
                return true;
            }
        });
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        bitmap = bm;
        super.setImageBitmap(bm);
        // The bitmap field is set first because fitToFrame reads it.
        fitToFrame();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // For example, w=1000 and h=800 give side=720 and frame (140, 40, 860, 760).
        float side = Math.min(w, h) * 0.9f;
        frame.set((w - side) / 2, (h - side) / 2, (w + side) / 2, (h + side) / 2);
        fitToFrame();
    }

    private void fitToFrame() {
        if (bitmap == null || frame.isEmpty()) {
            return;
        }
        // Uses the larger ratio so that both sides cover the frame, then centres the scaled bitmap
        // on it. A 400x200 bitmap in a 720 frame gets max(1.8, 3.6)=3.6 and becomes 1440x720,
        // overhanging 360 px on each side.
        float scale = Math.max(frame.width() / bitmap.getWidth(), frame.height() / bitmap.getHeight());
        matrix.setScale(scale, scale);
        matrix.postTranslate(frame.centerX() - bitmap.getWidth() * scale / 2, frame.centerY() - bitmap.getHeight() * scale / 2);
        setImageMatrix(matrix);
    }

    /** Scales up and moves the bitmap back where it would leave part of the frame empty. */
    private void keepFrameCovered() {
        RectF image = imageRect();
        // Scaling comes first because a bitmap smaller than the frame can't be placed to cover it
        // by moving it; scaling about the frame centre then makes the smaller side exactly match.
        if (image.width() < frame.width() || image.height() < frame.height()) {
            float scale = Math.max(frame.width() / image.width(), frame.height() / image.height());
            matrix.postScale(scale, scale, frame.centerX(), frame.centerY());
            image = imageRect();
        }
        // Moves back only an edge that has come inside the frame. If image.left is 150 and
        // frame.left is 140, dx is -10; the other edge is only checked when the first is fine.
        float dx = image.left > frame.left ? frame.left - image.left : image.right < frame.right ? frame.right - image.right : 0;
        float dy = image.top > frame.top ? frame.top - image.top : image.bottom < frame.bottom ? frame.bottom - image.bottom : 0;
        matrix.postTranslate(dx, dy);
        setImageMatrix(matrix);
    }

    private RectF imageRect() {
        // Bitmap bounds mapped into view coordinates, which is where the frame lives.
        RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        matrix.mapRect(rect);
        return rect;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        // Every event goes to the detector so that it sees the whole pinch.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Drags stop while a pinch is running or a second finger is down; the last
                // position is still updated so the view doesn't jump when one finger lifts.
                if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    keepFrameCovered();
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
            default:
                break;
        }
        // Claims the whole gesture once a bitmap is set so that move events keep arriving.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Path outside = new Path();
        // With EVEN_ODD, the inner frame rectangle cuts a hole in the view rectangle, so only the
        // area outside the frame is dimmed.
        outside.setFillType(Path.FillType.EVEN_ODD);
        outside.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        outside.addRect(frame, Path.Direction.CW);
        canvas.drawPath(outside, dimPaint);
        canvas.drawRect(frame, framePaint);
    }

    /** The part of the bitmap inside the frame, at the bitmap's own resolution; null without one. */
    public Bitmap getCroppedBitmap() {
        if (bitmap == null) {
            return null;
        }
        Matrix inverse = new Matrix();
        // The inverse maps the frame back into bitmap pixels. With the fit above, frame left 140
        // gives (140+220)/3.6=100, so the source is (100, 0, 300, 200).
        matrix.invert(inverse);
        RectF source = new RectF(frame);
        inverse.mapRect(source);
        // The rounded rectangle is clamped to the bitmap edges, and each side is kept at least one
        // pixel.
        int left = Math.max(0, Math.round(source.left));
        int top = Math.max(0, Math.round(source.top));
        int width = Math.min(bitmap.getWidth() - left, Math.round(source.width()));
        int height = Math.min(bitmap.getHeight() - top, Math.round(source.height()));
        return Bitmap.createBitmap(bitmap, left, top, Math.max(1, width), Math.max(1, height));
    }
}
