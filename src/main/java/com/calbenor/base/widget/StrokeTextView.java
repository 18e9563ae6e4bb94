/*
 * Text view that draws an outline behind its text by keeping a second, unattached TextView whose
 * paint strokes the glyphs. The inner view receives the same text, layout params, measure specs,
 * bounds and typeface as this one. onDraw paints it before the normal text, so the fill sits on
 * top of the stroke.
 */
package com.calbenor.base.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calbenor.base.R;
import com.calbenor.base.util.ScreenUtils;

public class StrokeTextView extends AppCompatTextView {
    private TextView textView;
    public StrokeTextView(Context context) {
        super(context);
        textView = new TextView(context);
        applyStroke();
    }

    public StrokeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textView = new TextView(context, attrs);
        applyStroke();
    }

    public StrokeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        textView = new TextView(context, attrs, defStyleAttr);
        applyStroke();
    }

    public void applyStroke() {
        TextPaint paint = textView.getPaint();
        // The stroke is 4 dp converted to pixels and drawn in white; gravity is copied only here,
        // so later setGravity calls do not reach the stroke.
        paint.setStrokeWidth(ScreenUtils.dpToPx(4.0F));
        paint.setStyle(Paint.Style.STROKE);
        textView.setTextColor(getResources().getColor(R.color.white));
        textView.setGravity(getGravity());
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        textView.setLayoutParams(params);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        CharSequence text = textView.getText();
        // Copies the text only when it differs, and requests a redraw so the stroke matches the
        // new text.
        if (text == null || !text.equals(getText())) {
            textView.setText(getText());
            postInvalidate();
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        textView.measure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        textView.layout(left, top, right, bottom);
    }

    @Override
    public void setTypeface(Typeface typeface) {
        // 外层调用，设置TextView的字体到描边处
        super.setTypeface(typeface);
        // textView is still null while the superclass constructor runs, so calls made from there
        // skip the copy.
        if (textView != null) {
            textView.setTypeface(typeface);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is drawn first, then super draws the normal text over it.
        textView.draw(canvas);
        super.onDraw(canvas);
    }
}
