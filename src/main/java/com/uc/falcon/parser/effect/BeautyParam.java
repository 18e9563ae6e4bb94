/*
 * Mutable public settings with no logic. Every field starts at false or 0 except blurCount, which
 * starts at 2, meaning both directions.
 */
package com.uc.falcon.parser.effect;

/**
 * Beauty settings read by the beauty filters every frame; everything is off until set.
 */
public class BeautyParam {
    public boolean enableBeauty;
    /**
     * Opacity of the blurred skin mixed over the frame, 0..1.
     */
    public float buff;
    /**
     * 1 blurs horizontally, 2 also vertically; 0 turns the blur off.
     */
    public int blurCount = 2;
    public boolean enableLookup;
    public float vivid;
    public float bright;
    public boolean enableSlimFace;
    public float slimFace;
}
