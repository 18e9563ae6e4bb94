package com.ali.android.record.ui.widget;

import static org.junit.Assert.assertEquals;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class RoundRecordTimeBarTest {

    @Test
    public void undoDropsTheLastSegment() {
        RoundRecordTimeBar bar = new RoundRecordTimeBar(RuntimeEnvironment.getApplication());
        // Two finished segments ending at 2 s and 5 s, and 7 s recorded in all.
        bar.setGapList(Arrays.asList(2000L, 5000L, 7000L));
        assertEquals(7000L, bar.getCurrentTime());

        bar.undo();

        assertEquals(5000L, bar.getCurrentTime());
        assertEquals(Arrays.asList(2000L, 5000L), bar.getGapList());
    }

    @Test
    public void undoWithoutBoundariesGoesBackToZero() {
        RoundRecordTimeBar bar = new RoundRecordTimeBar(RuntimeEnvironment.getApplication());
        bar.setGapList(Arrays.asList(4000L));

        bar.undo();

        assertEquals(0L, bar.getCurrentTime());
    }
}
