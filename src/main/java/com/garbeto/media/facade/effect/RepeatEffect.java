package com.garbeto.media.facade.effect;

import com.garbeto.media.facade.timeline.SpeedCurve;

/**
 * Repeats a short segment at a point (percent of the video) at the curve's speeds.
 */
public class RepeatEffect extends SpeedCurve {
    private int point;

    public void setPoint(int point) {
        this.point = point;
    }

    public int getPoint() {
        return point;
    }

    /**
     * How long the repeated segment plays in all, µs.
     */
    public long getPlayDuration() {
        return getScaledLength();
    }
}
