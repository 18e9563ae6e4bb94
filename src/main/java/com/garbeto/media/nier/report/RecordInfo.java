/*
 * Holds immutable recording settings for a report: music, filter and magic strings, a speed float
 * and a beauty flag. They are set through RecordInfoBuilder and read only through toString.
 */
package com.garbeto.media.nier.report;

public class RecordInfo {
    private String music;//音乐
    /**
     * Left unset on the builder, speed stays 0.0 and prints as speed=0.0.
     */
    private float speed;//速度
    private boolean beauty;//美颜
    private String filter;//滤镜
    private String magic;//魔法

    /**
     * Copies the builder's fields, so later changes to the builder do not alter this object.
     */
    private RecordInfo(RecordInfoBuilder builder) {
        this.music = builder.music;
        this.speed = builder.speed;
        this.beauty = builder.beauty;
        this.filter = builder.filter;
        this.magic = builder.magic;
    }

    public static RecordInfoBuilder newBuilder() {
        return new RecordInfoBuilder();
    }

    @Override
    public String toString() {
        return "{" +
                "music='" + music + '\'' +
                ", speed=" + speed +
                ", beauty=" + beauty +
                ", filter='" + filter + '\'' +
                ", magic='" + magic + '\'' +
                '}';
    }

    /**
     * Setters can be chained in any order, and each build creates a new RecordInfo from the
     * current values.
     */
    public static final class RecordInfoBuilder {
        private String music;
        private float speed;
        private boolean beauty;
        private String filter;
        private String magic;

        private RecordInfoBuilder() {
        }

        public RecordInfoBuilder music(String music) {
            this.music = music;
            return this;
        }

        public RecordInfoBuilder speed(float speed) {
            this.speed = speed;
            return this;
        }

        public RecordInfoBuilder beauty(boolean beauty) {
            this.beauty = beauty;
            return this;
        }

        public RecordInfoBuilder filter(String filter) {
            this.filter = filter;
            return this;
        }

        public RecordInfoBuilder magic(String magic) {
            this.magic = magic;
            return this;
        }

        public RecordInfo build() {
            return new RecordInfo(this);
        }
    }
}
