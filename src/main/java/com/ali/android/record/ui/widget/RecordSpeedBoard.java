/*
 * Horizontal strip of five speed buttons inside a frame, built once in the constructor. A tap
 * marks its button as selected through setSpeed and then reports the speed to the listener. A call
 * to setSpeed from outside only changes the selection and does not notify. show and showPanel make
 * the strip visible, and hidePanel hides only the inner row.
 */
package com.ali.android.record.ui.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ali.android.R;
import com.calbenor.base.util.ScreenUtils;

/**
 * Row of recording speeds at the bottom of the board. A tap selects a speed and reports it.
 */
public class RecordSpeedBoard extends FrameLayout {

    /**
     * SPEEDS and LABELS are matched by index, and the panel's children are added in the same
     * order, so all three must keep the same length.
     */
    private static final float[] SPEEDS = {1.0F / 3, 0.5F, 1.0F, 2.0F, 3.0F};
    private static final int[] LABELS = {R.string.record_speed_xslow, R.string.record_speed_slow,
            R.string.record_speed_normal, R.string.record_speed_fast, R.string.record_speed_lapse};

    private LinearLayout panel;
    private float speed = 1.0F;
    private SpeedChangeListener listener;

    public RecordSpeedBoard(Context context) {
        super(context);
        panel = new LinearLayout(context);
        panel.setBackgroundResource(R.drawable.bg_record_speed_board);
        for (int i = 0; i < SPEEDS.length; i++) {
            // Copied into a final local so that each click handler keeps its own speed.
            final float value = SPEEDS[i];
            TextView item = new TextView(context);
            item.setGravity(Gravity.CENTER);
            item.setText(LABELS[i]);
            item.setTextColor(getResources().getColorStateList(R.color.record_speed_text));
            item.setBackgroundResource(R.drawable.bg_record_speed_item);
            item.setOnClickListener(v -> {
                setSpeed(value);
                if (listener != null) {
                    listener.onSpeedChanged(value);
                }
            });
            // Zero width with weight 1 splits the row evenly among the five items.
            panel.addView(item, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        addView(panel, new LayoutParams(LayoutParams.MATCH_PARENT, ScreenUtils.dpToPx(36.0F), Gravity.BOTTOM));
        setSpeed(speed);
    }

    public void setListener(SpeedChangeListener listener) {
        this.listener = listener;
    }

    public void show() {
        setVisibility(View.VISIBLE);
        showPanel();
    }

    public void showPanel() {
        panel.setVisibility(View.VISIBLE);
    }

    public void hidePanel() {
        panel.setVisibility(View.GONE);
    }

    public void setSpeed(float speed) {
        this.speed = speed;
        for (int i = 0; i < SPEEDS.length; i++) {
            // Floats are compared exactly. Only a value equal to an entry of SPEEDS selects a
            // button; any other value, such as 0.34F, is still stored but leaves every button
            // unselected.
            panel.getChildAt(i).setSelected(SPEEDS[i] == speed);
        }
    }

    public float getSpeed() {
        return speed;
    }

    public interface SpeedChangeListener {
        void onSpeedDone();

        void onSpeedChanged(float speed);
    }
}
