/*
 * Marks an EditText as a view swipe-back ignores while its text is wider than the field, and
 * unmarks it otherwise. The field's width is read once after its first layout. Each text change
 * then measures the whole text with the field's own paint and compares it to that width.
 */
package com.calbenor.android.ui.widgets.edit;

import android.app.Activity;
import android.text.Editable;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.view.ViewTreeObserver;
import android.widget.EditText;

import com.calbenor.base.widget.swipeback.SwipeBackManager;

public class TextWidthWatcher implements TextWatcher {

    private EditText editText;
    private TextPaint paint;
    private int editWidth;
    private Activity activity;

    public TextWidthWatcher(Activity activity, EditText editText) {
        this.activity = activity;
        this.editText = editText;
        paint = this.editText.getPaint();
        // The listener removes itself after the first layout, so later resizes of the field do not
        // update editWidth.
        this.editText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                editWidth = TextWidthWatcher.this.editText.getWidth();
                TextWidthWatcher.this.editText.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        String text = s.toString();
        // Measures the text as one line. For example, a 300 px run of text in a 250 px field
        // exceeds the width.
        int textWidth = (int) paint.measureText(text);
        // Text wider than the field scrolls horizontally, so keep swipe-back from taking the gesture
        if (editWidth > 0 && textWidth > editWidth) {
            SwipeBackManager.getInstance().getSwipeBackLayout(activity).addIgnoredView(editText);
        } else {
            SwipeBackManager.getInstance().getSwipeBackLayout(activity).removeIgnoredView(editText);
        }
    }
}
