/*
 * Declares the Java side of a native image detector whose methods are all implemented in the
 * air_jni library. The private handle field is read or written by no Java method here, so only
 * native code uses it. Detection calls take raw image bytes with format, timestamp, size and
 * rotation.
 */
package com.uc.air;

import android.content.res.AssetManager;

import com.uc.air.model.AirHumanAction;
import com.uc.falcon.base.model.DetectResult;

public class AirImageDetectorNative {

	private long nativeImageDetectorHandle;
	
	public native void _nativeInitialize();
	
	public native void destroyInstance();
	
	public native int addModelFromAssetFile(String szModelName, AssetManager assetManager, int detectType);
	
	public native int removeModelByConfig(int detectType);
	
	public native int createInstanceFromAssetFile(String szModelName, AssetManager assetManager, int detectType);

	public native void reset();
	
	public native String getParam(String key);
	
	public native int setParam(String key, String val);
	
	public native AirHumanAction humanActionDetect(byte[] imageData, int imageFormat, long frameTimeStamp, int imageWidth, int imageHeight, int imageRotate);
	
	public native DetectResult falconDetect(byte[] imageData, int imageFormat, long frameTimeStamp, int imageWidth, int imageHeight, int imageRotate);

	static {
		// Runs once when the class is initialized; if the library is missing, loadLibrary throws
		// UnsatisfiedLinkError and the class fails to load.
		System.loadLibrary("air_jni");
	}
}
