/*
 * Shows an integer as a row of digit images preceded by the num_x image: setNum splits the decimal
 * string into characters, and createDigitView maps 'x' to num_x and each digit character to
 * digitIcons by its offset from '0'.
 */
package com.calbenor.android.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.calbenor.android.R;
import com.calbenor.base.util.ScreenUtils;

public class ComboNumView extends LinearLayout {
    /**
     * Indexed by digit value, so entry n is the image for digit n and the order must stay 0 to 9.
     */
    private int[] digitIcons = new int[]{
            R.drawable.num_0,
            R.drawable.num_1,
            R.drawable.num_2,
            R.drawable.num_3,
            R.drawable.num_4,
            R.drawable.num_5,
            R.drawable.num_6,
            R.drawable.num_7,
            R.drawable.num_8,
            R.drawable.num_9,
    };

    public ComboNumView(Context context) {
        this(context, null);
    }

    public ComboNumView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ComboNumView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView () {
        setOrientation(HORIZONTAL);
    }

    public void setNum (int num) {
        String s = String.valueOf(num);
        char[] array = s.toCharArray();
        // Strings of ten or more characters leave the current views untouched; otherwise the row
        // is rebuilt from scratch. Example: setNum(305) adds num_x, then the images for 3, 0 and
        // 5.
        if (array.length < 10) {
            removeAllViews();
            addView(createDigitView('x'));
            for (char c : array) {
                addView(createDigitView(c));
            }
        }
    }

    public View createDigitView (char c) {
        ImageView v = new ImageView(getContext());
        if (c == 'x') {
            v.setImageResource(R.drawable.num_x);
            v.setPadding(0, 0, ScreenUtils.dpToPx(8f), 0);
        } else {
            // Char arithmetic turns '7' into 7 for the digitIcons index.
            int num = c - '0';
            v.setImageResource(digitIcons[num]);
        }
        return v;
    }
}
