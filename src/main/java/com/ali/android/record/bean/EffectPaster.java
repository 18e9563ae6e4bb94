/*
 * Holds a placed sticker's position, size, rotation, timing and frame data; path is fixed at
 * construction while the rest are public fields.
 */
package com.ali.android.record.bean;

import java.util.List;

/**
 * A sticker on the edit screen, in screen pixels; its frames are read from the directory at path.
 */
public class EffectPaster {
    public String id;
    public String name;
    public int x;
    public int y;
    public int width;
    public int height;
    public float rotation;
    public int sticker_type;
    public int count;
    public int frameDur;
    public int kernelFrame;
    public int pos;
    public long timeStamp;
    public long start;
    public long end;
    public long duration;
    public List<Object> timeArry;
    public List<Object> frameArry;
    /**
     * Final, so a paster always reads its frames from the directory it was created with.
     */
    private final String path;

    public EffectPaster(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
