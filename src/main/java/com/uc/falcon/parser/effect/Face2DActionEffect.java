/*
 * A Face2DEffect variant that builds a Face2DActionFilter gated by an optional ActionTriggerPair.
 * Its overrides send every base setter into its own action fields, so code holding a Face2DEffect
 * reference configures this class correctly while the base fields keep their defaults. Its trigger
 * mask comes from the pair instead of the base constant 1, and category 1 is inherited.
 */
package com.uc.falcon.parser.effect;

import com.uc.falcon.core.FalconContext;
import com.uc.falcon.graphics.ActionTriggerPair;
import com.uc.falcon.graphics.filter.Face2DActionFilter;
import com.uc.falcon.graphics.filter.IFilter;

public class Face2DActionEffect extends Face2DEffect {

    private ActionTriggerPair nodeTrigger;
    private String actionPath;
    private int actionVariant;
    private int actionColumns;
    private int actionRows;
    private float actionScale;


    public Face2DActionEffect(FalconContext context, String name) {
        super(context, name);
    }


    /**
     * Returns this instance under the base type, so chained calls on a Face2DEffect reference keep
     * working.
     */
    @Override
    public Face2DEffect setScale(float scale) {
        return setActionScale(scale);
    }

    @Override
    public Face2DEffect setVariant(int variant) {
        return setActionVariant(variant);
    }

    @Override
    public Face2DEffect setModelPath(String modelPath) {
        return setActionPath(modelPath);
    }

    @Override
    public Face2DEffect setColumns(int columns) {
        return setActionColumns(columns);
    }

    @Override
    public Face2DEffect setRows(int rows) {
        return setActionRows(rows);
    }

    public Face2DActionEffect setNodeTrigger(ActionTriggerPair nodeTrigger) {
        this.nodeTrigger = nodeTrigger;
        return this;
    }

    public Face2DActionEffect setActionPath(String actionPath) {
        this.actionPath = actionPath;
        return this;
    }

    public Face2DActionEffect setActionScale(float actionScale) {
        this.actionScale = actionScale;
        return this;
    }

    public Face2DActionEffect setActionVariant(int actionVariant) {
        this.actionVariant = actionVariant;
        return this;
    }

    public Face2DActionEffect setActionColumns(int actionColumns) {
        this.actionColumns = actionColumns;
        return this;
    }

    public Face2DActionEffect setActionRows(int actionRows) {
        this.actionRows = actionRows;
        return this;
    }

    @Override
    public long getTriggerMask() {
        // With no pair the mask is 0, so this effect adds no detection bits to its group.
        return nodeTrigger == null ? 0 : nodeTrigger.getActionCode();
    }

    @Override
    public IFilter build() {
        // Only the action fields are read here; values given through the base setters have already
        // landed in them.
        return new Face2DActionFilter(context, actionPath, actionVariant, actionColumns, actionRows)
                .setScale(actionScale)
                .setNodeTrigger(nodeTrigger);
    }
}
