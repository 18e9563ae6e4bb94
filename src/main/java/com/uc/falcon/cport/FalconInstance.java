/*
 * Forwards each call on one native Falcon instance to FalconNative, but only after the shared
 * library has loaded. initSDK must run first: it loads the library and records success in a static
 * flag shared by every instance. Until then, methods return -1, pass their input back or do
 * nothing. The constructor calls FalconNative.createInstance without that check, so the library
 * must already be loaded when an instance is built.
 */
package com.uc.falcon.cport;

import android.content.Context;

/**
 * FalconNative 没有复杂逻辑，只是接口调用
 * FalconInstance 只在 so 加载成功后才转发调用
 * 另外，FalconInstance没有做用户的防御性判断，如监管一些参数传递
 */

public class FalconInstance {

    /***
     * 当前实例
     */
    private long nativeId;

    public FalconInstance() {
        nativeId = FalconNative.createInstance();
    }

    /**
     * Static, so one successful initSDK enables all instances; unInitSDK does not reset it.
     */
    private static boolean isSoLoadSuccessed = false;


    public static int initSDK(Context context) {

        // If libfalcon.so is absent from the app's native library directory, this returns -1
        // without calling the native initSDK.
        isSoLoadSuccessed = FalconNative.loadLibrary(context);
        if (isSoLoadSuccessed) {

            return FalconNative.initSDK(context.getAssets());

        }

        return -1;
    }

    public static int unInitSDK() {
        int hr = -1;
        if (isSoLoadSuccessed)
            hr = FalconNative.unInitSDK();
        return hr;
    }

    public int init() {
        int hr = -1;
        if (isSoLoadSuccessed)
            hr = FalconNative.init(nativeId);
        return hr;
    }


    public int process(String path,int width, int height, int format) {
        if(isSoLoadSuccessed){
            // Reuses width to hold the native result. If the library never loaded, the width
            // passed in is returned unchanged.
            width = FalconNative.process(nativeId,path, width,height, format);
        }
        return width;
    }

    public int glInit() {
        int hr = -1;
        if (isSoLoadSuccessed)
            hr = FalconNative.glInit(nativeId);

        return hr;
    }

    public int glProcess(int texId, int width, int height) {
        if (isSoLoadSuccessed) {
            // Likewise, texId comes back unchanged when the library is not loaded, so callers get
            // their input texture back.
            texId = FalconNative.glProcess(nativeId, texId, width, height);
        }
        return texId;
    }


    public int glDestroy() {
        int hr = -1;
        if (isSoLoadSuccessed)
            hr = FalconNative.glDestroy(nativeId);
        return hr;
    }

    public int setEffect(String path) {
        int hr = -1;
        if (isSoLoadSuccessed)
            hr = FalconNative.setEffect(nativeId, path);
        return hr;
    }

    public int release() {
        int hr = -1;
        if (isSoLoadSuccessed)
            hr = FalconNative.release(nativeId);
        return hr;
    }

    public void setPose(int type, float x, float y, float tx, float ty, float rx, float ry) {
        if (isSoLoadSuccessed)
            FalconNative.setPose(nativeId, type, x, y, tx, ty, rx, ry);
    }

    public void setPose(int type, float[] mat) {
        if (isSoLoadSuccessed)
            FalconNative.setPose(nativeId, type, mat);
    }

    public void setParticleParams(int type, int ptc, double range) {
        if (isSoLoadSuccessed)
            FalconNative.setParticleParams(nativeId, type, ptc, range);
    }

    public void startSystem() {
        if (isSoLoadSuccessed)
            FalconNative.startSystem(nativeId);
    }

    public void stopSystem() {
        if (isSoLoadSuccessed)
            FalconNative.stopSystem(nativeId);
    }

    public void setParticleMat(float[] mat) {
        if (isSoLoadSuccessed)
            FalconNative.setParticleMat(nativeId, mat);
    }


}
