/*
 * Groups the integer and string constants used with the detectors and holds one detection result:
 * a background image with its score, and a hand summary. The model-type and image-format constants
 * are distinct single bits, so they can be ORed into masks. The constructor creates both nested
 * objects, so backgroundImage and hand start non-null.
 */
package com.uc.air.model;

public class AirResult {

	public static final int AIR_MODEL_TYPE_SEGMENT = 0x00000001;
	public static final int AIR_MODEL_TYPE_FACE = 0x00000002;
	public static final int AIR_MODEL_TYPE_HAND = 0x00000004;
	public static final int AIR_MODEL_TYPE_BODY = 0x00000008;
	public static final int AIR_MODEL_TYPE_WATERMARK = 0x00000010;
	public static final int AIR_MODEL_TYPE_COMMON = 0x00000020;
	public static final int AIR_MODEL_TYPE_MOBILEFACE = 0x00000040;
	
	/**
	 * Detect types reuse the model-type bits one for one.
	 */
	public static final int AirDetectTypeSegment = AIR_MODEL_TYPE_SEGMENT;
	public static final int AirDetectTypeFace = AIR_MODEL_TYPE_FACE;
	public static final int AirDetectTypeHand = AIR_MODEL_TYPE_HAND;
	public static final int AirDetectTypeBody = AIR_MODEL_TYPE_BODY;
	public static final int AirDetectTypeWaterMark = AIR_MODEL_TYPE_WATERMARK;
	public static final int AirDetectTypeCommon = AIR_MODEL_TYPE_COMMON;

	/**
	 * Face sub-detections start at the mobile-face bit and shift left: Blink 0x40, AH 0x80, Yaw
	 * 0x100, Pitch 0x200, Jump 0x400, Smile 0x800, MobileFace 0x1000. None of these overlap the
	 * model bits below 0x40.
	 */
	public static final int AirDetectTypeFaceBlink = AIR_MODEL_TYPE_MOBILEFACE;
	public static final int AirDetectTypeFaceAH = AIR_MODEL_TYPE_MOBILEFACE << 1;
	public static final int AirDetectTypeFaceYaw = AIR_MODEL_TYPE_MOBILEFACE << 2; 
	public static final int AirDetectTypeFacePitch = AIR_MODEL_TYPE_MOBILEFACE << 3;
	public static final int AirDetectTypeFaceJump = AIR_MODEL_TYPE_MOBILEFACE << 4;
	public static final int AirDetectTypeFaceSmile = AIR_MODEL_TYPE_MOBILEFACE << 5;
	public static final int AirDetectTypeMobileFace = AIR_MODEL_TYPE_MOBILEFACE << 6;
	
	/**
	 * The RGB, BGR and RGBA values 1, 2 and 8 match AirBridge's ImageFormatRGB, ImageFormatBGR and
	 * ImageFormatRGBA.
	 */
	public static final int AIR_IMAGE_FORMAT_RGB = 0x00000001;
	public static final int AIR_IMAGE_FORMAT_BGR = 0x00000002;
	public static final int AIR_IMAGE_FORMAT_GRAY = 0x00000004;
	public static final int AIR_IMAGE_FORMAT_RGBA = 0X00000008;
	public static final int AIR_IMAGE_FORMAT_NV21 = 0X00000010;

	/**
	 * Rotation codes are sequential indices, not degrees: 90 is 1 and 270 is 3.
	 */
	public static final int AIR_IMAGE_ROTATE_0 = 0;
	public static final int AIR_IMAGE_ROTATE_90 = 1;
	public static final int AIR_IMAGE_ROTATE_180 = 2;
	public static final int AIR_IMAGE_ROTATE_270 = 3;

	public static final String GlobalSettingKey_Version = "ro.global.version";
	public static final String GlobalSettingKey_OpenMesureTime = "ro.global.open_mesure_time";
	public static final String GlobalSettingKey_OpenLogFile = "ro.global.open_log_file";
	public static final String GlobalSettingKey_OpenLogLevel = "ro.global.open_log_level";

	/**
	 * This is an inner class, not a static one, so each instance needs an enclosing AirResult; the
	 * constructor supplies it.
	 */
	public class Image {
		public byte[] data;
		public int format;
		public int width;
		public int height;
		public int stride;
	}

	public class Hand {
		public int action;
		public float score;
		public float left;
		public float right;
		public float top;
		public float bottom;
	}

	public static final String InstanceSettingKey_SyncDetectFace = "rw.instance.sync_detect_face";
	public static final String InstanceSettingKey_MinFace = "rw.instance.min_face";
	public static final String InstanceSettingKey_DetectFacePose = "rw.instance.detect_face_pose";
	public static final String InstanceSettingKey_DetectFaceAttribute = "rw.instance.detect_face_attribute";
	public static final String InstanceSettingKey_AirStr = "rw.instance.air_str";

	public Image backgroundImage;
	public float backgroundScore;
	public Hand hand;

	public AirResult() {
		backgroundImage = new Image();
		hand = new Hand();
	}
}
