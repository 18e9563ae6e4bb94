/*
 * Public fields with no logic. scale starts at 1, while the path, landmark index, offsets, texture
 * size and texture start at zero or null.
 */
package com.uc.falcon.parser.effect;

import com.uc.falcon.graphics.texture.ITexture;

/**
 * A sticker drawn at a face landmark.
 */
public class MaterialItem {
    public String path;
    public int pointIndex;
    public float offsetX;
    public float offsetY;
    public float scale = 1;
    public int texWidth;
    public int texHeight;
    public ITexture texture;
}
