/*
 * Java wrapper around one native particle system identified by a long handle. initWithFile creates
 * the system, and the per-frame calls forward to native code only while the handle is nonzero.
 * release frees the system and clears the handle, so the same object can be initialized again.
 */
package com.uc.falcon.cport;

import com.uc.falcon.Falcon;

/**
 * 2D particle system run by libfalcon. Without the library no system is created and every call
 * does nothing.
 */
public class ParticleSystem {
    private static native long createInstance(String path);
    private static native void start(long id);
    private static native void stop(long id);
    private static native void update(long id, float seconds);
    private static native void setSourcePosition(long id, float x, float y);
    private static native void setMatrix(long id, float[] matrix);
    private static native void process(long id, int width, int height);
    private static native void dispose(long id);

    /**
     * 0 means no native system.
     */
    private long nativeId = 0;

    public ParticleSystem() {
        Falcon.doInitSDK();
    }

    public void initWithFile(String path) {
        // Frees any system left from an earlier call first, so calling initWithFile twice does not
        // keep two native systems.
        if (nativeId != 0) {
            dispose(nativeId);
            nativeId = 0;
        }
        try {
            nativeId = createInstance(path);
        } catch (UnsatisfiedLinkError e) {
            Falcon.log(4, "particle", "libfalcon not loaded");
        }
    }

    public void start() {
        if (nativeId != 0) {
            start(nativeId);
        }
    }

    public void stop() {
        if (nativeId != 0) {
            stop(nativeId);
        }
    }

    public void update(float seconds) {
        if (nativeId != 0) {
            update(nativeId, seconds);
        }
    }

    public void setSourcePosition(float x, float y) {
        if (nativeId != 0) {
            setSourcePosition(nativeId, x, y);
        }
    }

    public void setMatrix(float[] matrix) {
        if (nativeId != 0) {
            setMatrix(nativeId, matrix);
        }
    }

    public void process(int width, int height) {
        if (nativeId != 0) {
            process(nativeId, width, height);
        }
    }

    public void release() {
        if (nativeId != 0) {
            dispose(nativeId);
            // Clearing the handle makes a second release do nothing.
            nativeId = 0;
        }
    }
}
