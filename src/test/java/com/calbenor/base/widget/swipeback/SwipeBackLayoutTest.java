/*
 * Attaches a SwipeBackLayout to a second activity opened over a first one, sizes it 320 by 470,
 * and drags across it from its left edge. A drag to x=300 must finish the activity, and a drag to
 * x=40 must leave it running.
 */
package com.calbenor.base.widget.swipeback;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.FrameLayout;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SwipeBackLayoutTest {
    private Activity second;
    private SwipeBackLayout layout;

    @Before
    public void setUp() {
        Robolectric.buildActivity(Activity.class).setup();
        second = Robolectric.buildActivity(Activity.class).create().get();
        second.setContentView(new FrameLayout(second));
        layout = new SwipeBackLayout(second);
        layout.attachToActivity(second);
        // Laid out by hand to 320×470 so the drag has a width to be judged against: 300 is about
        // 94% of it, and 40 only 12.5%.
        layout.layout(0, 0, 320, 470);
    }

    private void drag(int toX) {
        long t = SystemClock.uptimeMillis();
        // The drag starts at x=1, inside the left edge, and moves along y=100 through the halfway
        // point before lifting.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 100, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, toX / 2f, 100, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, toX, 100, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, toX, 100, 0));
        // One second of looper time lets the settle animation run to its end before the result is
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void longSwipeFromTheEdgeFinishesTheActivity() {
        drag(300);

        assertTrue(second.isFinishing());
    }

    @Test
    public void shortSwipeSnapsBack() {
        drag(40);

        assertFalse(second.isFinishing());
    }
}
