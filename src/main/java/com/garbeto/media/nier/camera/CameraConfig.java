/*
 * Preview width, height, focal length and frame rate, assembled only through the builder because
 * the constructor is private. build() copies the builder's current values, so one builder can
 * produce several configs, and later setter calls don't change configs already built.
 */
package com.garbeto.media.nier.camera;

public class CameraConfig {

    private int previewWidth;
    private int previewHeight;
    private float focalLength;
    private int fps;

    private CameraConfig(CameraConfigBuilder builder) {
        this.previewWidth = builder.previewWidth;
        this.previewHeight = builder.previewHeight;
        this.focalLength = builder.focalLength;
        this.fps = builder.fps;
    }

    public static CameraConfigBuilder builder() {
        return new CameraConfigBuilder();
    }

    /**
     * Each setter returns the builder for chaining and stores the value unchecked; fields never
     * set stay 0, or 0.0 for focal length.
     */
    public static final class CameraConfigBuilder {
        private int previewWidth;
        private int previewHeight;
        private float focalLength;
        private int fps;

        private CameraConfigBuilder() {
        }

        public CameraConfigBuilder setPreviewWidth(int previewWidth) {
            this.previewWidth = previewWidth;
            return this;
        }

        public CameraConfigBuilder setPreviewHeight(int previewHeight) {
            this.previewHeight = previewHeight;
            return this;
        }

        public CameraConfigBuilder setFocalLength(float focalLength) {
            this.focalLength = focalLength;
            return this;
        }

        public CameraConfigBuilder setFps(int fps) {
            this.fps = fps;
            return this;
        }

        public CameraConfig build() {
            return new CameraConfig(this);
        }
    }
}
