/*
 * Text view that draws its own text with a horizontal two-color gradient. The colors come from
 * styled attributes. setSelected switches between the default and selected pairs, while
 * setActive(false) pins the default pair and turns setSelected into a no-op. onDraw builds a new
 * LinearGradient across the measured width on every pass and centres the text by its pixel bounds.
 */
package com.calbenor.android.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.TextView;

import com.calbenor.android.R;

public class GradientColorTextView extends TextView {
    private int defaultStartColor;
    private int defaultEndColor;
    private int startColor;
    private int endColor;
    private int selectedStartColor;
    private int selectedEndColor;
    /**
     * The pair that onDraw uses; it starts as the default pair.
     */
    private int currentStartColor;
    private int currentEndColor;

    private Paint paint;
    private LinearGradient gradient;
    private int mViewWidth = 0;

    /**
     * While false, selection changes are ignored entirely, including TextView's own selected
     * state.
     */
    private boolean active = true;
    public GradientColorTextView(Context context) {
        this(context, null, 0);

    }

    public GradientColorTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GradientColorTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context,attrs,defStyleAttr);
        // Each color falls back to a color resource when its attribute is absent. If reading
        // throws, any color not yet read stays 0.
        try {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable
                    .GradientColorTextView, defStyleAttr, 0);
            defaultStartColor = typedArray.getColor(R.styleable.GradientColorTextView_gctv_defaultStartColor,
                    getResources().getColor(R.color.app_black));
            defaultEndColor = typedArray.getColor(R.styleable.GradientColorTextView_gctv_defaultEndColor,
                    getResources().getColor(R.color.app_black));
            startColor = typedArray.getColor(R.styleable.GradientColorTextView_gctv_startColor,
                    getResources().getColor(R.color.app_orange_start));
            endColor = typedArray.getColor(R.styleable.GradientColorTextView_gctv_endColor,
                    getResources().getColor(R.color.app_orange_end));
            selectedStartColor = typedArray.getColor(R.styleable.GradientColorTextView_gctv_selectedStartColor,
                    getResources().getColor(R.color.app_orange_start));
            selectedEndColor = typedArray.getColor(R.styleable.GradientColorTextView_gctv_selectedEndColor,
                    getResources().getColor(R.color.app_orange_end));
            typedArray.recycle();
        }catch (Exception e) {
        }
        currentStartColor = defaultStartColor;
        currentEndColor = defaultEndColor;
    }

    /**
     * Turning active back on does not restore the selected colors; they change on the next
     * setSelected call.
     */
    public void setActive (boolean active) {
        this.active = active;
        if (!active) {
            currentStartColor = defaultStartColor;
            currentEndColor = defaultEndColor;
            invalidate();
        }
    }

    private Rect textBounds = new Rect();
    /**
     * Pressed state never reaches TextView, so pressing changes neither the colors nor the pressed
     * drawable state.
     */
    @Override
    public void setPressed(boolean pressed) {
    }

    @Override
    public void setSelected(boolean selected) {
        if (active) {
            if (selected) {
                currentStartColor = selectedStartColor;
                currentEndColor = selectedEndColor;
            } else {
                currentStartColor = defaultStartColor;
                currentEndColor = defaultEndColor;
            }
            super.setSelected(selected);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mViewWidth = getMeasuredWidth();
        paint = getPaint();
        String mText = getText().toString();
        paint.getTextBounds(mText, 0, mText.length(), textBounds);

        // The gradient spans the whole view width rather than the text, so short centred text
        // shows only the middle of the color range.
        gradient = new LinearGradient(0, 0, mViewWidth , 0,
                new int[]{currentStartColor, currentEndColor}, null, Shader.TileMode.REPEAT);
        paint.setShader(gradient);
        // Centres by text bounds: a 200 by 60 view with bounds of 80 by 30 gives x = 60 and
        // baseline y = 45. This replaces super.onDraw, so padding, gravity and line wrapping are
        // not applied.
        int x = getMeasuredWidth() / 2 - textBounds.width() / 2;
        int y = getMeasuredHeight() / 2 + textBounds.height() / 2;
        canvas.drawText(mText, x, y, paint);
    }
}
