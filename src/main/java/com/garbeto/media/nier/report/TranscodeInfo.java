/*
 * Holds a transcode summary for a report: a size string and bps and fps ints, set through
 * TranscodeInfoBuilder and read only through toString. An empty builder prints size='null', bps=0,
 * fps=0.
 */
package com.garbeto.media.nier.report;

public class TranscodeInfo {

    private String size;
    private int bps;
    private int fps;

    private TranscodeInfo(TranscodeInfoBuilder builder) {
        this.size = builder.size;
        this.bps = builder.bps;
        this.fps = builder.fps;
    }

    public static TranscodeInfoBuilder newBuilder() {
        return new TranscodeInfoBuilder();
    }

    @Override
    public String toString() {
        return "{" +
                "size='" + size + '\'' +
                ", bps=" + bps +
                ", fps=" + fps +
                '}';
    }

    /**
     * Each build creates a new TranscodeInfo from the values set so far, and setters can be
     * chained in any order.
     */
    public static final class TranscodeInfoBuilder {
        private String size;
        private int bps;
        private int fps;

        private TranscodeInfoBuilder() {
        }

        public TranscodeInfoBuilder size(String size) {
            this.size = size;
            return this;
        }

        public TranscodeInfoBuilder bps(int bps) {
            this.bps = bps;
            return this;
        }

        public TranscodeInfoBuilder fps(int fps) {
            this.fps = fps;
            return this;
        }

        public TranscodeInfo build() {
            return new TranscodeInfo(this);
        }
    }
}
