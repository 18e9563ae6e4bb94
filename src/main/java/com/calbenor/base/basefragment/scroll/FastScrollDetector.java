/*
 * Classifies RecyclerView scrolling as fast or slow from the vertical distance scrolled within the
 * last second. Each instance is added as a scroll listener: onScrolled records absolute dy
 * samples, and onScrollStateChanged stores the state and the time settling began. All of that
 * state is static, so every instance writes the same samples and state. The static isFastScrolling
 * and isIdle can therefore be queried anywhere without a reference to a listener. Samples are
 * cleared whenever scrolling goes idle.
 */
package com.calbenor.base.basefragment.scroll;

import android.support.v7.widget.RecyclerView;

import com.calbenor.base.util.ScreenUtils;
import com.calbenor.base.util.log.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FastScrollDetector extends RecyclerView.OnScrollListener {
    private static int scrollState = 0;
    // 最近1秒内累计滑动距离超过该阈值视为快速滑动
    private static int fastScrollThreshold = 6000;
    private static long lastStateChangeTime = 0;
    private static long settleStartTime = 0;
    private static List<ScrollSample> samples = new ArrayList<>();

    public FastScrollDetector() {
        // Each construction overwrites the shared threshold with half of this ScreenUtils value.
        fastScrollThreshold = ScreenUtils.dpToPx(ScreenUtils.getScreenHeight()) / 2;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        recordScroll(Math.abs(dy));
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        FastScrollDetector.scrollState = newState;
        lastStateChangeTime = System.currentTimeMillis();
        if (scrollState == RecyclerView.SCROLL_STATE_IDLE) {
            settleStartTime = 0;
            samples.clear();
        } else if (scrollState == RecyclerView.SCROLL_STATE_SETTLING) {
            settleStartTime = lastStateChangeTime;
        } else {
            settleStartTime = 0;
        }
        Logger.debug("yyyyyyy", "newState=" + newState);
    }

    private static void recordScroll(int dy) {
        long currentTime = System.currentTimeMillis();
        ScrollSample sample = new ScrollSample(currentTime, dy);
        samples.add(sample);
        pruneSamples(currentTime);
    }

    private static void pruneSamples(long currentTime) {
        for (Iterator<ScrollSample> ir = samples.iterator(); ir.hasNext(); ) {
            ScrollSample sample = ir.next();
            // Samples are appended in time order, so pruning stops at the first sample inside the
            // last 1000 ms; for example, at time 5000 a sample from 3900 is removed and one from
            // 4100 is kept.
            if (sample.timeMillis + 1000 < currentTime) {
                ir.remove();
            } else {
                break;
            }
        }
    }

    public static boolean isFastScrolling() {
        boolean fastScroll = false;
        final long currentTime = System.currentTimeMillis();
        int dys = 0;
        // Idle always yields false. Dragging compares the one-second sum of distances with the
        // threshold.
        if ((scrollState != RecyclerView.SCROLL_STATE_IDLE)) {
            if (scrollState == RecyclerView.SCROLL_STATE_DRAGGING) {
                pruneSamples(currentTime);
                for (ScrollSample s : samples) {
                    dys += s.distance;
                }
                fastScroll = dys > fastScrollThreshold;
            }
            if (scrollState == RecyclerView.SCROLL_STATE_SETTLING) {
                // 进入惯性滑动后的300ms内直接视为快速滑动
                boolean useStateFastScroll = currentTime > (settleStartTime + 300);
                fastScroll = true;
                if (useStateFastScroll) {
                    pruneSamples(currentTime);
                    for (ScrollSample s : samples) {
                        dys += s.distance;
                    }
                    fastScroll = dys > fastScrollThreshold;
                }
            }
        }
        Logger.debug("xxxxxxxx", "isFastScrolling=" + fastScroll + ", scrollState=" + scrollState + ", dys=" + dys + ", keyFastScroll=" + fastScrollThreshold);
        return fastScroll;
    }

    public static boolean isIdle() {
        return scrollState == RecyclerView.SCROLL_STATE_IDLE;
    }

    static class ScrollSample {
        long timeMillis;
        int distance;

        private ScrollSample(long timeMillis, int dy) {
            this.timeMillis = timeMillis;
            this.distance = dy;
        }
    }
}
