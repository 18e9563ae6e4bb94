/*
 * Lombok's @Builder generates the builder, and with only getters a built task is read but never
 * changed.
 */
package com.garbeto.media.nier.bean.core;

import com.garbeto.media.nier.bean.effect.Sticker;

import lombok.Builder;

/**
 * One sticker or filter drawn over the video: type 1 an image sticker, 2 an animated sticker
 * (frame sequence), 3 a colour filter; start and end time bound when it shows.
 */
@Builder
public class RenderTask {
    private int type;
    private Sticker sticker;
    /**
     * Both are in milliseconds. Render and export code compare them with the frame time divided by
     * 1000, and treat an end of 0 or less as always showing.
     */
    private long startTime;
    private long endTime;

    public int getType() {
        return type;
    }

    public Sticker getStickerInfo() {
        return sticker;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }
}
