/*
 * Holds the settings of one bubble style and serves them through BubbleSpec: the icon and bubble
 * drawable ids, the text style, a style id and a content width of 297. Offsets and minimum size
 * are fixed at zero and the bubble size at 20. BubbleRenderer reads these values to size and draw
 * a bubble. Two specs are equal when their style ids match.
 */
package com.ali.android.record.bean.bubble;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BubbleConfig implements BubbleSpec {


    public int bubbleResId;
    public int iconResId;
    public TextInfo textStyle;
    public int styleId;
    /**
     * getContentWidth returns this, and BubbleRenderer.setStyle hands it straight to setMaxWidth,
     * so it is taken as pixels and not dp.
     */
    public int maxWidth = 297;
    public boolean enabled;

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean selected = false;

    /**
     * typeId is stored as styleId, which equals compares, so it must be unique per style.
     */
    public BubbleConfig(int iconResId,  int bubbleResId, int typeId, TextInfo info) {
        this.iconResId = iconResId;
        this.bubbleResId = bubbleResId;
        this.styleId = typeId;
        this.textStyle = info;
    }


    public int getIconResId() {
        return iconResId;
    }

    @Override
    public int getContentWidth() {
        return maxWidth;
    }

    @Override
    public int getInnerSize() {
        // BubbleRenderer passes this through spToPx, so the text size is in sp.
        return textStyle.getTextSize();
    }

    @Override
    public int getBubbleSize() {
        // BubbleRenderer treats this as the minimum bitmap width in dp.
        return 20;
    }

    @Override
    public int getMinSize() {
        return 0;
    }

    @Override
    public TextInfo getTextInfo() {
        return textStyle;
    }

    @Override
    public int getTopOffset() {
        return 0;
    }

    @Override
    public int getBottomOffset() {
        return 0;
    }

    @Override
    public int getLeftOffset() {
        return 0;
    }

    @Override
    public int getRightOffset() {
        return 0;
    }

    @Override
    public Bitmap createBitmap(Context context) {
        // BufferedRenderer is not involved here: BubbleRenderer recycles the bitmap returned here
        // right after drawing it, so each call must decode a fresh bitmap, which decodeResource
        // does.
        return BitmapFactory.decodeResource(context.getResources(), bubbleResId);
    }

    @Override
    public int getStyleId() {
        return styleId;
    }

    @Override
    public boolean equals(Object o) {
        // Only the style id is compared, so configs with different drawables or text but the same
        // id are equal, and so is any other BubbleSpec type with that id.
        if(o instanceof BubbleSpec) {
            BubbleSpec bubbleSpec = (BubbleSpec) o;
            return getStyleId() == bubbleSpec.getStyleId();
        }
        return false;
    }
}
