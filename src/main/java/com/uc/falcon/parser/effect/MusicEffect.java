package com.uc.falcon.parser.effect;

import com.uc.falcon.core.FalconContext;
import com.uc.falcon.graphics.ActionTriggerPair;
import com.uc.falcon.graphics.filter.IFilter;
import com.uc.falcon.sound.MusicFilter;

/**
 *  音乐滤镜解析结果类型
 */

public class MusicEffect extends BaseEffect {
    private String musicPath;
    private int loop;
    private ActionTriggerPair nodeTrigger;
    private String tag;
    private boolean bgMusic;

    public MusicEffect(FalconContext context, String sticker) {
        super(context, sticker, "music");
    }

    public MusicEffect setMusicPath(String path) {
        this.musicPath = path;
        return this;
    }

    public MusicEffect setLoop(int loop) {
        this.loop = loop;
        return this;
    }

    public MusicEffect setTag(String tag) {
        this.tag = tag;
        return this;
    }

    /**
     * Only 1 marks background music. Any other value leaves bgMusic false.
     */
    public MusicEffect setBgMusic(int isBgMusic) {
        this.bgMusic = isBgMusic == 1;
        return this;
    }

    public MusicEffect setNodeTrigger(ActionTriggerPair nodeTrigger) {
        this.nodeTrigger = nodeTrigger;
        return this;
    }

    /**
     * Tag and trigger are applied through the filter's chained setters after construction, and
     * either may be null. Loop is 0 if it was never set.
     */
    @Override
    public IFilter build() {
        return new MusicFilter(context, musicPath, loop, bgMusic).setTag(tag).setNodeTrigger(nodeTrigger);
    }

    /**
     * Category 65536 differs from the 1 that most effects return. getTriggerMask is left to
     * BaseEffect.
     */
    @Override
    public long getCategory() {
        return 65536L;
    }
}
