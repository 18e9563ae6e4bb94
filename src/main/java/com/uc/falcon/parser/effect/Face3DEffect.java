/*
 * Holds a 3D face model path, a scale and a single flag, and builds a Face3DFilter with them; the
 * trigger mask and category are both fixed at 1.
 */
package com.uc.falcon.parser.effect;

import com.uc.falcon.core.FalconContext;
import com.uc.falcon.graphics.filter.Face3DFilter;
import com.uc.falcon.graphics.filter.IFilter;

public class Face3DEffect extends BaseEffect {

    private String modelPath;
    private float scale;
    private boolean singleFlag;

    public Face3DEffect(FalconContext context, String name) {
        super(context, name, "face3D");
    }

    public Face3DEffect setModelPath(String modelPath) {
        this.modelPath = modelPath;
        return this;
    }

    public Face3DEffect setScale(float scale){
        this.scale = scale;
        return this;
    }

    public Face3DEffect setSingleFlag(int value){
        // Only 1 maps to true; any other value clears the flag.
        this.singleFlag = value == 1;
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
        // Fields are read at build time, so setters must come first.
        return new Face3DFilter(context, modelPath).setScale(scale).setSingleFlag(singleFlag);
    }
}
