/*
 * Keeps a lazily created singleton that gates calls into the native air library with a small state
 * machine. Models are added first, and each type is recorded as a bit in modelAddedFlags. A
 * successful config then marks the bridge Initialized, and only after that does detect reach
 * native code.
 */
package com.uc.air.bridge;

import android.content.res.AssetManager;

import com.uc.air.model.AirResult;

public class AirBridge {	
	
	private static AirBridge mInstance;

	static {
		System.loadLibrary("air");
	}
	
	public static final int ImageFormatRGB = 1;
	public static final int ImageFormatBGR = 2;
	public static final int ImageFormatRGBA = 8;
	
	public static final int Config_MultiThread = 1;
	
	public static final int Model_Segment = 1; 
	public static final int Model_Body = 8;
	public static final int Model_Face = 2;
	public static final int Model_Hand = 4;
	
	enum InitStatus {
		Uninitialized,
		ModelFileAdded,
		InitInvoked,
		Initialized,
	};

	InitStatus status = InitStatus.Uninitialized;
	
	int modelAddedFlags = 0;
	
	protected native int nativeAddModelFromAssetFile(int modelType, String assetPath, AssetManager assetManager);
	
	protected native boolean nativeConfig(int configType, int configValue, int index, int num);
	
	protected native AirResult nativeDetect(int detectType, byte[] image, int imageFormat, boolean transpose, int threshold); 
	
	private AirBridge() {
	}
	
	public static int addModelFromAssetFile(int modelType, String assetPath, AssetManager assetManager) {
		
		// Model types are single bits, so this AND tests whether the type was already added. A
		// repeat returns 0 without a native call; for example, flags 0b0110 with Model_Face (2)
		// gives 2 and returns early.
		if ((getInstance().modelAddedFlags & modelType) != 0) {
			return 0;
		}
		
		// Only the four single-model constants pass this check, so a combined mask such as 3 gets
		// -100 when none of its bits were added before.
		if (modelType != Model_Segment &&
				modelType != Model_Body &&
				modelType != Model_Face && 
				modelType != Model_Hand) {
			return -100; 
		}
		
		int ret = getInstance().nativeAddModelFromAssetFile(modelType, assetPath, assetManager);
		
		// Only the first successful add moves the bridge out of Uninitialized, so later adds never
		// lower a state that config has raised.
		if (ret == 0 && getInstance().status == InitStatus.Uninitialized) {
			
			getInstance().status = InitStatus.ModelFileAdded;
		}
		
		if (ret == 0) {
			getInstance().modelAddedFlags |= modelType;
		}
		
		return ret;
	}
	
	public static boolean config(int instanceType, int configType, int configValue, int threshold) {
		
		// config fails until at least one model file has been added successfully.
		if (getInstance().status == InitStatus.Uninitialized) {
			return false;
		}
		
		boolean ret = getInstance().nativeConfig(instanceType, configType, configValue, threshold);
		
		if (ret) {
			getInstance().status = InitStatus.Initialized;
		}
		
		return ret;
	}
	
	public static AirResult detect(int detectType, byte[] image, int imageFormat, boolean transpose, int threshold) {
		
		// Returns null until a config call has returned true.
		if (getInstance().status != InitStatus.Initialized) {
			return null;
		}
		
		return getInstance().nativeDetect(detectType, image, imageFormat, transpose, threshold);
	}
	
	public static AirBridge getInstance() {
		if (mInstance == null) {
			mInstance = new AirBridge();
		}

		return mInstance;
	}
}
