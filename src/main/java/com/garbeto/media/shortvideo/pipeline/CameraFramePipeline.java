/*
 * A process-wide singleton that links the camera renderer to the face effects. The renderer passes
 * each frame texture to transform, and the preview size and listener are stored here for the
 * effects side. The fields are volatile because one thread sets them and the GL thread reads them.
 * writeData only tracks whether the pipeline is running: the first call after construction or
 * after onStop fires onStart, and onStop clears that state and fires the listener's onStop.
 */
package com.garbeto.media.shortvideo.pipeline;

/**
 * The camera frame pipeline: the renderer passes each frame's texture through the transform
 * (the face effects) at the preview size; camera preview data arrives here too.
 */
public class CameraFramePipeline {
    public interface PipelineListener {
        void onStart();

        void onPause();

        void onStop();
    }

    /**
     * Turns a frame's texture into the texture to show.
     */
    public interface Transform {
        int apply(int texture);
    }

    private static final CameraFramePipeline instance = new CameraFramePipeline();

    private volatile PipelineListener listener;
    private volatile Transform transform;
    private volatile int previewWidth;
    private volatile int previewHeight;
    /**
     * True from the first writeData until the next onStop, so onStart fires once per run.
     */
    private volatile boolean started;

    public static CameraFramePipeline getInstance() {
        return instance;
    }

    public void setListener(PipelineListener listener) {
        this.listener = listener;
    }

    public void setTransform(Transform transform) {
        this.transform = transform;
    }

    /**
     * The preview size (width, height) frames are processed at.
     */
    public void setPreviewSize(int width, int height) {
        previewWidth = width;
        previewHeight = height;
    }

    public int getPreviewWidth() {
        return previewWidth;
    }

    public int getPreviewHeight() {
        return previewHeight;
    }

    public int transform(int texture) {
        // The volatile is read once, so the null check and the call see the same object; with no
        // transform the texture passes through unchanged.
        Transform current = transform;
        return current != null ? current.apply(texture) : texture;
    }

    /**
     * A camera preview frame (NV21); the first one after a stop starts the pipeline.
     */
    public synchronized void writeData(byte[] data, int width, int height, boolean back) {
        // The frame's bytes, size and facing are not used; only the change from stopped to started
        // matters.
        if (!started) {
            started = true;
            PipelineListener current = listener;
            if (current != null) {
                current.onStart();
            }
        }
    }

    /**
     * The render surface went away: GL resources of the effects must go.
     */
    public void onStop() {
        // Cleared before notifying, so the next writeData starts the pipeline again.
        started = false;
        PipelineListener current = listener;
        if (current != null) {
            current.onStop();
        }
    }
}
