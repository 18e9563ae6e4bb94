/*
 * Bundles a segmentation path, a mode, an x/y offset, and a threshold with its mask data, and
 * passes them all to a SegmentFilter in one constructor call. Its trigger mask is 4096 rather than
 * the 1 of the face effects.
 */
package com.uc.falcon.parser.effect;

import com.uc.falcon.core.FalconContext;
import com.uc.falcon.graphics.filter.IFilter;
import com.uc.falcon.graphics.filter.SegmentFilter;

/**
 * 分割滤镜解析结果类型
 */

public class SegmentEffect extends BaseEffect {
    private String segmentPath;
    private float[] maskData;
    private float offsetX;
    private float offsetY;
    private float threshold;
    private int mode;

    public SegmentEffect(FalconContext context, String sticker) {
        super(context, sticker, "segment");
    }

    public SegmentEffect setSegmentPath(String segmentPath) {
        this.segmentPath = segmentPath;
        return this;
    }

    /**
     * The threshold and the mask data are set together, so neither can be replaced without passing
     * the other. The array is kept as given, not copied.
     */
    public SegmentEffect setThresholdAndData(float threshold, float[] maskData) {
        this.threshold = threshold;
        this.maskData = maskData;
        return this;
    }

    public SegmentEffect setOffset(float offsetX, float offsetY) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        return this;
    }

    public SegmentEffect setMode(int mode) {
        this.mode = mode;
        return this;
    }

    @Override
    public long getTriggerMask() {
        return 4096L;
    }

    @Override
    public long getCategory() {
        return 1L;
    }

    @Override
    public IFilter build() {
        return new SegmentFilter(context, segmentPath, mode, offsetX, offsetY, maskData, threshold);
    }
}
