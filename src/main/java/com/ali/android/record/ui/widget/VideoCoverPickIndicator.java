/*
 * Draws a cover-selection frame: a left handle, a window selectionWidth wide and a right handle,
 * placed from position, the left edge of the left handle. Areas outside the window are dimmed with
 * translucent black, and thin bars mark the window's top and bottom. A touch moves the window so
 * it is centred under the finger, clamped to the view; every event reports the new position, and a
 * release also reports onTouchReleased. setSizes must run before drawing so the handle bitmaps
 * match handleWidth and indicatorHeight.
 */
package com.ali.android.record.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ali.android.R;
import com.calbenor.base.util.ScreenUtils;

public class VideoCoverPickIndicator extends View implements View.OnTouchListener {
    private Paint tickPaint;
    private Bitmap leftHandle, rightHandle;

    /**
     * Pixel sizes set through setSizes; the whole frame spans handleWidth * 2 + selectionWidth.
     */
    private int selectionWidth;
    private int indicatorHeight;
    private int handleWidth;

    private int barThickness;

    private float position; // position of left border of leftHandle
    private PositionListener positionListener;

    public interface PositionListener {
        void onPositionChanged(float left);
        void onTouchReleased();
    }

    public VideoCoverPickIndicator(Context context) {
        super(context);
        init();
    }

    public VideoCoverPickIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VideoCoverPickIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setFocusable(true);
        setFocusableInTouchMode(true);

        leftHandle = BitmapFactory.decodeResource(getResources(),
                                                  R.drawable.ic_cover_picker_seek_bar);
        rightHandle = BitmapFactory.decodeResource(getResources(),
                                                   R.drawable.ic_cover_picker_seek_bar);

        tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        tickPaint.setStyle(Paint.Style.FILL);
        tickPaint.setColor(getResources().getColor(R.color.C6));

        barThickness = ScreenUtils.dpToPx(3);

        setOnTouchListener(this);
    }

    /**
     * Both handles come from the same drawable, so the right one reuses the left's source size.
     * Each is replaced by a copy scaled to handleWidth by indicatorHeight, so calling setSizes
     * again scales the already scaled copies.
     */
    private void scaleBitmaps() {
        int leftWidth = leftHandle.getWidth();
        int leftHeight = leftHandle.getHeight();
        int rightWidth = leftWidth;
        int rightHeight = leftHeight;

        int targetLeftWidth = handleWidth;
        int targetLeftHeight = indicatorHeight;
        int targetRightWidth = targetLeftWidth;
        int targetRightHeight = targetLeftHeight;

        Matrix leftMatrix = new Matrix();
        leftMatrix.postScale(1.0f * targetLeftWidth / leftWidth, 1.0f * targetLeftHeight / leftHeight);

        Matrix rightMatrix = new Matrix();
        rightMatrix.postScale(1.0f * targetRightWidth / rightWidth, 1.0f * targetRightHeight / rightHeight);

        leftHandle = Bitmap.createBitmap(leftHandle, 0, 0, leftWidth, leftHeight, leftMatrix, true);
        rightHandle = Bitmap.createBitmap(rightHandle, 0, 0, rightWidth, rightHeight, rightMatrix, true);
    }

    public void setSizes(int selectionWidth, int indicatorHeight, int handleWidth) {
        this.selectionWidth = selectionWidth;
        this.indicatorHeight = indicatorHeight;
        this.handleWidth = handleWidth;
        scaleBitmaps();
    }

    public void setCurrent(float left) {
        this.position = left;
        invalidate();
    }

    public void setIPositionListener(PositionListener positionListener) {
        this.positionListener = positionListener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The left dimming starts at handleWidth rather than 0 and reaches the left handle; it is
        // skipped at position 0.
        if (position > 0) {
            canvas.save();
            canvas.clipRect(handleWidth, 0, position, getHeight());
            canvas.drawColor(0x99000000);
            canvas.restore();
        }

        // The right dimming runs from the right handle's end to handleWidth short of the view's
        // edge. It is skipped when the frame is at its right-most position.
        if (position < getWidth() - selectionWidth - handleWidth * 2) {
            canvas.save();
            canvas.clipRect(position + handleWidth * 2 + selectionWidth, 0, getWidth() - handleWidth, getHeight());
            canvas.drawColor(0x99000000);
            canvas.restore();
        }

        canvas.save();
        // Clipping each handle to handleWidth by indicatorHeight keeps any bitmap overflow off the
        // window.
        canvas.clipRect(position, 0, position + handleWidth, indicatorHeight);
        canvas.drawBitmap(leftHandle, position, 0, null);
        canvas.restore();

        canvas.save();
        canvas.clipRect(position + handleWidth + selectionWidth, 0,
                        position + handleWidth * 2 + selectionWidth, indicatorHeight);
        canvas.drawBitmap(rightHandle, position + handleWidth + selectionWidth, 0, null);
        canvas.restore();

        canvas.save();
        // Coordinates now start at the window's left edge, and the bars are barThickness (3dp)
        // high along the top and bottom of the view.
        canvas.translate(position + handleWidth, 0);
        canvas.drawRect(0, 0, selectionWidth, barThickness, tickPaint);
        canvas.drawRect(0, getHeight() - barThickness, selectionWidth, getHeight(), tickPaint);
        canvas.restore();
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        float x = event.getX();
        // Example: width 600, handleWidth 20 and selectionWidth 100. x = 300 gives position 230,
        // so the window spans 250 to 350 and is centred on the finger; x below 70 gives 0, and x
        // above 530 gives 460, the right-most position.
        if (x < handleWidth + selectionWidth / 2) {
            position = 0;
        } else if (x > getWidth() - handleWidth - selectionWidth / 2) {
            position = getWidth() - handleWidth * 2 - selectionWidth;
        } else {
            position = x - handleWidth - selectionWidth / 2;
        }
        if (positionListener != null) {
            positionListener.onPositionChanged(position);
        }
        // Only ACTION_UP reports a release; ACTION_CANCEL and other actions just update the
        // position.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (positionListener != null) {
                positionListener.onTouchReleased();
            }
        }
        invalidate();
        return true;
    }

}
