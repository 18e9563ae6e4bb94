/*
 * Layout that reports soft-keyboard changes by watching global layouts. Each layout pass posts a
 * check that compares the bottom of the visible window frame with the display height. The listener
 * hears only changes in that offset, together with whether it exceeds a fifth of the display.
 */
package com.calbenor.android.ui.widgets;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.RelativeLayout;

public class KeyboardLayout extends RelativeLayout {
    private KeyboardListener keyboardListener;
    private boolean keyboardOpen = false;

    public interface KeyboardListener {
        void onKeyboardChanged (boolean open, int offset);
    }

    public void setKeyboardListener (KeyboardListener listener) {
        keyboardListener = listener;
    }

    /**
     * Starts at -1 so that the first measured offset, normally zero or more, is always reported.
     */
    private int lastOffset = -1;

    public KeyboardLayout(Context context) {
        this(context, null);
    }

    public KeyboardLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KeyboardLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        getViewTreeObserver().addOnGlobalLayoutListener(new GlobalLayoutListener());
    }

    private class GlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        int cachedScreenHeight = 0;
        Rect visibleFrame = new Rect();

        private int getScreenHeight () {
            // The display height is read once and reused on every later check.
            if (cachedScreenHeight > 0) return cachedScreenHeight;

            cachedScreenHeight = ((WindowManager)getContext()
                    .getSystemService(Context.WINDOW_SERVICE))
                    .getDefaultDisplay().getHeight();
            return cachedScreenHeight;
        }

        @Override
        public void onGlobalLayout() {
            post( () -> {
                getWindowVisibleDisplayFrame(visibleFrame);
                int full = getScreenHeight();
                int newOffset = full - visibleFrame.bottom;
                if (lastOffset == newOffset) return ;

                lastOffset = newOffset;
                // Open means the hidden part is over a fifth of the display. With a height of
                // 2000px and a frame bottom of 1200, the offset is 800, which is over 400, so the
                // keyboard counts as open.
                keyboardOpen = Math.abs(lastOffset) > full / 5;
                if (keyboardListener != null)  {
                    keyboardListener.onKeyboardChanged(keyboardOpen, lastOffset);
                }
            });
        }
    }
}
