/*
 * Holds a paster pack's config as parsed fields and copies them onto a PasterDescriptor through
 * applyTo.
 */
package com.ali.android.record.bean;

import java.util.List;

/**
 * The config of a paster pack: its frames, their timing, and where the paster sits in the 640×640
 * model space.
 */
public class DynamicImage {
    public String name;
    public float width;
    public float height;
    public float x;
    public float y;
    public float rotation;
    public long start;
    public long end;
    public long duration;
    public int count;
    public int frameDur;
    public int kernelFrame;
    public List<Object> timeArry;
    public List<Object> frameArry;

    /**
     * Copies every field across; the two lists are assigned by reference, so later edits to either
     * list show in both objects.
     */
    public void applyTo(PasterDescriptor descriptor) {
        descriptor.name = name;
        descriptor.width = width;
        descriptor.height = height;
        descriptor.x = x;
        descriptor.y = y;
        descriptor.rotation = rotation;
        descriptor.start = start;
        descriptor.end = end;
        descriptor.duration = duration;
        descriptor.count = count;
        descriptor.frameDur = frameDur;
        descriptor.kernelFrame = kernelFrame;
        descriptor.timeArry = timeArry;
        descriptor.frameArry = frameArry;
    }
}
