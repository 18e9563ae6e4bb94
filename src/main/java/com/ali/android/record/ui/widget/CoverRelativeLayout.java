/*
 * A RelativeLayout that paints the ugc_music_item_img_cover drawable at its top-left corner before
 * its own drawing.
 */
package com.ali.android.record.ui.widget;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.ali.android.R;

public class CoverRelativeLayout extends RelativeLayout
{
    public CoverRelativeLayout(Context context)
    {
        super(context);
    }

    public CoverRelativeLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public CoverRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        // The bitmap is decoded on every draw and placed at (0, 0) at its natural size. Children
        // draw afterwards, so they cover it. Android calls a layout's onDraw only once it has a
        // background or drawing is enabled.
        canvas.drawBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ugc_music_item_img_cover), 0, 0, new Paint());
        super.onDraw(canvas);
    }
}
