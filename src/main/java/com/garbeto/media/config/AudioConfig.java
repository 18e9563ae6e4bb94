/*
 * Holds audio encoding settings that cannot change once built, made through a fluent Builder. Each
 * setter writes one builder field and returns the builder for chaining. build copies every field
 * into a new AudioConfig, and any field that was not set keeps its builder default.
 */
package com.garbeto.media.config;

import android.media.AudioFormat;

public final class AudioConfig {
    public final int sampleRate;
    public final int channelCount;
    public final int bitDepth;
    public final int profile;
    public final int bitRate;
    public final int encoding;

    /**
     * The int values are copied, so later changes to the builder do not reach this instance.
     */
    private AudioConfig(Builder builder) {
        sampleRate = builder.sampleRate;
        channelCount = builder.channelCount;
        bitDepth = builder.bitDepth;
        profile = builder.profile;
        bitRate = builder.bitRate;
        encoding = builder.encoding;
    }

    public static class Builder {
        private int sampleRate = 44100;
        private int channelCount = 2;
        private int bitDepth = 16;
        private int profile = 1;
        private int bitRate = 128;
        /**
         * The default is the Android PCM 16-bit encoding constant.
         */
        private int encoding = AudioFormat.ENCODING_PCM_16BIT;

        public static Builder create() {
            return new Builder();
        }

        /**
         * Kept in bitDepth, which createAacFormat reads as the channel mask.
         */
        public Builder setChannelConfig(int channelConfig) {
            this.bitDepth = channelConfig;
            return this;
        }

        public Builder setEncoding(int encoding) {
            this.encoding = encoding;
            return this;
        }

        public Builder setSampleRate(int sampleRate) {
            this.sampleRate = sampleRate;
            return this;
        }

        /**
         * This setter writes the same field as setChannelConfig, so whichever of the two runs last
         * before build sets the value.
         */
        public Builder setBitDepth(int bitDepth) {
            this.bitDepth = bitDepth;
            return this;
        }

        public Builder setBitRate(int bitRate) {
            this.bitRate = bitRate;
            return this;
        }

        public AudioConfig build() {
            return new AudioConfig(this);
        }
    }
}
