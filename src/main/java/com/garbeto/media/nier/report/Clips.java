/*
 * Holds a report's clip summary: a count as a long and durations as one string. It is set through
 * ClipsBuilder and read only through toString, where an empty builder gives number=0,
 * durations='null'.
 */
package com.garbeto.media.nier.report;

import java.io.Serializable;

public class Clips implements Serializable {
    private long number;//段数
    private String durations;//时长

    private Clips(ClipsBuilder builder) {
        this.number = builder.number;
        this.durations = builder.durations;
    }

    public static ClipsBuilder newBuilder() {
        return new ClipsBuilder();
    }


    @Override
    public String toString() {
        return "{" +
                "number=" + number +
                ", durations='" + durations + '\'' +
                '}';
    }

    /**
     * Each build creates a new Clips from the values set so far.
     */
    public static final class ClipsBuilder {
        private long number;
        private String durations;

        private ClipsBuilder() {
        }

        public ClipsBuilder number(long number) {
            this.number = number;
            return this;
        }

        public ClipsBuilder durations(String durations) {
            this.durations = durations;
            return this;
        }

        public Clips build() {
            return new Clips(this);
        }
    }
}
