/*
 * Keeps one tracker per face id in a static map and infers face actions from successive frames of
 * landmark points and head angles. update must run first on each frame: it stores the points,
 * converts the angles, and derives per-frame deltas of pitch, yaw, roll, face scale and a
 * reference value, plus headStill and faceStill flags. The check methods then read that state;
 * most latch a positive result for holdTimeMs, and some are gated by flags other checks set.
 * forFace marks a tracker active and clearInactive removes trackers not fetched since its previous
 * run.
 */
package com.uc.falcon.detector.air;

import android.graphics.PointF;
import android.util.SparseArray;

import com.uc.falcon.base.model.FaceInfo;

// 人脸动作检测

public class FaceAction {

    // 特征点检测的图像宽、高
    private int imageHeight = 0, imageWidth = 0;

    // 头部角度检测
    private float roll = 0, yaw = 0, pitch = 0; // 翻滚角，偏航角，俯仰角，单位：°
    /**
     * Set by update: false when any angle changes faster than its per-frame limit or exceeds
     * angleLimit.
     */
    private boolean headStill = true;
    private float rollDelta = 0, prevRoll = 0;

    // 脸部范围缩放检测
    private float faceScale = 0, prevFaceScale = 0, scaleDelta = 0;
    /**
     * faceStill becomes false when face height as a fraction of image height changes by more than
     * this between frames, e.g. 0.30 to 0.32.
     */
    private final float SCALE_TOLERANCE = 0.01f; // 比例容差
    private boolean faceStill = true;

    // 头部运动检测
    private final float headSpeedLimit = 2.0f; // ° / 每帧
    /**
     * Any absolute pitch, yaw or roll above 35° makes headStill false.
     */
    private final int angleLimit = 35; // °


    // sdk提供的人脸点
    private float points[];

    /**
     * Last face passed to update; points refers to this face's own points array.
     */
    private FaceInfo face;

    /**
     * Two-phase sweep: a tracker fetched since the last sweep survives with active reset to false,
     * anything else is removed, and i-- re-checks the slot that removeAt shifted into place.
     */
    public static void clearInactive() {
        for (int i = 0; i < INSTANCES.size(); i++) {
            if (INSTANCES.valueAt(i) == null) {
                INSTANCES.removeAt(i);
                i--;
            } else if (!INSTANCES.valueAt(i).isActive()) {
                INSTANCES.removeAt(i);
                i--;
            } else {
                INSTANCES.valueAt(i).active = false;
            }
        }
    }

    private static SparseArray<FaceAction> INSTANCES = new SparseArray<>();

    /**
     * Creates the tracker on first sight of an id and always marks it active, so the next
     * clearInactive keeps it.
     */
    public static FaceAction forFace(int faceId) {
        FaceAction action = INSTANCES.get(faceId);
        if (action == null) {
            action = new FaceAction();
            INSTANCES.put(faceId, action);
        }
        action.active = true;
        return action;
    }

    public boolean isActive() {
        return active;
    }

    public FaceAction() {

    }

    /**
     * w and h become the image size, and face scale is rect height divided by h.
     */
    public void update(FaceInfo face, FaceInfo frontFace, int w, int h) {
        this.imageWidth = w;
        this.imageHeight = h;

        this.face = face;
        this.points = this.face.points;

        setHeadAngles(this.face.roll, this.face.yaw, this.face.pitch);
        faceScale = this.face.rect.height() / (float) this.imageHeight;

        // scaleDelta is previous minus current while the angle deltas are current minus previous;
        // on a tracker's first update the previous values are 0, so a first-frame angle above 2°
        // makes headStill false.
        scaleDelta = prevFaceScale - faceScale;
        prevFaceScale = faceScale;

        pitchDelta = pitch - prevPitch;
        prevPitch = pitch;

        yawDelta = yaw - prevYaw;
        prevYaw = yaw;

        rollDelta = roll - prevRoll;
        prevRoll = roll;

        // 更新参考坐标
        refX = points[33];
        // isBrowJump skips frames where this value moves by more than 3 between updates.
        refXDelta = refX - prevRefX;
        prevRefX = refX;

        // 头部转动或点头幅度大于限制值不检测
        if (Math.abs(yawDelta) > headSpeedLimit ||
                Math.abs(pitchDelta) > headSpeedLimit * 2.5 ||
                Math.abs(rollDelta) > headSpeedLimit ||
                Math.abs(pitch) > angleLimit || Math.abs(yaw) > angleLimit || Math.abs(roll) > angleLimit) {
            // Pitch may change 2.5 × 2 = 5° per frame, yaw and roll only 2°; e.g. yaw going from
            // 10° to 13° is a 3° delta and makes headStill false.
            headStill = false;
        } else {
            headStill = true;
        }

        if (Math.abs(scaleDelta) > SCALE_TOLERANCE) {
            faceStill = false;
        } else {
            faceStill = true;
        }
    }

