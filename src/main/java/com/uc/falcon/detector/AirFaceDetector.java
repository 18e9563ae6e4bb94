/*
 * Wraps a native face detector and a static detection bridge behind IDetector. init loads the
 * models under the shared lock and records the result, and detect refuses to run until that result
 * is zero. On each call the type bit mask selects the steps: bit 1 runs face tracking, fills the
 * static FacePose fields and projects seven 3D reference points into each face's point array; bit
 * 2 adds per-face action detection against the previous frame's result; bits 4 and 8 run human and
 * hand detection through the bridge. release destroys the native instance and drops the stored
 * previous result.
 */
package com.uc.falcon.detector;

import android.content.Context;

import com.uc.air.AirImageDetectorNative;
import com.uc.air.bridge.AirBridge;
import com.uc.air.model.AirResult;
import com.uc.falcon.Falcon;
import com.uc.falcon.face.FacePose;
import com.uc.falcon.core.FalconContext;
import com.uc.falcon.base.IDetector;
import com.uc.falcon.base.math.Matrix4;
import com.uc.falcon.base.math.Quaternion;
import com.uc.falcon.base.math.Vector3;
import com.uc.falcon.base.model.DetectResult;
import com.uc.falcon.base.model.FaceInfo;
import com.uc.falcon.detector.air.Action;

public class AirFaceDetector implements IDetector {

    private AirImageDetectorNative detector;
    private int initResult = 0;
    private final String modelFileName = "M_SenseME_Face_Video_5.3.0_v1.model";
    private FalconContext falcon;
    private Context appContext;
    /**
     * Frame size last passed to AirBridge.config; the initial -1 forces a config on the first
     * human/hand call.
     */
    private int configWidth = -1, configHeight = -1;
    private final Object lock = new Object();
    /**
     * Frame size the cached projection was built for; a change makes projectModelPoints rebuild
     * it.
     */
    private int projWidth, projHeight;
    private Matrix4 projection = new Matrix4(), modelView = new Matrix4();

    /**
     * 人脸模型上的 3D 参考点 (x, y, z)
     */
    private static final float[] FACE_MODEL_POINTS = new float[]{
            0.000f, 12.269f, 1.056f,
            -6.566f, 8.334f, -1.659f,
            -5.496f, 9.660f, -0.020f,
            -3.415f, 11.346f, 1.089f,
            6.566f, 8.334f, -1.659f,
            5.496f, 9.660f, -0.020f,
            3.415f, 11.346f, 1.089f
    };


    public AirFaceDetector(FalconContext falcon, Context context) {
        this.falcon = falcon;
        this.appContext = context.getApplicationContext();
    }

    // 将检测库的初始化错误码映射为 Falcon 错误码
    private int mapErrorCode(int errorCode) {
        switch (errorCode) {
            case -15:
                return -251658239;
            case -31:
                return -251658235;
            case -13:
                return -251658237;
        }
        // Codes not listed pass through unchanged, so a zero stays zero.
        return errorCode;
    }

    private int initEngine() {
        // The lock serialises model loading with release, so the instance cannot be destroyed
        // partway through setup.
        synchronized (lock) {
            detector = new AirImageDetectorNative();
            AirBridge.addModelFromAssetFile(1, "model/segment.air", appContext.getAssets());
            AirBridge.addModelFromAssetFile(4, "model/hand.air", appContext.getAssets());


            initResult = detector.createInstanceFromAssetFile("model/mobile_face.air", appContext.getAssets(), 64);
            // On failure the mapped code stays in initResult, which makes every later detect call
            // return null; the parameters below are still set.
            if (initResult != 0) {
                initResult = mapErrorCode(initResult);
                Falcon.report(8193, -251658240, "detector init error : code = " + initResult, initResult);
            }

            detector.setParam("rw.instance.sync_detect_face", "0");
            detector.setParam("rw.instance.detect_face_smooth_point", "1");
        }
        return initResult;
    }

    @Override
    public int init() {
        return initEngine();
    }


    // 图像格式映射为检测库的像素格式
    private int toPixelFormat(int cameraFormat) {
        switch (cameraFormat) {
            case 0:
                return 4;
            case 3:
                return 16;
            case 5:
                return 2;
            case 6:
                return 8;
        }
        // Any format not listed maps to 1.
        return 1;
    }

