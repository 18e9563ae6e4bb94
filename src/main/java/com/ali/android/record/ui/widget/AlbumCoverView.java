/*
 * Shows one image that fills this layout: at first the resource given by the src attribute, later
 * an image loaded from a URL through setCover. The child image view is built while the attributes
 * are read, so it exists from construction.
 */
package com.ali.android.record.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ali.android.R;
import com.calbenor.base.util.image.ImageBinder;

public class AlbumCoverView extends RelativeLayout {

    private Context context;
    private ImageView coverImage;

    public AlbumCoverView(Context context) {
        this(context, null);
    }

    public AlbumCoverView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AlbumCoverView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.context = context;
        initAttributes(attrs);
    }

    private void initAttributes(AttributeSet attributeSet) {

        TypedArray array = context.obtainStyledAttributes(attributeSet, R.styleable.AlbumCoverView);
        // When src is not set, -1 is passed to setImageResource.
        int positionIconId = array.getResourceId(R.styleable.AlbumCoverView_src, -1);
        array.recycle();

        coverImage = new ImageView(context);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        coverImage.setLayoutParams(params);
        coverImage.setImageResource(positionIconId);
        addView(coverImage);
    }

    public void setCover(String url) {
        // Replaces the attribute image with the one loaded from the URL.
        ImageBinder.bindUrl(coverImage, url);
    }
}
