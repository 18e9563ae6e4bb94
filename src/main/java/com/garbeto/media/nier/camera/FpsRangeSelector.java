/*
 * Chooses a preview frame-rate range from ranges given as {min, max} pairs in thousandths of a
 * frame per second, and lets a caller hold the candidate list and the chosen range.
 */
package com.garbeto.media.nier.camera;

import java.util.List;

public class FpsRangeSelector {

    private List<int[]> ranges;

    public List<int[]> getRanges() {
        return ranges;
    }

    public void setRanges(List<int[]> ranges) {
        this.ranges = ranges;
    }

    private int[] selected;

    public int[] getSelected() {
        return selected;
    }

    public void setSelected(int[] selected) {
        this.selected = selected;
    }

    // Picks, among the ranges containing the fps, the one with the largest distance sum (the widest); first wins on ties.
    public static int[] selectWidestRange(List<int[]> ranges, int desiredFps) {
        if (ranges == null || ranges.isEmpty()) {
            return null;
        }
        // Scales to the ranges' units, so 30 fps becomes 30000.
        int desiredFpsMil = desiredFps * 1000;
        int distance = Integer.MIN_VALUE;
        int[] selected = null;
        for (int[] range : ranges) {
            if (desiredFpsMil < range[0] || desiredFpsMil > range[1]) {
                continue;
            }
            // Example at 30 fps: {15000, 30000} scores 15000+0 = 15000 and {24000, 60000} scores
            // 6000+30000 = 36000, so the latter wins. A fixed {30000, 30000} scores 0. If no range
            // contains the fps, null is returned.
            int curDistance = Math.abs(range[0] - desiredFpsMil) + Math.abs(range[1] - desiredFpsMil);
            if (selected == null) {
                selected = range;
                distance = curDistance;
            } else if (curDistance > distance) {
                selected = range;
                distance = curDistance;
            }
        }
        return selected;
    }

}
