/*
 * The setters configure one export run, which start() begins; frames and any failure come back
 * through the FrameCallback.
 */
package com.garbeto.media.nier.bean.export;

import com.garbeto.media.nier.bean.core.RenderTask;

import java.util.List;

/**
 * Exports frames of a video, with stickers and filters drawn in, as bitmaps.
 */
public interface Exporter {
    void setSource(String path);

    /**
     * Where each frame is saved; one path per frame, or null.
     */
    void setFrameFiles(List<String> paths);

    /**
     * How many frames, spread from the timestamp to the end.
     */
    void setMode(int frameCount);

    /**
     * The start time, in microseconds.
     */
    void setTimestamp(long timeUs);

    void setTasks(List<RenderTask> tasks);

    void setCallback(FrameCallback callback);

    void start();
}
