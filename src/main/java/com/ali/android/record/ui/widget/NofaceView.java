/*
 * Builds a vertically stacked, centred hint made of an optional image and a bold white shadowed
 * text line, all created in code by addNoFaceHint. panelType 2 adds the image and places the text
 * 12 dp under it. VideoTypeUtil.isResTypeThree(resType) picks the smaller image, margins and text
 * size. setSize only sets this view's own layout size.
 */
package com.ali.android.record.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ali.android.R;
import com.ali.android.record.utils.VideoTypeUtil;

public class NofaceView extends LinearLayout {

    private Context context;

    public NofaceView(Context context) {
        this(context, null);
        // This field is also assigned in the three-argument constructor, which every constructor
        // reaches. addNoFaceHint reads it.
        this.context = context;
    }

    public NofaceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NofaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
    }

    /**
     * The MATCH_PARENT values given to the constructor are replaced at once by width and height,
     * which are in pixels.
     */
    public void setSize(int width, int height) {
        LayoutParams params = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        params.width = width;
        params.height = height;
        setLayoutParams(params);
    }

    /**
     * Each call appends new children and removes none, so a second call shows the hint twice. name
     * is the shown text, and panelType 2 is the only value that adds the image.
     */
    public void addNoFaceHint(int resType,int panelType, String name) {
        if (panelType == 2) {
            LayoutParams imageViewParams = new LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // Type-three resources get an 80 dp image with a 60 dp top margin; the others get an
            // 88 dp image with no margin.
            if (VideoTypeUtil.isResTypeThree(resType)) {
                imageViewParams.width = context.getResources().getDimensionPixelOffset(R.dimen.general_size_80dp);
                imageViewParams.height = context.getResources().getDimensionPixelOffset(R.dimen.general_size_80dp);
                imageViewParams.topMargin = context.getResources().getDimensionPixelOffset(R.dimen.general_size_60dp);
            } else {
                imageViewParams.width = context.getResources().getDimensionPixelOffset(R.dimen.general_size_88dp);
                imageViewParams.height = context.getResources().getDimensionPixelOffset(R.dimen.general_size_88dp);
            }

            ImageView imageView = new ImageView(context);
            imageView.setImageResource(R.drawable.ugc_magic_no_face);
            addView(imageView, imageViewParams);
        }

        LayoutParams params = new LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Without the image, the text carries the whole top offset: 180 dp for type-three
        // resources and 150 dp otherwise.
        if (panelType == 2) {
            params.topMargin = context.getResources().getDimensionPixelOffset(R.dimen.general_size_12dp);
        } else {
            if (VideoTypeUtil.isResTypeThree(resType)) {
                params.topMargin = context.getResources().getDimensionPixelOffset(R.dimen.general_size_180dp);
            } else {
                params.topMargin = context.getResources().getDimensionPixelOffset(R.dimen.general_size_150dp);
            }
        }
        TextView textView = new TextView(context);
        textView.setText(name);
        // Shadow radius is 1 dp, with no horizontal offset and a 1 dp downward offset, in the
        // black_60_p colour.
        textView.setShadowLayer(context.getResources().getDimensionPixelOffset(R.dimen.general_size_1dp),
                context.getResources().getDimensionPixelOffset(R.dimen.general_size_0dp),
                context.getResources().getDimensionPixelOffset(R.dimen.general_size_1dp),
                context.getResources().getColor(R.color.black_60_p));

        // Type-three resources use 14 sp text; the others use 18 sp.
        if (VideoTypeUtil.isResTypeThree(resType)) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        } else {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        }
        textView.setTextColor(context.getResources().getColor(R.color.white));
        textView.getPaint().setFakeBoldText(true);
        addView(textView, params);
    }

}
