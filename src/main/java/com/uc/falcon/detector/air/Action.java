/*
 * Enumerates named face and hand actions, each with a numeric value and a bit code, and defines
 * the bit constants that make up an action mask. detect turns a mask into one ActionInfo per face:
 * it updates that face's FaceAction tracker, runs only the checks whose bits are set, and links
 * the matching ActionInfo from the previous result by face id. It then prunes trackers not fetched
 * since the previous pass. get looks an action up by its string name.
 */
package com.uc.falcon.detector.air;

import com.uc.falcon.base.model.ActionInfo;
import com.uc.falcon.base.model.DetectResult;

public enum Action {
    None("none", 0, 0),
    EyeBlink("eyeBlink", 201, 1 << 1), // 眨眼
    MouseOpen("mouseOpen", 202, 1 << 2), // 张嘴
    HeadRaw("headRaw", 203, 1 << 3), // 摇头
    HeadPitch("headPitch", 204, 1 << 4), // 点头
    BrowJump("browJump", 205, 1 << 5), // 眉毛
    Smile("smile", 206, 1 << 6), // 微笑
    HandAction("handAction", 301, 1 << 20),

    /**
     * Signal entries reuse the bit of the action they accompany, so mouth open and close share
     * CODE_MOUTH_AH and getCode cannot tell them apart.
     */
    MouseOpenSignal("mouseOpenSignal", 1, Action.CODE_MOUTH_AH),
    MouseCloseSignal("mouseCloseSignal", 2, Action.CODE_MOUTH_AH),
    HeadPitchSignal("headPitchSignal", 3, Action.CODE_HEAD_PITCH),
    HeadRawSignal("headRawSignal", 4, Action.CODE_HEAD_YAW),
    EyeBlinkSignal("eyeBlinkSignal", 5, Action.CODE_EYE_BLINK),
    BrowJumpSignal("browJumpSignal", 6, Action.CODE_BROW_JUMP),
    ;

    /**
     * 人脸识别
     */
    public final static long CODE_FACE_DETECT = 1;
    /**
     * 精细分割
     */
    public final static long CODE_SEGMENT = 1 << 12;
    /**
     * 头部动作 8 个action足矣
     */
    public final static long CODE_HEAD_MASK = 0xff;
    /**
     * 偏航, 摇头
     */
    public final static long CODE_HEAD_YAW = 1 << 3;
    /**
     * 俯仰, 点头
     */
    public final static long CODE_HEAD_PITCH = 1 << 4;
    /**
     * 张嘴
     */
    public final static long CODE_MOUTH_AH = 1 << 2;
    /**
     * 眉毛跳动
     */
    public final static long CODE_BROW_JUMP = 1 << 5;
    /**
     * 眨眼
     */
    public final static long CODE_EYE_BLINK = 1 << 1;
    /**
     * 微笑
     */
    public final static long CODE_SMILE = 1 << 6;
    /**
     * 人手检测
     */
    public final static long CODE_HAND_DETECT = 1 << 20;
    /**
     * 手势动作
     */
    public final static long CODE_HAND_MASK = 0xff << 16;
    /**
     * 张开手掌
     */
    public final static long CODE_HAND_PALM = 0x01 << 16;
    /**
     * 握拳
     */
    public final static long CODE_HAND_FIST = 0x02 << 16;
    /**
     * OK
     */
    public final static long CODE_HAND_OK = 0x05 << 16;
    /**
     * 手指枪
     */
    public final static long CODE_HAND_INDEX = 0x03 << 16;
    /**
     * 剪刀手
     */
    public final static long CODE_HAND_VICTORY = 0x04 << 16;
    /**
     * 比爱心
     */
    public final static long CODE_HAND_LOVE = 0x06 << 16;

    /**
     * name is the lookup key for get and the toString result; it is the camel-case string, not the
     * Java constant name.
     */
    private String name;
    private int value;
    private long code;

    public static void detect(long actions, DetectResult result, DetectResult lastResult) {
        // A mask of 0 or 1 (face detection only) runs no checks, but the tracker sweep at the end
        // still runs.
        if (actions > 1 && result != null) {
            if (result.faceCount > 0) {
                ActionInfo[] actionInfos = new ActionInfo[result.faceCount];
                for (int i = 0; i < result.faceCount; i++) {
                    actionInfos[i] = new ActionInfo();
                    actionInfos[i].faceId = result.faces[i].id;
                    final FaceAction face = FaceAction.forFace(actionInfos[i].faceId);
                    face.update(result.faces[i], result.faces[i], 0, 0);
                    // Checks read each other's stored state, so their order matters: pitch reads
                    // the yaw flag and brow reads the blink flag left by the previous frame, and
                    // blink reads the previous smile result.
                    if ((actions & CODE_MOUTH_AH) == CODE_MOUTH_AH) {
                        actionInfos[i].isMouseOpen = face.isMouthOpen();
                    }
                    if ((actions & CODE_HEAD_PITCH) == CODE_HEAD_PITCH) {
                        actionInfos[i].isHeadPitch = face.isHeadPitch();
                    }
                    if ((actions & CODE_HEAD_YAW) == CODE_HEAD_YAW) {
                        actionInfos[i].isHeadYaw = face.isHeadYaw();
                    }
                    if ((actions & CODE_BROW_JUMP) == CODE_BROW_JUMP) {
                        actionInfos[i].isBrowJump = face.isBrowJump();
                    }
                    if ((actions & CODE_EYE_BLINK) == CODE_EYE_BLINK) {
                        actionInfos[i].isEyeBlink = face.detectBlink(null);
                    }
                    if ((actions & CODE_SMILE) == CODE_SMILE) {
                        actionInfos[i].isSmile = face.detectSmile();
                        actionInfos[i].smileScore = face.getSmileScore();
                    }
                    // Earlier info is matched by face id, so a face new to this frame gets none.
                    if (lastResult != null) {
                        if (lastResult.faceCount > 0 && lastResult.actions != null) {
                            for (ActionInfo info : lastResult.actions) {
                                if (info.faceId == actionInfos[i].faceId) {
                                    actionInfos[i].setLastActionInfo(info);
                                    break;
                                }
                            }
                        }
                    }
                }
                result.actions = actionInfos;
            }
        }
        // Trackers fetched since the previous sweep survive with active reset; the rest are
        // removed. The sweep also runs when no face was found, so a face absent from a single pass
        // loses its tracker and history.
        FaceAction.clearInactive();
    }


    public static Action get(String value) {
        final Action[] actions = Action.values();
        for (Action action : actions) {
            // Matches the name field, not the constant name; unknown or null values give None.
            if (action.name.equals(value)) {
                return action;
            }
        }
        return Action.None;
    }

    Action(String name, int value, long code) {
        this.name = name;
        this.value = value;
        this.code = code;
    }

    @Override
    public String toString() {
        return name;
    }

    public int value() {
        return value;
    }

    public long getCode() {
        return code;
    }
}