    private void setHeadAngles(float roll, float yaw, float pitch) {
        this.roll = roll;
        this.yaw = yaw;
        // Pitch is stored negated, so the sign tests in isHeadPitch, detectBlink and detectSmile
        // apply to the flipped value.
        this.pitch = -pitch;
    }

    // 张嘴
    private long mouthCheckTime = 0;
    private boolean mouthCached = false;
    private final int holdTimeMs = 500;

    public boolean isMouthOpen() {
        PointF[] points = new PointF[4];
        points[0] = new PointF(this.points[98 * 2], this.points[98 * 2 + 1]);
        points[1] = new PointF(this.points[102 * 2], this.points[102 * 2 + 1]);
        points[2] = new PointF(this.points[46 * 2], this.points[46 * 2 + 1]);
        points[3] = new PointF(this.points[49 * 2], this.points[49 * 2 + 1]);
        long dt = System.currentTimeMillis() - mouthCheckTime;
        // A detected open mouth is latched: for 500 ms after the frame that detected it the method
        // returns true without measuring.
        if (mouthCached && dt < holdTimeMs) {
            return true;
        } else {
            mouthCached = false;
        }
        mouthCheckTime = System.currentTimeMillis();
        // Both distances are squared, so the 9/3 = 3 threshold means the 98–102 span must exceed
        // the 46–49 span by √3 ≈ 1.73; e.g. 6 against 3 gives 36/9 = 4 and counts as open.
        float upDown = (float) (Math.pow(points[0].x - points[1].x, 2) + Math.pow(points[0].y - points[1].y, 2));
        float leftRight = (float) (Math.pow(points[2].x - points[3].x, 2) + Math.pow(points[2].y - points[3].y, 2));

        // 两组点距离平方之比大于 3 认为张开了嘴
        if (upDown / leftRight > 9.f / 3) {
            mouthCached = true;
        }

        return mouthCached;
    }

    // 眨眼


    private float refX = 0, refXDelta = 0, prevRefX = 0;

    private long lastEyeTime = 0;
    private final int preCloseMinMs = 10;
    private final int maxBlinkMs = 1200;
    private final float speedLimit = 3.0f; // pixel / 每帧

    private enum EyeState {
        OPEN,
        PRE_CLOSE,
        CLOSE,
        CLOSE_TIMEOUT
    }

    private boolean active;

    private boolean blinking = false;

    private long preCloseTime = 0;
    private float eyeMaxRatio = 0;
    private EyeState eyeState = EyeState.OPEN;
    private final float smoothFactor = 0.8f;

