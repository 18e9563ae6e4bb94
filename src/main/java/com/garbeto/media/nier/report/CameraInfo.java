/*
 * Holds immutable camera details for a report: fps, preview and supportPreview strings, a facing
 * flag and a flash int. They are set through CameraInfoBuilder and read only through toString.
 */
package com.garbeto.media.nier.report;

public class CameraInfo {
    private String fps;
    private boolean facing;
    private String preview;
    private int flash;
    private String supportPreview;

    @Override
    public String toString() {
        // The string fields are quoted and facing and flash are not. An empty builder yields
        // fps='null', facing=false, flash=0.
        return "{" +
                "fps='" + fps + '\'' +
                ", facing=" + facing +
                ", preview='" + preview + '\'' +
                ", flash=" + flash +
                ", supportPreview='" + supportPreview + '\'' +
                '}';
    }

    /**
     * Copies the builder's fields, so later changes to the builder do not alter this object.
     */
    private CameraInfo(CameraInfoBuilder builder) {
        this.fps = builder.fps;
        this.facing = builder.facing;
        this.preview = builder.preview;
        this.flash = builder.flash;
        this.supportPreview = builder.supportPreview;
    }

    public static CameraInfoBuilder newBuilder() {
        return new CameraInfoBuilder();
    }

    /**
     * Setters can be chained in any order, and each build creates a new CameraInfo from the
     * current values.
     */
    public static final class CameraInfoBuilder {
        private String fps;
        private boolean facing;
        private String preview;
        private int flash;
        private String supportPreview;

        private CameraInfoBuilder() {
        }

        public CameraInfoBuilder fps(String fps) {
            this.fps = fps;
            return this;
        }

        public CameraInfoBuilder facing(boolean facing) {
            this.facing = facing;
            return this;
        }

        public CameraInfoBuilder preview(String preview) {
            this.preview = preview;
            return this;
        }

        public CameraInfoBuilder flash(int flash) {
            this.flash = flash;
            return this;
        }

        public CameraInfoBuilder supportPreview(String supportPreview) {
            this.supportPreview = supportPreview;
            return this;
        }

        public CameraInfo build() {
            return new CameraInfo(this);
        }
    }
}
