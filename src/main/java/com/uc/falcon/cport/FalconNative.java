/*
 * Declares the JNI entry points of libfalcon and loads that library on demand. Most methods take
 * the long handle from createInstance to select a native instance; glInit, glProcess and glDestroy
 * also have overloads without a handle. FalconInstance calls the variants that take a handle and
 * only does so after loadLibrary succeeds.
 */
package com.uc.falcon.cport;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.File;

public class FalconNative {

    public FalconNative() {

    }

    /**
     * Checks that libfalcon.so is present in the app's native library directory before calling
     * System.loadLibrary, so a missing file gives false instead of an UnsatisfiedLinkError. The
     * name "falcon" resolves to that same libfalcon.so.
     */
    public static boolean loadLibrary(Context context) {
        String path = context.getApplicationInfo().nativeLibraryDir + "/libfalcon.so";
        File so = new File(path);
        Log.d(TAG, " " + so.getAbsolutePath() + " exists=" + so.exists());
        if (so.exists()) {
            System.loadLibrary("falcon");
            return true;
        }
        return false;
    }

    private static final String TAG = "FalconNative";
    /**
     * Returns the handle that every per-instance method below expects as nativeId.
     */
    public static native long createInstance();

    public static native int initSDK(AssetManager mManager);

    public static native int unInitSDK();

    public static native int init(long nativeId);

    public static native int init(AssetManager mgr, String path);

    public static native int glInit();

    public static native int glInit(long nativeId);

    public static native int glProcess(int texid, int width, int height);

    public static native int glProcess(long nativeId, int texid, int height, int format);

    public static native int process(long nativeId, String path,int texid, int height, int format);

    public static native void glDestroy();

    public static native int glDestroy(long nativeId);

    public static native int setEffect(long nativeId, String path);

    public static native int release(long nativeId);

    public static native void setPose(long nativeId, int type, float x, float y, float tx, float ty, float rx, float ry);

    public static native void setPose(long nativeId, int type, float[] mat);

    public static native void setParticleParams(long nativeId, int type, int ptc, double range);

    public static native void startSystem(long nativeId);

    public static native void stopSystem(long nativeId);

    public static native void setParticleMat(long nativeId, float[] mat);

}