    public boolean detectBlink(byte srcData[]) {
        // Once a blink is reported it is latched for 500 ms, and eyeMaxRatio is reset meanwhile so
        // the open-eye baseline is rebuilt afterwards.
        long dt = System.currentTimeMillis() - lastEyeTime;
        if (this.blinking && dt < holdTimeMs) {
            eyeMaxRatio = 0;
            return true;
        }
        // Nothing is measured when stored pitch is below −20°, the head or face is moving, or the
        // last smile check was positive; each of these resets the state machine.
        if (pitch < -20.f || !headStill || !faceStill || isSmiling()) {
            eyeState = EyeState.OPEN;
            blinking = false;
            eyeMaxRatio = 0;
            return false;
        }
        PointF[] points = new PointF[4];
        points[0] = new PointF(this.points[72 * 2], this.points[72 * 2 + 1]);
        points[1] = new PointF(this.points[73 * 2], this.points[73 * 2 + 1]);
        points[2] = new PointF(this.points[75 * 2], this.points[75 * 2 + 1]);
        points[3] = new PointF(this.points[76 * 2], this.points[76 * 2 + 1]);

        lastEyeTime = System.currentTimeMillis();
        double eyeDistH = Math.pow(points[0].x - points[1].x, 2) + Math.pow(points[0].y - points[1].y, 2);
        double eyeDistV = Math.pow(points[2].x - points[3].x, 2) + Math.pow(points[2].y - points[3].y, 2);
        // Eye size is the smaller of the two point-pair distances; dividing by the running maximum
        // gives a 0–1 openness, e.g. 4 against a maximum of 6 is 0.67, below 0.8, so closing
        // starts.
        float eyeRatio = (float) Math.sqrt(Math.min(eyeDistH, eyeDistV));
        eyeMaxRatio = Math.max(eyeMaxRatio, eyeRatio);
        float lastRatio = eyeRatio / eyeMaxRatio;
        if (lastRatio < smoothFactor) { // 认为可能眨眼开始
            // States advance OPEN to PRE_CLOSE to CLOSE only on low frames at least 10 ms apart; a
            // low frame while already CLOSE leaves the state and preCloseTime unchanged.
            switch (eyeState) {
                case OPEN:
                    eyeState = EyeState.PRE_CLOSE;
                    preCloseTime = System.currentTimeMillis();
                    break;
                case PRE_CLOSE: // 闭合
                    if (System.currentTimeMillis() - preCloseTime > preCloseMinMs) {
                        eyeState = EyeState.CLOSE;
                        preCloseTime = System.currentTimeMillis();
                    }
                    break;
            }
        } else {
            eyeState = EyeState.OPEN;
            // On an open frame the baseline eases towards the current size, e.g. 0.2 × 5 + 0.8 × 6
            // = 5.8.
            eyeMaxRatio = (float) (0.2 * eyeRatio + 0.8 * eyeMaxRatio);
        }

        if (eyeState == EyeState.CLOSE) {
            // Reports a blink only while CLOSE has lasted under 1200 ms since entering it; a
            // longer closure counts as not blinking.
            if (System.currentTimeMillis() - preCloseTime < maxBlinkMs) {
                blinking = true;
            } else {
                blinking = false;
            }
        } else {
            blinking = false;
        }


        return blinking;
    }

    // 横向摇头

    private long lastYawTime = 0;
    private final float yawSpeedLimit = 0.15f; // °/ms 暂定
    private float yawDelta = 0, prevYaw = 0;
    private boolean turningYaw = false;


    public boolean isHeadYaw() {
        long dt = System.currentTimeMillis() - lastYawTime;
        if (turningYaw && dt < holdTimeMs) {
            return true;
        }

        // Speed is the latest per-update yaw change divided by milliseconds since the last
        // evaluation; a 3° change over 16 ms is 0.19°/ms, above 0.15, so it counts as a turn.
        float speed = Math.abs(yawDelta) / dt;
        lastYawTime = System.currentTimeMillis();
        if (speed > yawSpeedLimit) {
            turningYaw = true;
        } else {
            turningYaw = false;
        }
        return turningYaw;
    }

    // 点头

    private long lastNodTime = 0;
    private final float nodSpeedLimit = 0.07f; // °/ms 暂定
    private float pitchDelta = 0, prevPitch = 0;
    private boolean nodding = false;

    public boolean isHeadPitch() {
        long dt = System.currentTimeMillis() - lastNodTime;
        if (nodding && dt < holdTimeMs) {
            return true;
        }
        // In Action.detect this runs before isHeadYaw, so it sees the yaw flag from the previous
        // frame.
        if (turningYaw) {
            return false; // 摇头过程不检测点头
        }
        float speed = pitchDelta / dt;
        lastNodTime = System.currentTimeMillis();
        // A nod needs stored pitch above 6°, a rise of more than 2.5° since the last update and
        // speed above 0.07°/ms, e.g. 3° in 30 ms is 0.1.
        if (pitch > 6f && pitchDelta > 2.5 && speed > nodSpeedLimit) {
            nodding = true;
        } else {
            nodding = false;
        }
        return nodding;
    }

    // 眉毛

