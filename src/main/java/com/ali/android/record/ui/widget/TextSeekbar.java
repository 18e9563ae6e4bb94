/*
 * A SeekBar that, after its normal drawing, writes the current progress number in white centred on
 * the thumb. When disabled, it draws a small white rectangle there instead.
 */
package com.ali.android.record.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.ali.android.R;

public class TextSeekbar extends SeekBar {

    /**
     * 滑块大小，在计算文字中心时使用该值
     */
    private int thumbSize;

    /**
     * 未启用时显示的Rect大小
     */
    private int thumbRectWidth;
    private int thumbRectHeight;

    //文字的画笔
    private TextPaint textPaint;
    //矩形的画笔
    private Paint rectPaint;

    public TextSeekbar(Context context) {
        this(context, null);
    }

    public TextSeekbar(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.seekBarStyle);
    }

    public TextSeekbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        thumbSize = getResources().getDimensionPixelSize(R.dimen.thumb_size);
        thumbRectWidth = getResources().getDimensionPixelSize(R.dimen.thumb_rect_width);
        thumbRectHeight = getResources().getDimensionPixelSize(R.dimen.thumb_rect_height);
        textPaint = new TextPaint();
        textPaint.setColor(Color.WHITE);
        //设置样式
        textPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.thumb_text_size));
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setTextAlign(Paint.Align.CENTER);

        rectPaint = new Paint();
        rectPaint.setAntiAlias(true);
        rectPaint.setColor(Color.WHITE);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        String str = String.valueOf(getProgress());
        Rect boundsRect = new Rect();

        if (isEnabled()) {
            textPaint.getTextBounds(str, 0, str.length(), boundsRect);
        } else {
            boundsRect.set(0, 0, thumbRectWidth, thumbRectHeight);
        }

        // The thumb offset is taken off both paddings to measure the span the thumb travels. The
        // thumb centre is then interpolated. Example: paddingLeft 20, width 300 and thumbSize 40
        // give x 40 at progress 0, 170 at 0.5 and 300 at 1, half a thumb in from either end.
        int paddingLeft = getPaddingLeft() - getThumbOffset();
        int paddingRight = getPaddingRight() - getThumbOffset();
        int width = getWidth() - paddingLeft - paddingRight;
        // getMax() must be nonzero for a finite fraction.
        float progress = getProgress() / (float) getMax();

        float coordX = paddingLeft + width * progress + thumbSize * (0.5f - progress);
        // The text baseline sits half the text height below the view's middle, which centres the
        // digits vertically. When disabled, the same maths centres the rectangle, whose bottom
        // edge is at coordY.
        float coordY = getHeight() / 2f + boundsRect.height() / 2f;

        if (isEnabled()) {
            canvas.drawText(str, coordX, coordY, textPaint);
        } else {
            canvas.drawRect(coordX - thumbRectWidth / 2, coordY - thumbRectHeight, coordX + thumbRectWidth / 2, coordY, rectPaint);
        }
    }
}
