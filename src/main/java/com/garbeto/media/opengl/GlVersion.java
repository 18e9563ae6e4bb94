/*
 * Process-wide holder of the GLES client version, 2 until setVersion is called; the field is
 * volatile, so a value set on one thread is seen by readers on other threads.
 */
package com.garbeto.media.opengl;

/**
 * The GLES client version the render views created their context with.
 */
public class GlVersion {
    private static final GlVersion instance = new GlVersion();
    private volatile int version = 2;

    public static GlVersion getInstance() {
        return instance;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public int getVersion() {
        return version;
    }
}
