package com.garbeto.media.facade.effect;

import com.garbeto.media.facade.timeline.TransitionCurve;

/**
 * Slow motion at a point (percent of the video): the ramp there is played stretched.
 */
public class SlowEffect extends TransitionCurve {
    private int point;

    public void setPoint(int point) {
        this.point = point;
    }

    public int getPoint() {
        return point;
    }

    /**
     * Where the slow part begins in the source, µs.
     */
    public void setStartTime(long startTime) {
        setStart(startTime);
    }

    /**
     * Where the slow part begins when played, µs.
     */
    public long getStartTime() {
        return mapTime(getStart());
    }

    /**
     * Source time slowed down, µs.
     */
    public long getSlowDuration() {
        return getRampLength();
    }

    /**
     * How long the slowed part plays, µs.
     */
    public long getPlayDuration() {
        return mapTime(getStart() + getRampLength()) - mapTime(getStart());
    }
}
