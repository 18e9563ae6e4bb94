/*
 * Robolectric tests for two timeline editors. The first is a filter-effect view that keeps a list
 * of effect intervals with an undo. The second is a time-effect view whose one interval is dragged
 * by touch. The filter tests add intervals in order and read back getCurEffectInfos, checking that
 * a later effect cuts or replaces what it overlaps.
 */
package com.ali.android.record.ui.widget;

import static org.junit.Assert.assertEquals;

import com.ali.android.record.nier.model.EffectEditInfo;
import com.ali.android.record.ui.widget.frameedit.FilterEffectEditChooseView;
import com.ali.android.record.ui.widget.frameedit.TimeEffectEditChooseView;

import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FilterEffectEditChooseViewTest {

    /**
     * Builds an effect from its time stamp, type and interval; each test gives later effects
     * higher stamps.
     */
    private static EffectEditInfo effect(long stamp, int type, int start, int end) {
        EffectEditInfo info = new EffectEditInfo();
        info.setTimeStamp(stamp);
        info.setEffectType(type);
        info.setStart(start);
        info.setEnd(end);
        return info;
    }

    @Test
    public void aNewEffectInsideAnOldOneSplitsItAndUndoRestoresIt() {
        FilterEffectEditChooseView view = new FilterEffectEditChooseView(RuntimeEnvironment.getApplication());
        view.addEffectInfo(effect(1, 1, 0, 100));
        view.addEffectInfo(effect(2, 2, 30, 60));

        // The older [0,100] is cut around [30,60]: its pieces [0,30] and [60,100] come first, both
        // still type 1, and the new type 2 effect is appended last.
        List<EffectEditInfo> infos = view.getCurEffectInfos();
        assertEquals(3, infos.size());
        assertEquals(0, infos.get(0).getStart());
        assertEquals(30, infos.get(0).getEnd());
        assertEquals(60, infos.get(1).getStart());
        assertEquals(100, infos.get(1).getEnd());
        assertEquals(1, infos.get(1).getEffectType());
        assertEquals(2, infos.get(2).getEffectType());

        // Undo returns where the removed effect began and brings back the whole first one.
        assertEquals(30, view.undo());
        // Undo leaves only the original [0,100], so the two cut pieces are not kept as separate
        // entries.
        infos = view.getCurEffectInfos();
        assertEquals(1, infos.size());
        assertEquals(0, infos.get(0).getStart());
        assertEquals(100, infos.get(0).getEnd());
    }

    @Test
    public void aNewEffectCoveringAnOldOneRemovesIt() {
        FilterEffectEditChooseView view = new FilterEffectEditChooseView(RuntimeEnvironment.getApplication());
        view.addEffectInfo(effect(1, 1, 20, 40));
        // [10,50] spans all of [20,40], so nothing of the older effect survives and only the type
        // 3 effect is left.
        view.addEffectInfo(effect(2, 3, 10, 50));

        List<EffectEditInfo> infos = view.getCurEffectInfos();
        assertEquals(1, infos.size());
        assertEquals(3, infos.get(0).getEffectType());
    }

    @Test
    public void aTimeIntervalDraggedPastTheLeftEdgeKeepsItsLength() {
        TimeEffectEditChooseView view = new TimeEffectEditChooseView(RuntimeEnvironment.getApplication());
        // Laid out first so the view has a width for touch positions to be read against.
        view.layout(0, 0, 1000, 50);
        TimeEffectEditChooseView.TimeEffectInfo info = TimeEffectEditChooseView.TimeEffectInfo.builder()
                .timeEffectType(TimeEffectEditChooseView.TimeEffectType.Repeat).build();
        info.setStart(100);
        info.setEnd(200);
        view.setEffectInfo(info);

        // The touch lands at x 150, inside the interval, and the move to x 0 drags it far enough
        // left to push the start below zero.
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 150, 20, 0));
        view.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 0, 20, 0));

        // The start stops at 0 and the end moves back by the same 100, so the length of 100 is
        // kept.
        assertEquals(0, info.getStart());
        assertEquals(100, info.getEnd());
    }
}
