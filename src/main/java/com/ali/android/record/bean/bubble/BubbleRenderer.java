/*
 * Draws a bubble's text over its nine-patch background into a new bitmap. Callers set a style,
 * which also sets the maximum width in pixels, and the text, then call render. render builds a
 * text layout from the style's colour, shadow, size, background span, bold flag and font. It sizes
 * the bitmap from the widest line plus the style's offsets, stretches the background over the
 * whole bitmap and draws the text inside the offsets. The last bitmap is kept and recycled on the
 * next render, so callers that keep a result must copy it, as BubbleView does.
 */
package com.ali.android.record.bean.bubble;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.DynamicLayout;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.StyleSpan;

import com.calbenor.base.util.ScreenUtils;

public class BubbleRenderer {

    private Context context;
    private Bitmap bubbleBitmap;
    private BubbleSpec style;
    private TextPaint paint;
    private DynamicLayout layout;
    private String text = "";
    private boolean drawEmpty = false;
    /**
     * Pixel width limit. The constructor sets it to 240 dp, and setStyle then replaces it with the
     * spec's raw content width.
     */
    private int maxWidth;

    public BubbleRenderer(Context context) {
        this.context = context;
        paint = new TextPaint();
        paint.setAntiAlias(true);
        setMaxWidthDp(240);
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setMaxWidthDp(int dp) {
        maxWidth = (int) dpToPx(dp);
    }

    public void setStyle(BubbleSpec config) {
        style = config;
        setMaxWidth(style.getContentWidth());
    }

    public BubbleSpec getStyle() {
        return style;
    }

    public String getText() {
        return text;
    }

    public void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
    }

    /**
     * Returns false when text or style is missing. Otherwise it rebuilds the paint settings and
     * the layout on every call, so changes to the style or text take effect on the next render.
     */
    private boolean prepareLayout() {
        if (text == null || style == null) {
            return false;
        }
        paint.setColor(style.getTextInfo().getTextColorRes());
        paint.setShadowLayer(style.getTextInfo().getRadius(), style.getTextInfo().getDx(), style.getTextInfo().getDy(), style.getTextInfo().getShadowColorRes());
        paint.setTextSize(ScreenUtils.spToPx(style.getInnerSize()));
        SpannableString temp = new SpannableString(text);
        BackgroundColorSpan colorSpan = new BackgroundColorSpan(style.getTextInfo().getTextBgColorRes());
        temp.setSpan(colorSpan, 0, temp.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        if (style.getTextInfo().isBold()) {
            StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
            temp.setSpan(boldSpan, 0, temp.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }

        if (!TextUtils.isEmpty(style.getTextInfo().getTextTypeface())) {
            Typeface type = Typeface.createFromAsset(context.getAssets(), style.getTextInfo().getTextTypeface());
            paint.setTypeface(type);
        } else {
            paint.setTypeface(null);
        }
        // The wrap width is the maximum width minus the left and right offsets. For example,
        // maxWidth 297 with offsets of 10 dp and 10 dp at density 2 gives 297 - 40 = 257 px.
        layout = new DynamicLayout(temp, paint, (int) (maxWidth - dpToPx(style.getLeftOffset() + style.getRightOffset())), Layout.Alignment.ALIGN_NORMAL, 1.0f, 0, true);
        // single-line styles drop trailing characters until the text fits on one line
        if (style.getTextInfo().isSingleLine() && layout.getLineCount() > 1) {
            // Each pass removes one trailing character from the text field itself, so getText
            // afterwards returns the shortened text. The loop stops once the layout fits on one
            // line.
            do {
                text = text.substring(0, text.length() - 1);
                temp = new SpannableString(text);
                temp.setSpan(colorSpan, 0, temp.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                if (style.getTextInfo().isBold()) {
                    temp.setSpan(new StyleSpan(Typeface.BOLD), 0, temp.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                }
                layout = new DynamicLayout(temp, paint, (int) (maxWidth - dpToPx(style.getLeftOffset() + style.getRightOffset())), Layout.Alignment.ALIGN_NORMAL, 1.0f, 0, true);
            } while (layout.getLineCount() > 1);
        }
        return true;
    }

    private float dpToPx(int dp) {
        return ScreenUtils.dpToPx(dp);
    }

    void setDrawEmpty(boolean drawEmpty) {
        this.drawEmpty = drawEmpty;
    }

    public Bitmap render() {
        if (!prepareLayout()) {
            return null;
        }
        // The previous bitmap is recycled before the empty-text check, so an earlier result
        // becomes unusable even when this call returns null.
        if (bubbleBitmap != null) {
            bubbleBitmap.recycle();
            bubbleBitmap = null;
        }
        // With drawEmpty set, empty text still yields a bubble, sized by the offsets and the
        // minimum sizes.
        if (text.length() <= 0 && !drawEmpty) {
            return null;
        }
        int maxLine = 0;
        // Finds the index of the widest line, which sets the bitmap width.
        for (int i = 0; i < layout.getLineCount(); i++) {
            if (layout.getLineWidth(maxLine) < layout.getLineWidth(i)) {
                maxLine = i;
            }
        }

        // For example, a widest line of 150 px plus offsets of 10 + 10 dp at density 2 gives 190
        // px. This is capped at maxWidth and then raised to at least the bubble size in dp.
        int width = (int) (layout.getLineWidth(maxLine) + dpToPx(style.getLeftOffset() + style.getRightOffset()));
        width = Math.min(width, maxWidth);
        if(width < dpToPx(style.getBubbleSize())) {
            width = (int) dpToPx(style.getBubbleSize());
        }

        // Height is the layout height plus the top and bottom offsets, raised to at least the
        // minimum size in dp.
        int height = (int) (layout.getHeight() + dpToPx(style.getTopOffset() + style.getBottomOffset()));
        if(height < dpToPx(style.getMinSize())) {
            height = (int) dpToPx(style.getMinSize());
        }

        bubbleBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bubbleBitmap);
        Bitmap bubble = style.createBitmap(context);
        if (bubble != null) {
            // The background is drawn as a nine-patch stretched over the full bitmap rect, so its
            // stretch areas fill whatever size the text needed.
            NinePatch ninePatch = new NinePatch(bubble, bubble.getNinePatchChunk(), "temp");
            Rect rect = new Rect(0, 0, bubbleBitmap.getWidth(), bubbleBitmap.getHeight());
            ninePatch.draw(canvas, rect);
        }

        // The canvas is shifted by the left and top offsets so the text sits inside the padding,
        // then shifted back.
        canvas.translate(dpToPx(style.getLeftOffset()), dpToPx(style.getTopOffset()));
        layout.draw(canvas);
        canvas.translate(-dpToPx(style.getLeftOffset()), -dpToPx(style.getTopOffset()));
        canvas.save();
        // The decoded background is only needed for this drawing. createBitmap decodes a new one
        // on each call.
        if (bubble != null) {
            bubble.recycle();
        }
        return bubbleBitmap;
    }
}
