/*
 * Collects a sticker path, a scale type and an optional action trigger pair through chained
 * setters, then turns them into an ActionScreenStickerFilter in build. The trigger pair also feeds
 * getTriggerMask, so the owning group requests detection only for that pair's action; the category
 * is fixed at 1.
 */
package com.uc.falcon.parser.effect;

import com.uc.falcon.core.FalconContext;
import com.uc.falcon.graphics.ActionTriggerPair;
import com.uc.falcon.graphics.filter.ActionScreenStickerFilter;
import com.uc.falcon.graphics.filter.IFilter;

public class ActionScreenStickerEffect extends BaseEffect {
    private String stickerPath;
    private int scaleType;
    private ActionTriggerPair nodeTrigger;

    public ActionScreenStickerEffect(FalconContext context, String name) {
        super(context, name, "actionScreenSticker");
    }

    public ActionScreenStickerEffect setStickerPath(String stickerPath) {
        this.stickerPath = stickerPath;
        return this;
    }

    public ActionScreenStickerEffect setScaleType(int scaleType) {
        this.scaleType = scaleType;
        return this;
    }

    public ActionScreenStickerEffect setNodeTrigger(ActionTriggerPair nodeTrigger) {
        this.nodeTrigger = nodeTrigger;
        return this;
    }

    @Override
    public IFilter build() {
        // Fields are read at call time, so all setters must run first; a null trigger pair is
        // passed through as is.
        return new ActionScreenStickerFilter(context, stickerPath)
                .setScaleType(scaleType)
                .setNodeTrigger(nodeTrigger);
    }

    @Override
    public long getTriggerMask() {
        return nodeTrigger == null ? 0 : nodeTrigger.getActionCode();
    }

    @Override
    public long getCategory() {
        return 1L;
    }

}
