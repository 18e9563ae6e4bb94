/*
 * Gathers an obj path, a scale and a single-face flag, and builds an ObjFilter with them through
 * its chained setters. Trigger mask and category are both 1.
 */
package com.uc.falcon.parser.effect;

import com.uc.falcon.core.FalconContext;
import com.uc.falcon.graphics.filter.IFilter;
import com.uc.falcon.graphics.filter.ObjFilter;

/**
 * 脸上3D obj滤镜解析结果类型
 */

public class FaceObjEffect extends BaseEffect {
    private String objPath;
    /**
     * If never set, the scale stays 0.0f and is passed on as that value.
     */
    private float scale;
    private boolean singleFlag;

    public FaceObjEffect(FalconContext context, String sticker) {
        super(context, sticker, "faceObj");
    }

    public FaceObjEffect setObjPath(String objPath) {
        this.objPath = objPath;
        return this;
    }

    /**
     * Takes an int, and only 1 sets the flag; 0, 2 or -1 all clear it.
     */
    public FaceObjEffect setSingleFlag(int singleFlag) {
        this.singleFlag = singleFlag == 1;
        return this;
    }

    public FaceObjEffect setScale(float scale) {
        this.scale = scale;
        return this;
    }

    @Override
    public long getTriggerMask() {
        return 1L;
    }

    @Override
    public long getCategory() {
        return 1L;
    }

    @Override
    public IFilter build() {
        return new ObjFilter(context, objPath).setScale(scale).setSingleFlag(singleFlag);
    }
}
