/*
 * Lets a tester pick swipe-back finish and fling thresholds with two seek bars, then opens
 * SwipeBackTestActivity with them as intent extras. While a bar moves, only its label changes. The
 * values are read and converted when the launch button is pressed. Two more buttons skip the bars:
 * they send one fifth of the screen width as the finish threshold, with the system's scaled
 * minimum or maximum fling velocity as the fling threshold.
 */
package com.calbenor.android.test.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewConfiguration;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calbenor.android.R;
import com.calbenor.base.util.ScreenUtils;

public class SwipeBackTestEntryActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_swipe_test_entry);

        SeekBar finishBar = findViewById(R.id.seekBar);
        TextView finishView = findViewById(R.id.textView);

        finishBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The label shows the raw progress, not the pixel threshold it is later converted
                // to.
                finishView.setText("FINISH " + progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        SeekBar flingBar = findViewById(R.id.seekBar2);
        TextView flingView = findViewById(R.id.textView2);

        flingBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                flingView.setText("FLING " + progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        findViewById(R.id.button2).setOnClickListener(v -> {
            Intent intent = new Intent(this, SwipeBackTestActivity.class);
            // Progress is read at click time, so the bars' last positions decide the thresholds.
            intent.putExtra("finishThreshold", progressToFinishThreshold(finishBar.getProgress()));
            intent.putExtra("flingThreshold", progressToFlingThreshold(flingBar.getProgress()));

            startActivity(intent);
        });

        findViewById(R.id.min_fling).setOnClickListener(v -> {
            Intent intent = new Intent(this, SwipeBackTestActivity.class);
            intent.putExtra("finishThreshold", ScreenUtils.getScreenWidth() / 5f);
            // The fling threshold here is the scaled minimum fling velocity from ViewConfiguration
            // for this context.
            intent.putExtra("flingThreshold", ViewConfiguration.get(this).getScaledMinimumFlingVelocity());

            startActivity(intent);
        });

        findViewById(R.id.max_fling).setOnClickListener(v -> {
            Intent intent = new Intent(this, SwipeBackTestActivity.class);
            intent.putExtra("finishThreshold", ScreenUtils.getScreenWidth() / 5f);
            intent.putExtra("flingThreshold", ViewConfiguration.get(this).getScaledMaximumFlingVelocity());

            startActivity(intent);
        });
    }

    public int progressToFinishThreshold(int progress) {
        // Progress is treated as a percentage of screen width: 50 on a 1080 px screen gives 50 /
        // 100 * 1080 = 540. Dividing by 100f keeps the math in float, so values under 100 are not
        // truncated to zero.
        return (int) (progress / 100f * getResources().getDisplayMetrics().widthPixels);
    }

    public int progressToFlingThreshold(int progress) {
        // The same percentage is applied to 5000 dp converted to pixels; if dpToPx returns 15000,
        // progress 20 gives 0.2 * 15000 = 3000.
        return (int) (progress / 100f * ScreenUtils.dpToPx(5000.0F));
    }
}