    private long lastBrowTime = 0;
    private final float browRatioLimit = 1.15f;
    private float browMinLeft = 9999.0f, browMinRight = 9999.0f; // 最小值
    private boolean browJumping = false;
    private final float BROW_SENSITIVITY = 1.05f;
    private float browMinReserve = 9999.0f;


    public boolean isBrowJump() {
        long dt = System.currentTimeMillis() - lastBrowTime;
        // While latched, the minimum baselines are reset so a fresh baseline is built after the
        // hold.
        if (browJumping && dt < holdTimeMs) {
            browMinLeft = 9999.0f;
            browMinRight = 9999.0f;
            return true;
        }

        // Brow checking needs a still head, no blink flag, a face-scale change of at most 0.05 and
        // the reference value moving at most 3.
        if (!headStill || blinking || Math.abs(scaleDelta) > 0.05 || Math.abs(refXDelta) > 3) {
            browMinLeft = 9999.0f;
            browMinRight = 9999.0f;
            return false; // 仅在头静止时开始是否眉毛跳动检测
        }
        PointF[] points = new PointF[4];
        points[0] = new PointF(this.points[74 * 2], this.points[74 * 2 + 1]);
        points[1] = new PointF(this.points[77 * 2], this.points[77 * 2 + 1]);
        points[2] = new PointF(this.points[65 * 2], this.points[65 * 2 + 1]);
        points[3] = new PointF(this.points[70 * 2], this.points[70 * 2 + 1]);


        browJumping = false;
        lastBrowTime = System.currentTimeMillis();

        // 眉毛和眼睛最短距离
        float browDistLeft = Math.abs(points[0].y - points[2].y);
        float browDistRight = Math.abs(points[1].y - points[3].y);

        //眉毛长度，即眉头和眉尾x坐标之差
        float browLenLeft = Math.abs(points[0].x - points[2].x);
        float browLenRight = Math.abs(points[1].x - points[3].x);

        float leftV;
        // Each side's value is the distance between points 74 and 65 (left) or 77 and 70 (right),
        // times cos 0.2 ≈ 0.980.
        leftV = (float) (Math.sqrt(Math.pow(browLenLeft, 2) + Math.pow(browDistLeft, 2)) * Math.cos(-0.2));

        float rightV;
        rightV = (float) (Math.sqrt(Math.pow(browLenRight, 2) + Math.pow(browDistRight, 2)) * Math.cos(0.2));


        // 滑动平均
        browMinLeft = Math.min(browMinLeft, leftV);
        browMinRight = Math.min(browMinRight, rightV);
        // The baseline first drops to the new value if smaller, then moves 20% toward it; e.g.
        // minimum 10 and value 12 give 10.4, and 12/10.4 ≈ 1.154 exceeds 1.15, so it counts as a
        // jump.
        browMinLeft = (float) (0.8 * browMinLeft + 0.2 * leftV);
        browMinRight = (float) (0.8 * browMinRight + 0.2 * rightV);

        if (leftV / browMinLeft > browRatioLimit || rightV / browMinRight > browRatioLimit) {
            browJumping = true;
        }

        return browJumping;
    }

    private static Double distance(double x1, double y1, double x2, double y2) {

        return Math.sqrt(Math.pow(x2 - x1, 2) + Math.pow(y2 - y1, 2));

    }

    // 点到线的距离
    public static Double pointLineDistance(double x0, double y0, double lineX1, double lineY1, double lineX2, double lineY2) {
        double r1 = distance(x0, y0, lineX2, lineY2);
        double r2 = distance(lineX1, lineY1, lineX2, lineY2);
        double r = distance(x0, y0, lineX1, lineY1);
        Double result = 0.;
        // Uses the triangle with sides r (to the first endpoint), r1 (to the second) and r2
        // (segment length); e.g. point (0,3) over segment (−4,0)–(4,0) gives r = r1 = 5, r2 = 8, p
        // = 9, area 12 and height 24/8 = 3.
        if (r + r1 == r2) {
            result = 0.0;
        } else if (r1 * r1 >= r * r + r2 * r2) {
            result = r;  //钝角，最短距离是r
        } else if (r * r >= r1 * r1 + r2 * r2) {
            //钝角，最短距离是r1
            result = r1;
        } else {
            //锐角三角形，三边为r，r1，r2，高为d
            //半周长
            double p = (r + r1 + r2) / 2;
            //海伦公式
            double s = Math.sqrt(p * (p - r) * (p - r1) * (p - r2));
            //三角形面积等于高乘以底除以2
            double d = 2.0 * s / r2;
            //点到线段的最短距离
            result = d;

        }
        return result;
    }


