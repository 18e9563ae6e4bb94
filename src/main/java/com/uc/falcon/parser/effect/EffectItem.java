package com.uc.falcon.parser.effect;

/**
 * Plain data handed unchanged to FaceMagicFilter through FaceMagicExEffect.setItems.
 */
public class EffectItem {
    public String path;
    public int frameIndex;
    public int pointIndex;
    public int pointCount;
    public float offsetX;
    public float offsetY;
}
