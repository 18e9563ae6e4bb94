/*
 * Drags the start thumb of a crop-mode RangeSeekBar spanning ten minutes while the default locale
 * is German, and checks that the start time moves off zero.
 */
package com.ali.android.record.ui.widget;

import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class RangeSeekBarTest {

    @Test
    public void theStartThumbOfATenMinuteVideoDragsOnAGermanDevice() {
        Locale locale = Locale.getDefault();
        // The German locale writes decimals with a comma. The previous default is restored in
        // finally, so later tests run with it.
        Locale.setDefault(Locale.GERMANY);
        try {
            long tenMinutes = 10 * 60 * 1000L;
            RangeSeekBar bar = new RangeSeekBar(RuntimeEnvironment.getApplication(), tenMinutes, 60, 1000,
                    RangeSeekBar.Mode.CROP);
            bar.setMinCutTime(1000L);
            bar.setMaxCutTime(tenMinutes);
            bar.setStartTime(0L);
            bar.setEndTime(tenMinutes);
            // Laid out by hand at 1000 by 100 px, because the bar is never attached to a window.
            bar.layout(0, 0, 1000, 100);

            long now = SystemClock.uptimeMillis();
            // Touch goes down at x 0, where the start thumb sits with a start time of 0, then
            // moves to x 300 and is released there.
            bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 50, 0));
            bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, 300, 50, 0));
            bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, 300, 50, 0));

            assertTrue(bar.getStartTime() > 0);
        } finally {
            Locale.setDefault(locale);
        }
    }
}
