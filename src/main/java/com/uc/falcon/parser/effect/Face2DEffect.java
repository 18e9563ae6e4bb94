/*
 * Collects a 2D face model path, a variant, grid columns and rows and a scale, and builds a
 * Face2DFilter from them; it always requests trigger bit 1 and reports category 1.
 */
package com.uc.falcon.parser.effect;

import com.uc.falcon.core.FalconContext;
import com.uc.falcon.graphics.filter.Face2DFilter;
import com.uc.falcon.graphics.filter.IFilter;

public class Face2DEffect extends BaseEffect {

    private String modelPath;
    private int variant;
    private int columns;
    private int rows;
    private float scale;




    public Face2DEffect(FalconContext context, String name) {
        super(context, name, "face2D");
    }

    /**
     * Face2DActionEffect overrides this setter and each one below, so on that subclass these
     * fields are never written.
     */
    public Face2DEffect setModelPath(String modelPath) {
        this.modelPath = modelPath;
        return this;
    }

    public Face2DEffect setScale(float scale){
        this.scale = scale;
        return this;
    }

    public Face2DEffect setVariant(int variant) {
        this.variant = variant;
        return this;
    }

    public Face2DEffect setColumns(int columns) {
        this.columns = columns;
        return this;
    }

    public Face2DEffect setRows(int rows) {
        this.rows = rows;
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
        // Scale is applied after construction; unset values reach the filter as null or 0.
        return new Face2DFilter(context,modelPath, variant, columns, rows).setScale(scale);
    }
}
