/*
 * A title bar widget: construction reads an optional background color from XML attributes, applies
 * it, then inflates the header layout with a back image and a title. Callers then set the title,
 * back icon and back click handler, and may pin one extra view to the right edge, which replaces
 * any earlier right view.
 */
package com.calbenor.android.ui.widgets.header;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.calbenor.android.R;
import com.calbenor.base.language.widget.TextView;

public class HeaderView extends FrameLayout {
    private int backgroundColor = 0;
    protected ImageView backImage;
    protected TextView titleView;
    protected View rightView;
    private int rightLayoutRes;

    public HeaderView(Context context) {
        this(context, null);
    }

    public HeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // When bg_Color is not set in XML, the bg_color resource is used instead.
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.HeaderView);
        try {
            // The attribute is read as a color with the resource color as the default, and
            // recycling in finally releases the TypedArray even if reading throws.
            backgroundColor = ta.getColor(R.styleable.HeaderView_bg_Color, getResources().getColor(R.color.bg_color));
        } catch (Exception e) {
        } finally {
            if (ta != null) {
                ta.recycle();
            }
        }
        setBackgroundColor(backgroundColor);
        // Every setter below uses the fields found here, so they work only once construction has
        // finished.
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.view_header, this);
        backImage = findViewById(R.id.back_img);
        titleView = findViewById(R.id.title_tv);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setTitleRes(int resId) {
        titleView.setTextById(resId);
    }
    public void setBackImg(int resId) {
        backImage.setBackgroundResource(resId);
    }
    public void setBackClickListener(OnClickListener mBackClicked) {
        backImage.setOnClickListener(mBackClicked);
    }

    public void setRightLayout(int layoutId ) {
        rightLayoutRes = layoutId;
        // Only positive ids are inflated; zero or negative ids are stored but add nothing and
        // leave any current right view in place.
        if (rightLayoutRes > 0) {
            // Inflating with a null parent drops the layout root's own layout_ attributes, so
            // setRightView supplies the size and gravity.
            setRightView(LayoutInflater.from(getContext()).inflate(rightLayoutRes, null));
        }
    }

    public void setRightView(View view) {
        // A null view is ignored; otherwise the old right view is removed first, so at most one
        // sits on the right, wrapping its width and filling the header height.
        if (view != null) {
            if (rightView != null) {
                removeView(rightView);
            }
            rightView = view;
            LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            lp.gravity = Gravity.RIGHT;
            addView(rightView, lp);
        }
    }
}
