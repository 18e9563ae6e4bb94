/*
 * Holds per-instance runtime state: the detector init result, the current effect, beauty settings,
 * music tag, extra key/value data and detection flags. From these it derives an action bitmask
 * that decides whether face detection is needed. Error constants group by their top byte, judging
 * by their names: 0xF1 for init, 0xF2 for effects and resources.
 */
package com.uc.falcon;

import com.uc.falcon.parser.effect.BeautyParam;
import com.uc.falcon.parser.effect.TriggeredGroupEffect;

import java.util.HashMap;

public class State {

    public static final int FAILED  = -1;
    public static final int SUCCESS = 0;
    public static final int ERR_NOT_INIT             = 0xFF000000;
    public static final int ERR_INIT                 = 0xF1000000;
    public static final int ERR_INIT_UN_START_INIT   = 0xF1000006;
    public static final int ERR_INIT_MODEL_NOT_IN_MEMORY = 0xF1000005;
    public static final int ERR_INIT_LICENSE_ERROR       = 0xF1000003;
    public static final int ERR_INIT_LICENSE_EMPTY       = 0xF1000004;
    public static final int ERR_INIT_LICENSE_EXPIRE      = 0xF1000001;
    public static final int ERR_INIT_SO_LOAD_FAILED      = 0xF1000002;
    public static final int ERR_EFFECT_NOT_SUPPORT      = 0xF2000000;
    public static final int ERR_EFFECT_VERSION_TOO_HIGH = 0xF2000001;
    public static final int ERR_EFFECT_VERSION_TOO_LOW  = 0xF2000002;
    public static final int ERR_EFFECT_TAG_MISSING      = 0xF2000004;
    public static final int ERR_EFFECT_NOT_EXIST        = 0xF2100001;
    public static final int ERR_RESOURCE_MISSING        = 0xF2100002;
    public static final int ERR_RESOURCE_FORMAT         = 0xF2100003;

    public static final int ERR_GL_ERROR                = 0xF3000002;
    public static final int ERR_DETECT_ERROR            = 0xF4000001;

    public static final int ERR_IOEXCEPTION             = 0xF3000001;

    private String musicTag;
    private String musicAssets;
    private boolean forceDetect = false;
    /**
     * 255 sets all eight low bits.
     */
    private int checkActionFlag = 255;
    private TriggeredGroupEffect currentEffect;
    private BeautyParam beautyParam;
    /**
     * Stays ERR_INIT_UN_START_INIT until Falcon.init's worker stores the detector result; SUCCESS
     * is 0.
     */
    private int initCode = ERR_INIT_UN_START_INIT;
    /**
     * A plain HashMap: a missing key yields null.
     */
    private HashMap<String, String> extraData = new HashMap<>();

    private boolean faceDistortion;

    public void setCurrentEffect(TriggeredGroupEffect effect) {
        this.currentEffect = effect;
    }

    public void setCheckActionFlag(int checkActionFlag) {
        this.checkActionFlag = checkActionFlag;
    }

    /**
     * ORs the current effect's trigger mask with bit 1 when slim face or forceDetect is on; e.g. a
     * mask of 0x20 with forceDetect true gives 0x21. getBeautyParam creates the params on first
     * use, so this never sees null.
     */
    public long getActionCode() {
        int actionCode = 0;
        actionCode = (int) (actionCode | getEffectActionCode());
        if (getBeautyParam().enableSlimFace) {
            actionCode = actionCode | 1;
        }

        if (forceDetect) {
            actionCode |= 1;
        }
        return actionCode;
    }

    public int getInitCode() {
        return initCode;
    }

    public void setInitCode(int initCode) {
        this.initCode = initCode;
    }

    public long getEffectActionCode() {
        return currentEffect != null ? currentEffect.getTriggerMask() : 0;
    }

    public void setExtraData(String key, String value) {
        extraData.put(key, value);
    }

    public String getExtraData(String key) {
        return extraData.get(key);
    }

    public void forceDetect(boolean forceDetect) {
        this.forceDetect = forceDetect;
    }

    /**
     * True only when the code is positive and its low eight bits are not all zero; e.g. 0x100
     * gives false, while 0x101, or 0x100 with slim face on, gives true.
     */
    public boolean needDetectFace() {
        long actionCode = getActionCode();
        return actionCode > 0 && (actionCode & 0xFFL) > 0;
    }

    public String getCurrentEffect() {
        return currentEffect != null ? currentEffect.getSceneId() : null;
    }

    public String getCurrentHintInfo() {
        return currentEffect != null ? currentEffect.title : null;
    }

    public String getCurrentHintIcon() {
        return currentEffect != null ? currentEffect.hintIcon : null;
    }

    /**
     * False when no effect is set.
     */
    public boolean hasProvideMusic() {
        return currentEffect != null && currentEffect.hasSecondaryFlag();
    }

    public int getCheckActionFlag() {
        return checkActionFlag;
    }

    public void setCurrentMusicTag(String tag) {
        // Clears the music assets to null along with setting the tag.
        setCurrentMusicTag(tag, null);
    }

    public void setCurrentMusicTag(String tag, String assets) {
        musicTag = tag;
        musicAssets = assets;
    }

    public String getCurrentMusicTag() {
        return musicTag;
    }

    public String getCurrentMusicAssets() {
        return musicAssets;
    }

    public BeautyParam getBeautyParam() {
        // Created lazily, so callers always get a non-null object.
        if (beautyParam == null) {
            beautyParam = new BeautyParam();
        }
        return beautyParam;
    }

    public void setFaceDistortion(boolean isDistortion) {
        faceDistortion = isDistortion;
    }

    public boolean getFaceDistortion() {
        return faceDistortion;
    }
}
