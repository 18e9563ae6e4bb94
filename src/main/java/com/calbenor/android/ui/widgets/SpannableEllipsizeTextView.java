package com.calbenor.android.ui.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.AppCompatTextView;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;

/**
 * Truncates text that runs past the last visible line and appends "...".
 */
public class SpannableEllipsizeTextView extends AppCompatTextView {
    public SpannableEllipsizeTextView(Context context) {
        super(context);
    }

    public SpannableEllipsizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SpannableEllipsizeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        CharSequence charSequence = this.getText();
        int lineVisibleEnd;
        try {
            // When the layout has no more lines than the max, or no max is set, the whole text is
            // kept. If the layout cannot be read, the end of the first line is used instead.
            int lastLine = this.getMaxLines() - 1;
            if (lastLine >= 0 && lastLine < this.getLayout().getLineCount() - 1) {
                lineVisibleEnd = this.getLayout().getLineVisibleEnd(lastLine);
            } else {
                lineVisibleEnd = charSequence.length();
            }
        } catch (Exception e) {
            lineVisibleEnd = this.getLayout().getLineVisibleEnd(0);
        }

        // Text is cut only when it runs past the visible end.
        if (charSequence.length() > lineVisibleEnd) {
            SpannableStringBuilder builder = new SpannableStringBuilder();
            // Drops 4 characters to make room for "...". For example, a visible end of 40 keeps 36
            // characters plus "...".
            builder.append(charSequence.subSequence(0, Math.max(0, lineVisibleEnd - 4))).append("...");
            this.setText(builder);
        }
        super.onDraw(canvas);
    }
}
