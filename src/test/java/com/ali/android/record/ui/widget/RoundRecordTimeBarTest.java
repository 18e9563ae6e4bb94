/*
 * Checks the recording ring's segment bookkeeping. After a rollback and an undo, the time returns
 * to the previous pause point; undo with a single gap entry goes back to zero.
 */
package com.ali.android.record.ui.widget;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class RoundRecordTimeBarTest {

    @Test
    public void deletingTheLastSegmentRollsTheRingBackToThePreviousOne() {
        RoundRecordTimeBar bar = new RoundRecordTimeBar(RuntimeEnvironment.getApplication());
        bar.setMaxTime(15000);
        // Two segments recorded and paused at 1.7 s and 4.4 s.
        for (long end : new long[]{1700, 4400}) {
            // Each pass starts a segment, reports the new duration through the bar's own listener,
            // pauses, and then idles for a second.
            bar.startRecording();
            bar.getVideoRecordListener().onDurationChanged(end);
            bar.pauseRecording();
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }

        // The rollback runs on the main looper, so the second of idling lets it reach 1700 ms
        // before the check.
        bar.animateRollback(true, null);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(1700L, bar.getCurrentTime());
        bar.undo();

        assertEquals(1700L, bar.getCurrentTime());
        assertEquals(Arrays.asList(1700L, 1700L), bar.getGapList());
    }

    @Test
    public void undoWithoutBoundariesGoesBackToZero() {
        RoundRecordTimeBar bar = new RoundRecordTimeBar(RuntimeEnvironment.getApplication());
        // A single gap at 4000 leaves no earlier point, so undo lands on 0.
        bar.setGapList(Arrays.asList(4000L));

        bar.undo();

        assertEquals(0L, bar.getCurrentTime());
    }
}
