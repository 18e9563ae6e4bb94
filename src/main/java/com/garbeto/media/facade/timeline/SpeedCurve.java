/*
 * Maps source timestamps onto an output timeline in which one window of segmentLength, starting at
 * startTime, appears in several passes: first at its own rate, then scaled by speeds[0], then by
 * speeds[1]. The caller moves through passes with advanceStage, resetStage and markFinished, and
 * mapTime uses the current stage to choose where the window lands; times after the window are
 * shifted by the whole added length.
 */
package com.garbeto.media.facade.timeline;

/**
 * 变速曲线.
 */
public class SpeedCurve {

    /**
     * Default per-pass factors; copy() assigns this same array reference rather than duplicating
     * it.
     */
    private static final float[] defaultSpeeds = new float[] {1.5f, 2f};

    /**
     * 变速方式.
     */
    private int mode;

    /**
     * 变速起始点
     */
    private long startTime;
    private long endTime;

    /**
     * 变速曲线各段的速度信息.
     */
    private float[] speeds = defaultSpeeds;
    private int speedCount = 2;

    private long segmentLength = 300000L;

    private int stage;

    public SpeedCurve() {
        endTime = startTime + segmentLength;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    /**
     * clone() delegates here and so never throws CloneNotSupportedException.
     */
    public SpeedCurve copy() {
        SpeedCurve copy = new SpeedCurve();
        copy.speeds = speeds;
        copy.speedCount = speedCount;
        copy.mode = mode;
        copy.stage = stage;
        copy.startTime = startTime;
        copy.endTime = endTime;
        copy.segmentLength = segmentLength;
        return copy;
    }

    /**
     * 变速方式.
     *
     * @see #mode
     */
    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
        // Moving the start keeps the window length fixed, so endTime moves with it.
        this.endTime = startTime + segmentLength;
    }

    public long getEndTime() {
        return endTime;
    }

    /**
     * Total output length of the window across all passes: with defaults, 300000 × (1 + 1.5 + 2) =
     * 1,350,000, which is also where endTime maps to when startTime is 0.
     */
    public long getScaledLength() {
        float speedSum = 1;
        for (float speed : speeds) {
            speedSum += speed;
        }

        return (long) (segmentLength * speedSum);
    }

    public boolean isFinished() {
        // stage counts passes; markFinished jumps straight to speedCount, which mapTime handles
        // like the last pass.
        return stage >= speedCount;
    }

    public void markFinished() {
        stage = speedCount;
    }

    public void advanceStage() {
        ++stage;
    }

    public void resetStage() {
        stage = 0;
    }

    /**
     * 变速时间映射.
     *
     * @param pts pts
     */
    public long mapTime(long pts) {
        // With defaults and startTime 0, pts 100000 maps to 100000 in stage 0, to 300000 + 150000
        // = 450000 in stage 1 and to 300000 + 450000 + 200000 = 950000 in stage 2. pts 400000,
        // after the window, maps to 1,350,000 + 100000 = 1,450,000.
        if (pts < startTime) {
            // 不变速区域A
            return pts;
        } else if (pts >= startTime && pts < endTime) {
            // 变速区域B
            if (stage == 0) {
                return pts;
            } else if (stage == 1) {
                return startTime + segmentLength + (long) ((pts - startTime) * speeds[0]);
            } else {
                return startTime + segmentLength + (long) (segmentLength * speeds[0]) + (long) ((pts - startTime) * speeds[1]);
            }
        } else {
            // 不变速区域C
            return startTime + segmentLength + (long) (segmentLength * speeds[0]) + (long) (segmentLength * speeds[1]) + (pts - endTime);
        }
    }
}
