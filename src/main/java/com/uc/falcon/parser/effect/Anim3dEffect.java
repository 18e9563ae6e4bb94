/*
 * Holds the settings for a 3D animation filter and hands them to Anim3dFilter in build; it always
 * asks for trigger bit 1 and reports category 1.
 */
package com.uc.falcon.parser.effect;

import com.uc.falcon.core.FalconContext;
import com.uc.falcon.graphics.filter.Anim3dFilter;
import com.uc.falcon.graphics.filter.IFilter;

public class Anim3dEffect extends BaseEffect {
    private String animPath;
    private String texFile;
    private float scale;
    private boolean singleFlag;

    public Anim3dEffect(FalconContext context, String name) {
        super(context, name, "anim3D");
    }


    public Anim3dEffect setAnimPath(String animPath) {
        this.animPath = animPath;
        return this;
    }

    public Anim3dEffect setTexFile(String texFile) {
        this.texFile = texFile;
        return this;
    }

    public Anim3dEffect setScale(float scale) {
        this.scale = scale;
        return this;
    }

    public Anim3dEffect setSingleFlag(int value) {
        // Only the value 1 sets the flag; 0, 2 or -1 all leave it false.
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
        // Fields that were never set go through as defaults: a null texture file and a scale of
        // 0.0.
        return new Anim3dFilter(context, animPath)
                .setTexFile(texFile)
                .setScale(scale)
                .setSingleFlag(singleFlag);
    }
}