    /**
     * detect face and return result
     */
    @Override
    public DetectResult detect(int type, int width, int height, byte[] image, int format, int orientation) {
        // Blocks all detection, human and hand included, whenever init did not return zero.
        if (initResult != 0) {
            Falcon.log(4, "detector", "license error,please check init log");
            Falcon.report(8193, -201326591, "license error,please check init log", null);
            return null;
        }
        DetectResult result = null;

        if ((type & 1) == 1) {
            result = detector.falconDetect(image, toPixelFormat(format), 4096L, orientation, width, height);
            if (result != null && result.faceCount > 0) {
                for (FaceInfo info : result.faces) {
                    // Scale is multiplied by 25 in place, so callers see the adjusted value.
                    info.scale *= 25;

                    // 内部仅用
                    FacePose.yaw = info.yaw;
                    // FacePose fields are static and overwritten for each face, so after the loop
                    // they describe the last face in result.faces.
                    FacePose.roll = info.roll;
                    FacePose.pitch = info.pitch;

                    FacePose.translationX = info.tx;
                    FacePose.translationY = info.ty;
                    FacePose.translationZ = info.tz;

                    FacePose.leftEyeBlinkRange = info.leftEyeBlinkRange;
                    FacePose.rightEyeBlinkRange = info.rightEyeBlinkRange;
                    FacePose.mouseOpenRange = info.mouseOpenRange;

                    // Writes the projected reference points into info.points starting at point
                    // index 106.
                    projectModelPoints(info, width, height, FACE_MODEL_POINTS);
                }

                // Bit 2 only takes effect together with bit 1 and a non-empty face result; just
                // the low 8 bits of the action code, the face action flags, are passed on.
                if ((type & 2) == 2) {
                    final long values = falcon.getState().getActionCode();
                    Action.detect(values & 0xFFL, result, lastResult);
                    lastResult = result;
                } else {
                    // Clearing the previous result means the next action pass links no earlier
                    // ActionInfo.
                    lastResult = null;
                }
            } else {
                Falcon.log(4, "detector", " ==== track score  ");
            }
        }


        if ((type & 4) == 4 || (type & 8) == 8) {
            // detect human and hand rect

            if (configWidth <= 0 || configHeight <= 0 || configWidth != width || configHeight != height) {
                // The bridge is reconfigured only on the first call or when the frame size
                // changes.
                AirBridge.config(0, width, height, 8);
                configWidth = width;
                configHeight = height;
            }

            // Type bit 4 becomes bridge flag 1 and type bit 8 becomes bridge flag 4.
            int flag = 0;
            if ((type & 4) == 4) {
                flag |= 1;
            }

            if ((type & 8) == 8) {
                flag |= 4;
            }

            AirResult item = AirBridge.detect(flag, image, 0, false, 0);

            // Created here so human/hand output is returned even when face tracking was skipped or
            // returned null.
            if (result == null) {
                result = new DetectResult();
            }

            if (item != null && item.hand != null) {
                // Hand box edges are divided by the frame size, scaling them to fractions of the
                // frame, e.g. left 320 in a 640-wide frame becomes 0.5.
                item.hand.left /= width;
                item.hand.right /= width;

                item.hand.top /= height;
                item.hand.bottom /= height;
            }

            result.air = item;
        }


        // Null here when neither detection ran, or when face tracking returned null and neither
        // bit 4 nor 8 was set.
        if (result != null) {
            result.imageWidth = width;
            result.imageHeight = height;
        }
        return result;
    }

    @Override
    public void release() {
        synchronized (lock) {
            lastResult = null;
            // The null check makes a second release, or a release before init, do nothing to the
            // instance.
            if (detector != null) {
                detector.destroyInstance();
                detector = null;
            }
        }
    }

    /**
     * Previous frame's result; Action.detect uses it to carry each face's earlier ActionInfo
     * forward.
     */
    private DetectResult lastResult;


    // project 3d model points to 2d face points
    private void projectModelPoints(FaceInfo info, int width, int height, float[] modelPoints) {
        // The projection depends only on frame size: near 1, far 500, vertical field of view
        // 2·atan(0.5) ≈ 53.13°, aspect width/height.
        if (projWidth != width || projHeight != height) {
            projWidth = width;
            projHeight = height;

            projection.setToProjection(1f, 500f,
                    (float) (Math.atan(0.5) * 180 / Math.PI * 2), width / (float) height);

            // The camera sits at the origin looking down −z with +y up, and that view is
            // multiplied into the cached projection.
            final Matrix4 lookAt = new Matrix4();
            lookAt.setToLookAt(new Vector3(0, 0, 0), new Vector3(0, 0, -1), new Vector3(0, 1, 0));
            projection.mul(lookAt);
        }

        // Model-view is rebuilt each call from the face translation (z negated) and Euler angles
        // from r, q plus π and s, then flipped in y; mulLeft then yields projection × model-view.
        modelView.idt();

        modelView.translate(info.tx, info.ty, -info.tz);
        modelView.rotate(new Quaternion().setEulerAnglesRad(-info.r, (float) (info.q + Math.PI), info.s));
        modelView.scale(1, -1, 1);

        modelView.mulLeft(projection);

        // project 3d point to screen 2d points
        float[] val = modelView.val;
        for (int i = 0; i < modelPoints.length / 3; i++) {
            float x = modelPoints[i * 3];
            float y = modelPoints[i * 3 + 1];
            float z = modelPoints[i * 3 + 2];

            // Each point goes through the column-major 4×4 matrix and is divided by w, giving
            // normalised device coordinates rather than pixels.
            float screenX = x * val[0] + y * val[4] + z * val[8] + val[12];
            float screenY = x * val[1] + y * val[5] + z * val[9] + val[13];
            float w = x * val[3] + y * val[7] + z * val[11] + val[15];

            // Reference point i lands at point index 106 + i, so the seven points fill array slots
            // 212–225, and info.points must be at least that long.
            info.points[(i + 106) * 2] = screenX / w;
            info.points[(i + 106) * 2 + 1] = screenY / w;
        }

    }
}
