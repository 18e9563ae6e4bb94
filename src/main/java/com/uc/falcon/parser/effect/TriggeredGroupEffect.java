/*
 * Top-level scene: a GroupEffect with scene metadata and a list of TriggerBinding entries. Its
 * trigger mask merges the children, the node trigger and the bindings and is cached after the
 * first call, while its flags are read from the ORed category of its children. Building always
 * yields a plain FilterGroup, and dispose walks the children.
 */
package com.uc.falcon.parser.effect;

import com.uc.falcon.core.FalconContext;
import com.uc.falcon.graphics.FilterGroup;

import java.util.ArrayList;

public class TriggeredGroupEffect extends GroupEffect {
    public String title;
    public String hintIcon;
    private String sceneId;
    private int version;
    private String formatVersion;
    private String sceneName;
    private String author;
    private ArrayList<TriggerBinding> triggers;
    private long cachedTriggerMask = -1;

    public TriggeredGroupEffect(FalconContext context, String sceneId, int version, String formatVersion, String sceneName,
            String author) {
        super(context, sceneName);
        this.sceneId = sceneId;
        this.version = version;
        this.formatVersion = formatVersion;
        this.sceneName = sceneName;
        this.author = author;
    }

    public void addTrigger(TriggerBinding e) {
        if (triggers == null) {
            triggers = new ArrayList<>();
        }
        triggers.add(e);
    }

    public boolean hasPrimaryFlag() {
        return (this.getCategory() & 0x10000L) == 0x10000L;
    }

    public boolean hasSecondaryFlag() {
        return (this.getCategory() & 0x40000L) == 0x40000L;
    }

    @Override
    public long getTriggerMask() {
        // -1 marks the mask as not yet computed; children or triggers added after the first call
        // are not reflected.
        if (cachedTriggerMask == -1) {
            cachedTriggerMask = super.getTriggerMask();
            if (triggers != null) {
                for (TriggerBinding trigger : triggers) {
                    cachedTriggerMask = (cachedTriggerMask | trigger.getActionCode());
                }
            }
            // any action bit in the low byte also requires bit 0
            if ((cachedTriggerMask & 0xFFL) > 0) {
                // Example: bindings giving 0x04 make the mask 0x05.
                cachedTriggerMask = (cachedTriggerMask | 1L);
            }
        }
        return cachedTriggerMask;
    }

    @Override
    protected FilterGroup createFilter() {
        // This replaces the parent's version, so the node trigger and corners are not applied to
        // the built group.
        return new FilterGroup(context);
    }

    public TriggerBinding getTrigger(int index) {
        return triggers.get(index);
    }

    public int getTriggerCount() {
        return triggers == null ? 0 : triggers.size();
    }

    public String getSceneId() {
        return sceneId;
    }

    @Override
    public void dispose() {
        // The loop is bounded by getChildCount, so a scene with no children disposes nothing.
        for (int i = 0; i < getChildCount(); ++i) {
            getChild(i).dispose();
        }
    }
}