    private int smileScore;

    public int getSmileScore() {
        return smileScore;
    }


    public boolean detectSmile() {
        PointF[] points = new PointF[14];
        points[0] = new PointF(this.points[84 * 2], this.points[84 * 2 + 1]);
        points[1] = new PointF(this.points[85 * 2], this.points[85 * 2 + 1]);
        points[2] = new PointF(this.points[86 * 2], this.points[86 * 2 + 1]);
        points[3] = new PointF(this.points[87 * 2], this.points[87 * 2 + 1]);
        points[4] = new PointF(this.points[88 * 2], this.points[88 * 2 + 1]);
        points[5] = new PointF(this.points[89 * 2], this.points[89 * 2 + 1]);
        points[6] = new PointF(this.points[90 * 2], this.points[90 * 2 + 1]);
        points[7] = new PointF(this.points[91 * 2], this.points[91 * 2 + 1]);
        points[8] = new PointF(this.points[92 * 2], this.points[92 * 2 + 1]);
        points[9] = new PointF(this.points[93 * 2], this.points[93 * 2 + 1]);
        points[10] = new PointF(this.points[94 * 2], this.points[94 * 2 + 1]);
        points[11] = new PointF(this.points[95 * 2], this.points[95 * 2 + 1]);

        points[12] = new PointF(this.points[43 * 2], this.points[43 * 2 + 1]);
        points[13] = new PointF(this.points[46 * 2], this.points[46 * 2 + 1]);

        double distance = 0.0;
        double sum4 = 0.0;

        for (int i = 0; i < 5; i++) {
            // Each term is the distance from point 84 to the segment from point 90 to one of
            // points 85–89 (distance) or 91–95 (sum4).
            distance += pointLineDistance(points[0].x, points[0].y, points[6].x, points[6].y, points[i + 1].x, points[i + 1].y);
        }
        for (int i = 6; i < 11; i++) {
            sum4 += pointLineDistance(points[0].x, points[0].y, points[6].x, points[6].y, points[i + 1].x, points[i + 1].y);
        }
        float dx = points[13].x - points[12].x;
        float dy = points[13].y - points[12].y;
        double lipDist = (float) Math.sqrt(Math.pow(dy, 2) + Math.pow(dx, 2));
        double liftL = sum4;
        double liftR = distance;
        // sum4 minus distance is divided by the 43–46 span, and the 1e-6 keeps the division finite
        // when those points coincide.
        double liftLength = ((double) liftL - (double) liftR) / ((double) lipDist + (double) 0.000001);

        final double[] FACTORS = {0.0029283, 0.200821881, -0.001631};
        double score = liftLength;

        // The local yaw holds stored pitch clamped to −25..10° and feeds a quadratic correction;
        // at 0° it subtracts only 0.0029, at 10° about 2.008 − 0.163 + 0.003 ≈ 1.85.
        double yaw = pitch;
        if (yaw > 10) {
            yaw = 10;
        } else if (yaw < -25) {
            yaw = -25;
        }

        score = score - (FACTORS[1] * yaw + FACTORS[2] * yaw * yaw + FACTORS[0]);

        // A negative corrected score reports 10 and no smile.
        if (score < 0) {
            smileScore = 10;
            return false;
        }

        // Maps the score onto 15–100 and floors to a multiple of 10; e.g. 4.5 gives ≈ 88.6, then
        // 80. Only values above 95 become 100, the sole score above 90 that sets smiling.
        double parse = score / 5.2 * 85 + 15;

        smileScore = (int) (parse > 95 ? 100 : parse) / 10 * 10;

        smiling = smileScore > 90;

        return smiling;
    }

    /**
     * Result of the last detectSmile; detectBlink reads it through isSmiling.
     */
    private boolean smiling;

    private long lastSmileTime = 0;

    private boolean isSmiling() {
        return smiling;
    }
}
