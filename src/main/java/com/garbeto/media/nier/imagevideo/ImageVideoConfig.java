/*
 * Settings for ImageVideoEncoder, built through a fluent Builder whose defaults stand for any
 * value not set. The public final fields are read directly by the encoder. The constructor stores
 * the same list object that was passed to setImagePaths, so later changes to that list show
 * through the config.
 */
package com.garbeto.media.nier.imagevideo;

import java.util.ArrayList;
import java.util.List;

/**
 * A slideshow to encode: images shown one after another, each for duration ms.
 */
public class ImageVideoConfig {
    public final int width;
    public final int height;
    public final int bitRate;
    /**
     * Milliseconds per image; the default 1500 gives 1500 * 15 / 1000 = 22 frames at the encoder's
     * 15 fps.
     */
    public final int duration;
    public final List<String> imagePaths;
    public final String outputPath;

    private ImageVideoConfig(Builder builder) {
        width = builder.width;
        height = builder.height;
        bitRate = builder.bitRate;
        duration = builder.duration;
        imagePaths = builder.imagePaths;
        outputPath = builder.outputPath;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        /**
         * Width and height pass through MediaUtils.alignTo16 before encoding.
         */
        private int width = 720;
        private int height = 720;
        /**
         * Below 100000, so CodecFactory reads it as kbit/s: 3000 becomes 3,000,000 bit/s.
         */
        private int bitRate = 3000;
        private int duration = 1500;
        private List<String> imagePaths = new ArrayList<>();
        /**
         * Stays null unless set, in which case execute() refuses to start.
         */
        private String outputPath;

        public Builder setWidth(int width) {
            this.width = width;
            return this;
        }

        public Builder setHeight(int height) {
            this.height = height;
            return this;
        }

        public Builder setBitRate(int bitRate) {
            this.bitRate = bitRate;
            return this;
        }

        public Builder setDuration(int duration) {
            this.duration = duration;
            return this;
        }

        public Builder setImagePaths(List<String> imagePaths) {
            this.imagePaths = imagePaths;
            return this;
        }

        public Builder setOutputPath(String outputPath) {
            this.outputPath = outputPath;
            return this;
        }

        public ImageVideoConfig build() {
            return new ImageVideoConfig(this);
        }
    }
}
