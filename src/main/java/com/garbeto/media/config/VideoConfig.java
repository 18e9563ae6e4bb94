/*
 * Holds video encoding settings that cannot change once built. The nested Builder starts from
 * fixed defaults: 960x540, bit rate 3000, frame rate 30 and key frame interval 1. Each setter
 * changes one field and returns the builder, and build copies the fields into a new VideoConfig.
 */
package com.garbeto.media.config;

public final class VideoConfig {
    public final int width;
    public final int height;
    public final int bitRate;
    public final int frameRate;
    public final int keyFrameInterval;

    /**
     * The int values are copied, so a builder reused after build does not affect this instance.
     */
    private VideoConfig(Builder builder) {
        width = builder.width;
        height = builder.height;
        bitRate = builder.bitRate;
        frameRate = builder.frameRate;
        keyFrameInterval = builder.keyFrameInterval;
    }

    /**
     * Gives a config holding every builder default.
     */
    public static VideoConfig createDefault() {
        return new Builder().build();
    }

    public static class Builder {
        private int width = 960;
        private int height = 540;
        private int bitRate = 3000;
        private int frameRate = 30;
        private int keyFrameInterval = 1;

        public Builder setSize(int width, int height) {
            this.height = height;
            this.width = width;
            return this;
        }

        public Builder setBitRate(int bitRate) {
            this.bitRate = bitRate;
            return this;
        }

        public Builder setFrameRate(int frameRate) {
            this.frameRate = frameRate;
            return this;
        }

        public Builder setKeyFrameInterval(int keyFrameInterval) {
            this.keyFrameInterval = keyFrameInterval;
            return this;
        }

        public VideoConfig build() {
            return new VideoConfig(this);
        }
    }
}
