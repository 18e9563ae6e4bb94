/*
 * Remaps timestamps so that a ramp starting at start is stretched by ratio while everything
 * outside it is compressed by one common factor, keeping the total mapped length equal to
 * totalDuration.
 */
package com.garbeto.media.facade.timeline;

/**
 * 递进曲线.
 */
public class TransitionCurve {

    /**
     * 增速模式.
     */
    private int mode;

    /**
     * 增速起始点.
     */
    private long start;
    /**
     * 增速加速度.
     */
    private float ratio = 3;
    /**
     * 增速区间时间.
     */
    private long rampLength = 1000000L;

    /**
     * 视频总时长
     */
    private long totalDuration;

    /**
     * @param totalDuration 视频总时长
     */
    public void setTotalDuration(long totalDuration) {
        this.totalDuration = totalDuration;

        // The ramp is a fifteenth of the duration, capped at 1,000,000, then shortened so the
        // stretched ramp fits after start. For example, total 30,000,000 and start 28,000,000 give
        // 1,000,000 and then 2,000,000 / 3 = 666,666; start is read here, so setStart must be
        // called first.
        rampLength = totalDuration / 15 <= 1000000L ? totalDuration / 15 : 1000000L;

        if (start + rampLength * ratio > totalDuration) {
            rampLength = (long)((totalDuration - start) / ratio);
        }
    }

    /**
     * 增速方式.
     *
     * @see #mode
     */
    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public long getStart() {
        return start;
    }

    public void setStart(long start) {
        this.start = start;
    }

    public long getRampLength() {
        return rampLength;
    }

    /**
     * 当前时间映射.
     */
    public long mapTime(long pts) {
        // ratio1 compresses the parts outside the ramp so the ends line up. With total 9,000,000,
        // ramp 600,000 and ratio 3, ratio1 = 7,200,000 / 8,400,000 ≈ 0.857, and pts 9,000,000 maps
        // back to 9,000,000; this needs setTotalDuration to have run first.
        long newRampLength = (long) (rampLength * ratio);
        float ratio1 = (float)(totalDuration - newRampLength) / (float)(totalDuration - rampLength);
        if (pts <= start) {
            // 增速区域A
            return (long) (ratio1 * pts);
        } else if (pts > start && pts <= start + rampLength) {
            // 增速区域C
            return (long) (ratio1 * start) + (long) ((pts - start) * ratio);
        } else {
            // 增速区域B
            long newStart = (long) (start * ratio1) + (long) (rampLength * ratio);
            return newStart + (long) (ratio1 * (pts - start - rampLength));
        }
    }
}
