/*
 * Attaches a SwipeBackLayout to itself and shows the two thresholds it was configured with. Each
 * threshold comes from an int intent extra. When the extra is absent it defaults to one fifth of
 * the screen width in pixels.
 */
package com.calbenor.android.test.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.calbenor.base.util.ScreenUtils;
import com.calbenor.base.widget.swipeback.SwipeBackLayout;

public class SwipeBackTestActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SwipeBackLayout layout = new SwipeBackLayout(this);
        layout.attachToActivity(this);
        // The thresholds are set right after attaching, before any content or swipe exists.
        layout.setFinishThreshold(getFinishThreshold());
        layout.setFlingThreshold(getFlingThreshold());

        TextView tv = new TextView(this);
        setContentView(tv);

        tv.setTextSize(ScreenUtils.dpToPx(30.0F));
        tv.setText("FINISH -> " + getFinishThreshold() + "\nFLING -> " + getFlingThreshold());
    }

    public int getFinishThreshold() {
        Intent intent = getIntent();
        // Example: on a 1080 px wide screen the default is 1080 / 5 = 216.
        return intent.getIntExtra("finishThreshold", (int) (getResources().getDisplayMetrics().widthPixels/5f));
    }

    public int getFlingThreshold() {
        Intent intent = getIntent();
        return intent.getIntExtra("flingThreshold", (int) (getResources().getDisplayMetrics().widthPixels/5f));
    }
}
