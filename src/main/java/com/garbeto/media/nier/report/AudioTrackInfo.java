/*
 * Holds an audio track's sample rate, channel and bitrate as ints, set through the builder from
 * builder() or through setters after construction. Fields left unset on the builder stay 0.
 */
package com.garbeto.media.nier.report;

import java.beans.ConstructorProperties;

public class AudioTrackInfo {
    private int sampleRate;
    private int channel;
    private int bitrate;

    public static AudioTrackInfoBuilder builder() {
        return new AudioTrackInfoBuilder();
    }

    public int getSampleRate() {
        return this.sampleRate;
    }

    public int getChannel() {
        return this.channel;
    }

    public int getBitrate() {
        return this.bitrate;
    }

    /**
     * Values can be set in any order, and each build creates a new AudioTrackInfo from the current
     * values, so one builder can make several objects.
     */
    public static class AudioTrackInfoBuilder {
        private int sampleRate;
        private int channel;
        private int bitrate;

        AudioTrackInfoBuilder() {
        }

        public AudioTrackInfoBuilder bitrate(int bitrate) {
            this.bitrate = bitrate;
            return this;
        }

        public AudioTrackInfo build() {
            return new AudioTrackInfo(this.sampleRate, this.channel, this.bitrate);
        }

        public AudioTrackInfoBuilder channel(int channel) {
            this.channel = channel;
            return this;
        }

        public AudioTrackInfoBuilder sampleRate(int sampleRate) {
            this.sampleRate = sampleRate;
            return this;
        }

        @Override
        public String toString() {
            // Describes the builder's pending values, not a built AudioTrackInfo.
            return "AudioTrackInfo.AudioTrackInfoBuilder(sampleRate=" + this.sampleRate + ", channel=" + this.channel + ", bitrate=" + this.bitrate + ")";
        }
    }

    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    /**
     * The names listed here must follow the parameter order, so any reordering has to change both
     * together.
     */
    @ConstructorProperties({"sampleRate", "channel", "bitrate"})
    AudioTrackInfo(int sampleRate, int channel, int bitrate) {
        this.sampleRate = sampleRate;
        this.channel = channel;
        this.bitrate = bitrate;
    }
}
