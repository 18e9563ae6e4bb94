/*
 * Counts rapid clicks on one view and passes them on to a wrapped listener only while the clicks
 * keep coming less than 600 ms apart. It also exposes whether such a burst is in progress.
 */
package com.calbenor.base.widget;

import android.view.View;

public class ClickBurstGuard {

    private int clickCount = 0;
    private long lastClickTime = 0;
    private boolean burstDetected = false;
    private View.OnClickListener originalListener;

    public ClickBurstGuard() {
    }

    public boolean isBurstDetected() {
        return burstDetected;
    }

    // Calls the listener once six or more clicks follow each other within 600 ms
    public void attach(View view, View.OnClickListener clickListener) {
        originalListener = clickListener;
        view.setOnClickListener(inView -> {
            long now = System.currentTimeMillis();
            // Any gap of 600 ms or more resets the count. The first click always does this, since
            // lastClickTime starts at 0. So the count reaches 6 on the seventh rapid click, which
            // is the first one passed on, and every further rapid click is passed on too.
            if (now - lastClickTime < 600) {
                clickCount ++;
                if (clickCount >= 6) {
                    burstDetected = true;
                    if (originalListener != null) {
                        originalListener.onClick(view);
                    }
                }
            } else {
                clickCount = 0;
                burstDetected = false;
            }
            lastClickTime = now;
        });
    }
}
