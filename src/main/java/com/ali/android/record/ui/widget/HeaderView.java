/*
 * A title bar with a back image, a title text and an optional right-hand view. Its background
 * colour comes from the bg_Color attribute, with the bg_color resource as fallback. The right view
 * can be given as a layout resource or as a view. Either way it replaces any earlier one and is
 * pinned to the right edge at full height.
 */
package com.ali.android.record.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ali.android.R;
import com.calbenor.base.language.widget.TextView;

public class HeaderView extends FrameLayout {

    protected ImageView backImage;

    protected TextView titleView;

    protected View rightView;

    private int rightLayoutRes;

    private int bgColor = 0;

    public HeaderView(Context context) {
        this(context, null);
    }

    public HeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.HeaderView);
        try {
            // If reading the colour throws, the error is ignored and bgColor stays 0, which is
            // fully transparent.
            bgColor = array.getColor(R.styleable.HeaderView_bg_Color, getResources().getColor(R.color.bg_color));
        } catch (Exception e) {
        } finally {
            if (array != null)
                array.recycle();
        }
        setBackgroundColor(bgColor);
        initViews(context);
    }

    private void initViews(Context context) {
        inflate(context, R.layout.view_header, this);
        backImage = findViewById(R.id.back_img);
        titleView = findViewById(R.id.title_tv);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setTitleRes(int titleId) {
        titleView.setTextById(titleId);
    }

    public void setBackClickListener(OnClickListener clickListener) {
        backImage.setOnClickListener(clickListener);
    }

    public void setRightLayout(int layoutRes) {
        this.rightLayoutRes = layoutRes;
        if (this.rightLayoutRes > 0) {
            // Resource ids of 0 or less are skipped. Inflating with a null parent drops the layout
            // root's own params, which setRightView replaces with wrap-width, full-height params.
            View view = LayoutInflater.from(getContext()).inflate(rightLayoutRes, null);
            setRightView(view);
        }
    }

    public void setRightView(View view) {
        // A null view is ignored and leaves any current right view in place.
        if (view != null) {
            if (rightView != null) {
                removeView(rightView);
            }
            rightView = view;
            LayoutParams rightParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            rightParams.gravity = Gravity.RIGHT;
            addView(rightView, rightParams);
        }
    }

}
