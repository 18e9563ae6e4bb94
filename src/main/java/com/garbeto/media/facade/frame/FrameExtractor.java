/*
 * Each run reads the video's duration once and spaces frame times evenly across it. It then
 * decodes every wanted index at the nearest sync frame, scales the frame when a size is set, and
 * hands it to the listener. start() launches a new thread on every call and records it in thread.
 * A run continues only while it is that recorded thread and cancelled is false, so a later start()
 * or a cancel() ends earlier runs after their current frame.
 */
package com.garbeto.media.facade.frame;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.util.Pair;

import java.util.List;

/**
 * Takes count thumbnails spread evenly over a video (frame i at i/count of its length), only
 * those whose index falls in the ranges, scaled to the size, on a thread of its own.
 */
public class FrameExtractor {
    private final String path;
    private int count = 1;
    private List<Pair<Integer, Integer>> ranges;
    private int width;
    private int height;
    private FrameExtractListener listener;
    private volatile boolean cancelled;
    /**
     * Holds the latest run's thread; older threads compare themselves with it and stop once it has
     * moved on.
     */
    private volatile Thread thread;

    FrameExtractor(String path) {
        this.path = path;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * Inclusive index ranges; all indexes when none.
     */
    public void setRange(List<Pair<Integer, Integer>> ranges) {
        this.ranges = ranges;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setListener(FrameExtractListener listener) {
        this.listener = listener;
    }

    /**
     * Ranges are inclusive at both ends: with ranges (0,2) and (5,5), indexes 0, 1, 2 and 5 are
     * wanted and 3 is not.
     */
    boolean isWanted(int index) {
        if (ranges == null || ranges.isEmpty()) {
            return true;
        }
        for (Pair<Integer, Integer> range : ranges) {
            if (index >= range.first && index <= range.second) {
                return true;
            }
        }
        return false;
    }

    /**
     * Multiplies before dividing to keep precision: 10,000,000 us, index 1 of 4, gives 2,500,000
     * us. A count of zero or less yields 0 instead of dividing by zero.
     */
    static long frameTimeUs(long durationUs, int index, int count) {
        return count <= 0 ? 0 : durationUs * index / count;
    }

    public void start() {
        // Resets cancellation, so an extractor cancelled earlier can run again.
        cancelled = false;
        thread = new Thread(this::extract, "FrameExtractor");
        thread.start();
    }

    private void extract() {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // The metadata duration is in milliseconds; when it is missing, every frame is taken
            // at time 0.
            long durationUs = duration == null ? 0 : Long.parseLong(duration) * 1000;
            for (int i = 0; i < count && !cancelled && thread == Thread.currentThread(); i++) {
                if (!isWanted(i)) {
                    continue;
                }
                long timeUs = frameTimeUs(durationUs, i, count);
                Bitmap frame = retriever.getFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                if (frame == null) {
                    continue;
                }
                if (width > 0 && height > 0 && (frame.getWidth() != width || frame.getHeight() != height)) {
                    Bitmap scaled = Bitmap.createScaledBitmap(frame, width, height, true);
                    // The unscaled frame is recycled only when a new bitmap was made, so the
                    // bitmap handed on is never a recycled one.
                    if (scaled != frame) {
                        frame.recycle();
                    }
                    frame = scaled;
                }
                // Checked again after the slow decode, so a cancel that arrived in the meantime
                // drops this frame.
                if (!cancelled && thread == Thread.currentThread() && listener != null) {
                    listener.onFrame(frame, timeUs, i);
                }
            }
        } catch (RuntimeException e) {
            // Only the current, uncancelled run reports a failure.
            if (!cancelled && thread == Thread.currentThread() && listener != null) {
                listener.onFail();
            }
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
                // already released
            }
        }
    }

    /**
     * Stops after the frame being taken; no more frames are delivered.
     */
    public void cancel() {
        cancelled = true;
    }

    public void stop() {
        cancel();
    }

    public void release() {
        cancel();
        // With the listener cleared, a run that is still finishing delivers nothing more.
        listener = null;
    }
}
