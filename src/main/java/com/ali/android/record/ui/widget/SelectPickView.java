/*
 * A picker frame, one cell wide and 56dp tall, that the user drags sideways over a strip of cover
 * cells. Each move shifts the view with offsetLeftAndRight. While its on-screen left edge lies
 * between minX and maxX, it reports the index of the nearest cell to the PickSelectListener. Cells
 * are a tenth of the screen width minus 48dp, and setCoverCount must be called so maxX matches the
 * last cell.
 */
package com.ali.android.record.ui.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ali.android.R;
import com.calbenor.base.app.AppContext;
import com.calbenor.base.util.ScreenUtils;

public class SelectPickView extends AppCompatImageView {
    private static final int ANIM_DURATION = 400;
    /**
     * Screen x limits for the frame's left edge: minX is 24dp, and maxX is the left edge of the
     * last cell.
     */
    private int minX;
    private int maxX;
    private int touchDownX;
    private int coverCount;
    private PickSelectListener selectedListener;

    private View.OnTouchListener touchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // The view follows the finger, so x stays in the view's own coordinates and x -
            // touchDownX is how far the finger has drifted from the point it grabbed.
            final int x = (int) motionEvent.getX();
            int[] location = new int[2];
            getLocationOnScreen(location);
            int leftX = location[0];
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touchDownX = (int) motionEvent.getX();
                    break;
                case MotionEvent.ACTION_MOVE:
                    int offset = x - touchDownX;
                    // Past the left limit only rightward moves are applied, and at or past the
                    // right limit only leftward ones, so the frame can be pulled back but not
                    // pushed further out.
                    if (leftX < minX) {
                        if (offset > 0) {
                            offsetLeftAndRight(offset);
                        }
                    } else if (leftX >= maxX) {
                        if (offset < 0) {
                            offsetLeftAndRight(offset);
                        }
                    } else {
                        offsetLeftAndRight(offset);
                        int selection;
                        // 取中点
                        if ((leftX - minX) % getPickerViewWidth() < getPickerViewWidth() / 2) {
                            selection = (leftX - minX) / getPickerViewWidth();
                        } else {
                            selection = (leftX - minX) / getPickerViewWidth() + 1;
                        }
                        if (selectedListener != null) {
                            selectedListener.onPicked(selection);
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    performClick();
                    break;
            }
            return true;
        }
    };

    public SelectPickView(Context context) {
        this(context, null);
    }

    public SelectPickView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SelectPickView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void setSelectedPickListener(PickSelectListener selectedPickListener) {
        this.selectedListener = selectedPickListener;
    }

    /**
     * Example: 5 covers put maxX at 24dp plus four cell widths, the left edge of the fifth cell.
     */
    public void setCoverCount(int coverCount) {
        this.coverCount = coverCount;
        maxX = ScreenUtils.dpToPx(24) + (coverCount - 1) * getPickerViewWidth();
    }

    /**
     * Shifts the frame right by current cells from wherever it is now, on the main thread after
     * ANIM_DURATION milliseconds.
     */
    public void setCurrent(int current) {
        if (current != 0) { // 当前为首个则保持位置
            final int offset;
            offset = getPickerViewWidth() * current;
            AppContext.postToMainDelayed(() -> offsetLeftAndRight(offset), ANIM_DURATION);
        }
    }

    private void init() {
        setImageResource(R.drawable.bg_cover_picker);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.width = getPickerViewWidth();
        layoutParams.height = ScreenUtils.dpToPx(56);
        setLayoutParams(layoutParams);
        setOnTouchListener(touchListener);
        minX = ScreenUtils.dpToPx(24);
    }

    /**
     * Ten cells fit in the screen width after 24dp on each side.
     */
    private int getPickerViewWidth() {
        return (ScreenUtils.getScreenWidth() - ScreenUtils.dpToPx(48)) / 10;
    }

    public interface PickSelectListener {
        void onPicked(int index);
    }
}
