/*
 * Holds immutable GPU details for a report: a supportSurface flag and renderer, version and vendor
 * strings. They are set through GpuInfoBuilder and read only through toString, where an empty
 * builder gives supportSurface=false and 'null' strings.
 */
package com.garbeto.media.nier.report;

public class GpuInfo {
    private boolean supportSurface;
    private String renderer;
    private String version;
    private String vendor;

    /**
     * Copies the builder's fields, so later changes to the builder do not alter this object.
     */
    private GpuInfo(GpuInfoBuilder builder) {
        this.supportSurface = builder.supportSurface;
        this.renderer = builder.renderer;
        this.version = builder.version;
        this.vendor = builder.vendor;
    }

    public static GpuInfoBuilder newBuilder() {
        return new GpuInfoBuilder();
    }

    @Override
    public String toString() {
        return "{" +
                "supportSurface=" + supportSurface +
                ", renderer='" + renderer + '\'' +
                ", version='" + version + '\'' +
                ", vendor='" + vendor + '\'' +
                '}';
    }

    /**
     * Setters can be chained in any order, and each build creates a new GpuInfo from the current
     * values.
     */
    public static final class GpuInfoBuilder {
        private boolean supportSurface;
        private String renderer;
        private String version;
        private String vendor;

        private GpuInfoBuilder() {
        }

        public GpuInfoBuilder supportSurface(boolean supportSurface) {
            this.supportSurface = supportSurface;
            return this;
        }

        public GpuInfoBuilder renderer(String renderer) {
            this.renderer = renderer;
            return this;
        }

        public GpuInfoBuilder version(String version) {
            this.version = version;
            return this;
        }

        public GpuInfoBuilder vendor(String vendor) {
            this.vendor = vendor;
            return this;
        }

        public GpuInfo build() {
            return new GpuInfo(this);
        }
    }
}
