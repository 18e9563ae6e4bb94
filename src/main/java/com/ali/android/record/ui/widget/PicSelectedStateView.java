/*
 * Stacks a bold, centred TextView label over an ImageView icon inside a FrameLayout. Both are
 * styled from the PicSelectedStateView attributes, which are read once at construction. Callers
 * change the label through setText or through the public fields.
 */
package com.ali.android.record.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ali.android.R;

public class PicSelectedStateView extends FrameLayout {

    public ImageView icon;
    public TextView label;

    public PicSelectedStateView(Context context) {
        this(context, null);
    }

    public PicSelectedStateView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PicSelectedStateView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyAttributes(context, attrs);
    }

    /**
     * Every attribute has a default: image resource -1, 7 sp text converted to pixels, text colour
     * 0xFFFF0000 and zero padding. The TypedArray is recycled before the children are built,
     * because only the extracted values are used afterwards.
     */
    private void applyAttributes(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.PicSelectedStateView);
        int background = ta.getResourceId(R.styleable.PicSelectedStateView_background, -1);
        float textSize = ta.getDimension(R.styleable.PicSelectedStateView_textSize,
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 7, context.getResources().getDisplayMetrics()));
        int textColor = ta.getColor(R.styleable.PicSelectedStateView_textColor, 0xFFFF0000);
        int padding = ta.getDimensionPixelOffset(R.styleable.PicSelectedStateView_padding, 0);
        int paddingLeft = ta.getDimensionPixelOffset(R.styleable.PicSelectedStateView_paddingLeft, 0);
        int paddingRight = ta.getDimensionPixelOffset(R.styleable.PicSelectedStateView_paddingRight, 0);
        int paddingTop = ta.getDimensionPixelOffset(R.styleable.PicSelectedStateView_paddingTop, 0);
        int paddingBottom = ta.getDimensionPixelOffset(R.styleable.PicSelectedStateView_paddingBottom, 0);
        ta.recycle();

        // Both children are built with this view's AttributeSet, so they also apply the standard
        // view attributes written on it.
        icon = new ImageView(context, attrs);
        icon.setImageResource(background);
        label = new TextView(context, attrs);
        // Size is passed as raw pixels because getDimension already returned pixels.
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        label.setTextColor(textColor);
        label.setPadding(0, 0, 0, 0);
        label.setGravity(Gravity.CENTER);
        label.getPaint().setFakeBoldText(true);

        setClickable(true);
        setFocusable(true);

        // The icon is added first, so the label draws on top of it.
        addView(icon);
        addView(label);

        // A non-zero uniform padding overrides the four per-side values.
        if (padding != 0) {
            setPadding(padding, padding, padding, padding);
        } else {
            setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        }
    }

    public void setText(int id) {
        label.setText(id);
    }

    public void setText(CharSequence text) {
        label.setText(text);
    }

}
